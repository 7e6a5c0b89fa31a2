/*
 * Turns a paged test-bank list response into Test objects plus paging numbers. A caller fills the
 * inherited dataParser, calls setTestListFromJSON, then reads getTestList, getLastPage and
 * getCurrentPage. Each call rebuilds the list from scratch. Rows arrive as positional arrays under
 * data.paging.list, and the column names in data.fields say what each position holds. Any parse
 * exception is logged and sets the inherited result status to APPLICATION_ERROR rather than
 * propagating.
 */
package com.brivevex.parse.test;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.test.Test;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  命题试题库列表
 * @Package com.brivevex.parse.test
 * @Filename TestParse
 *
 */
public class TestParse extends BaseParse {

	private static final String tag = TestParse.class.getName();
	
	private ArrayList<Test> testList;
	
	/**
	 * Page count taken from paging.pageCount; keeps its previous value (0 if never set) when
	 * parsing fails before the paging block.
	 */
	private int lastPage;
	
	private int currentPage;
	
	public ArrayList<Test> getTestList() {
		return testList;
	}

	public void setTestListFromJSON(){
		try{
			this.testList = new ArrayList<Test>();
			
			JSONArray dataList = dataParser.getJSONObject("data").getJSONObject("paging").getJSONArray("list");
			
			JSONArray fields = dataParser.getJSONObject("data").getJSONArray("fields");
			
			// Row values are matched to fields by index: with fields ["bankId","bankName"] and row
			// ["7","Math"], index 0 sets id "7" and index 1 sets name "Math". Names not listed
			// below are ignored, and a row shorter than fields throws and ends the whole parse.
			for(int i=0;i < dataList.length();i++){
				JSONArray data = dataList.getJSONArray(i);
				Test test = new Test();
				for(int j=0;j < fields.length();j++){
					if("bankId".equals(fields.getString(j))){
						test.setId(data.getString(j));
					}
					if("bankName".equals(fields.getString(j))){
						test.setName(data.getString(j));
					}
					if("bankDescription".equals(fields.getString(j))){
						test.setDesc(data.getString(j));
					}
					if("testCount".equals(fields.getString(j))){
						test.setCount(data.getString(j));
					}
					if("commentNum".equals(fields.getString(j))){
						test.setCommentNum(data.getString(j));
					}
					if("imgDir".equals(fields.getString(j))){
						test.setImage(data.getString(j));
					}
				}
				
				this.testList.add(test);
			}
			
			//是否是最后一页,TEST 返回paging表示分页，对取最后页数
			JSONObject pages = dataParser.getJSONObject("data").getJSONObject("paging");
			// Read only after all rows are added, so a bad row leaves both page numbers unchanged.
			this.setLastPage(pages.getInt("pageCount"));
			this.setCurrentPage(pages.getInt("nowPage"));
			
		}catch(Exception ex){
			Log.e(tag, Log.getStackTraceString(ex));
			this.setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
	}

	@Override
	public String toString() {
		return "TestParse [testList=" + testList + ", dataParser="
				+ dataParser + ", txtParse=" + txtParse
				+ "]";
	}

	public int getLastPage() {
		return lastPage;
	}

	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
}
