/*
 * Converts payment records into ChargeInfo objects, reading rows from data.list by the column
 * names in data.fields. Order status codes are turned into display text, while the other columns
 * are copied as strings. Callers read the results through getChargeInfos after
 * setChargeInfosFromJSON. Errors are logged and flagged as APPLICATION_ERROR, leaving the records
 * parsed so far in the list.
 */
package com.brivevex.parse.user;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.user.ChargeInfo;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 首云卡支付信息
 * @Package com.brivevex.parse.user
 * @Filename MyCardChargeParse
 *
 */
public class MyCardChargeParse extends BaseParse {

	private static final String tag = MyCardChargeParse.class.getName();
	
	private ArrayList<ChargeInfo> chargeInfos;
	
	public ArrayList<ChargeInfo> getChargeInfos() {
		return chargeInfos;
	}

	public void setChargeInfosFromJSON(){
		try{
			this.chargeInfos = new ArrayList<ChargeInfo>();
			JSONArray dataList = dataParser.getJSONObject("data").getJSONArray("list");
			JSONArray fields = dataParser.getJSONObject("data").getJSONArray("fields");
			for(int i=0;i<dataList.length();i++){
				ChargeInfo charge = new ChargeInfo();
				JSONArray data = dataList.getJSONArray(i);
				//key  value 不匹配
				for(int k=0;k<fields.length();k++){
					if("orderId".equals(fields.getString(k))){
						charge.setOrderId(data.getString(k));
					}
					// Status "1" becomes "成功"; "0" or any other code becomes "失败".
					if("orderStatus".equals(fields.getString(k))){
						String result = "失败";
						if("0".equals(data.getString(k))){
							result = "失败";
						}else if("1".equals(data.getString(k))){
							result = "成功";
						}
						charge.setOrderStatus(result);
					}
					if("money".equals(fields.getString(k))){
						charge.setOrderMoney(data.getString(k));
					}
					// The column name is matched exactly as "creatTime".
					if("creatTime".equals(fields.getString(k))){
						charge.setOrderCreateTime(data.getString(k));
					}
					
					
				}
				this.chargeInfos.add(charge);
			}
		}catch(Exception ex){
			Log.e(tag, Log.getStackTraceString(ex));
			this.setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
	}

	@Override
	public String toString() {
		return "ChargeInfoParse [chargeInfos=" + chargeInfos + ", dataParser="
				+ dataParser + ", xmlParser=" + txtParse + "]";
	}
	
}
