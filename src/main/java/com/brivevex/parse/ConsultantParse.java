/*
 * Turns a column-oriented reply into ConsultantInfo objects: data.fields names the columns, and
 * each entry of data.paging.list is a row array aligned with those names. Each cell is copied to
 * the setter whose column name matches, with specialty level codes turned into titles and
 * coordinates scaled to integers. After all rows are read, pageCount and nowPage from data.paging
 * become lastPage and currentPage. dataParser must be set first; any exception is logged, sets the
 * error status and leaves the rows added so far.
 */
package com.brivevex.parse;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.ConsultantInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 心理咨询师数据解析
 */
public class ConsultantParse extends BaseParse {

	private static final String     tag             = ConsultantParse.class.getName();
	private ArrayList<ConsultantInfo> consultantList;
	private int lastPage;
	
	private int currentPage;

	public ArrayList<ConsultantInfo> getConsultantList()
	{
		return consultantList;
	}

	public void setConsultantListFromJSON()
	{
		try {
			// A new list per call, so reparsing replaces earlier results instead of appending.
			consultantList = new ArrayList<ConsultantInfo>();
			JSONArray dataList = dataParser.getJSONObject("data").getJSONObject("paging").getJSONArray("list");
			JSONArray fields = dataParser.getJSONObject("data").getJSONArray("fields");
			for (int i = 0; i < dataList.length(); i++) {
				JSONArray data = dataList.getJSONArray(i);
				ConsultantInfo consultant = new ConsultantInfo();
				// Cells are matched by name, not position, so the server may reorder columns; a
				// column with no matching name is skipped, and if a name appears twice the later
				// cell wins.
				for (int j = 0; j < fields.length(); j++) {
					// getInt throws on a non-numeric id, which aborts the whole parse, not just
					// this row.
					if (fields.getString(j).equals("cId"))
						consultant.setId(data.getInt(j));
					if (fields.getString(j).equals("cPhoto"))
						consultant.setThumbnailUrl(data.getString(j));
					if (fields.getString(j).equals("cName"))
						consultant.setName(data.getString(j));
					if (fields.getString(j).equals("cProvice"))
						consultant.setProvince(data.getString(j));
					if (fields.getString(j).equals("cCity"))
						consultant.setCity(data.getString(j));
					if (fields.getString(j).equals("cCounty"))
						consultant.setCounty(data.getString(j));
					if (fields.getString(j).equals("cConsultingType"))
						consultant.setConsultingType(data.getString(j));
					// 经纬度按 1E6 倍存为整数
					if (fields.getString(j).equals("cPointx")) {
						String strLon = data.getString(j);
						// The isNull check keeps a JSON null, which getString turns into text,
						// from reaching Double.valueOf; a blank cell leaves the coordinate unset,
						// while other non-numeric text throws and aborts the parse.
						if (!data.isNull(j) && !strLon.trim().equals("")) {
							double dLon = Double.valueOf(strLon.trim());
							// Scaled by 1E6 and truncated, e.g. "113.2643859" becomes 113264385.
							consultant.setLon((int) (1000000 * dLon));
						}
					}
					if (fields.getString(j).equals("cPointy")) {
						String strLat = data.getString(j);
						if (!data.isNull(j) && !strLat.trim().equals("")) {
							double dLat = Double.valueOf(strLat.trim());
							consultant.setLat((int) (1000000 * dLat));
						}
					}
					if (fields.getString(j).equals("cSpeciality"))
						consultant.setSpeciality(data.getString(j));
					if (fields.getString(j).equals("consultingNum"))
						consultant.setConsultingNum(data.getString(j));
					if (fields.getString(j).equals("cSpecialtyLevel"))
						consultant.setLevel(fetchSpecialtyName(data.getString(j)));
					if (fields.getString(j).equals("consultingHours"))
						consultant.setConsultingHours(data.getString(j));
					if (fields.getString(j).equals("cStar"))
						consultant.setStar(data.getInt(j));
					if (fields.getString(j).equals("cInterviewPrice"))
						consultant.setInterviewPrice(data.getString(j));
					if (fields.getString(j).equals("cPhonePrice"))
						consultant.setPhonePrice(data.getString(j));
					if (fields.getString(j).equals("cVoicePrice"))
						consultant.setVoicePrice(data.getString(j));
					if (fields.getString(j).equals("cPersonIntro"))
						consultant.setIntro(data.getString(j));
					if (fields.getString(j).equals("cHonour"))
						consultant.setHonour(data.getString(j));

					if (fields.getString(j).equals("citizenSex"))
						consultant.setSex(data.getString(j));
					if (fields.getString(j).equals("citizenQQ"))
						consultant.setQQ(data.getString(j));
					if (fields.getString(j).equals("citizenMobilephone"))
						consultant.setMobilePhone(data.getString(j));
					if (fields.getString(j).equals("orgName"))
						consultant.setOrgName(data.getString(j));

					if (fields.getString(j).equals("cloudStatus"))
						consultant.setCloudStatus(data.getString(j));
					if (fields.getString(j).equals("cloudTel"))
						consultant.setCloudTel(data.getString(j));
					if (fields.getString(j).equals("curStatus"))
						consultant.setCurStatus(data.getString(j));
					if (fields.getString(j).equals("cloudPrice"))
						consultant.setCloudPrice(data.getString(j));
				}
				consultantList.add(consultant);
			}
			// Read after the row loop, so a failure in any row leaves lastPage and currentPage as
			// they were.
			JSONObject pages = dataParser.getJSONObject("data").getJSONObject("paging");
			setLastPage(pages.getInt("pageCount"));
			setCurrentPage(pages.getInt("nowPage"));
		} catch (Exception ex) {
			Log.e(tag, Log.getStackTraceString(ex));
			setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}

	}

	/**
	 * Maps level codes "0" to "4" to fixed title strings; any other code gives an empty string.
	 */
	private String fetchSpecialtyName(String level)
	{
		return level.equals("0") ? "国家一级心理咨询师" : level.equals("1") ? "国家二级心理咨询师" : level.equals("2") ? "国家三级心理咨询师"
				: level.equals("3") ? "心理学博士" : level.equals("4") ? "心理咨询师培训师" : "";
	}

	public int getLastPage()
	{
		return lastPage;
	}

	public void setLastPage(int lastPage)
	{
		this.lastPage = lastPage;
	}

	@Override
	public String toString()
	{
		return "ConsultantParse [consultantList=" + consultantList + ", lastPage=" + lastPage + ", dataParser="
				+ dataParser + ", txtParse=" + txtParse + "]";
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
