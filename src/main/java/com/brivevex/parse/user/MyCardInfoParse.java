/*
 * Reads card number, balance and voice status from the data object into one CardInfo, mapping the
 * status to display text. Failures are logged and set APPLICATION_ERROR.
 */
package com.brivevex.parse.user;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.user.CardInfo;
import com.brivevex.parse.BaseParse;

import org.json.JSONObject;

/**
 * 首云卡信息
 * @Package com.brivevex.parse.user
 * @Filename MyCardInfoParse
 *
 */
public class MyCardInfoParse extends BaseParse {

	private static final String tag = MyCardInfoParse.class.getName();
	
	private CardInfo cardInfo;
	
	public CardInfo getCardInfo() {
		return cardInfo;
	}

	public void setCardInfoFromJSON(){
		try{
			this.cardInfo = new CardInfo();
			
			JSONObject data = dataParser.getJSONObject("data");
			cardInfo.setCardNo(data.getString("cardNo"));
			cardInfo.setCardMoney(data.getString("cardMoney"));
			// Only a voiceStatus of "1" gives "正常"; any other value gives "已禁用". A missing
			// voiceStatus key throws after card number and money are already set.
			String status = "已禁用";
			if("1".equals(data.getString("voiceStatus"))){
				status = "正常";
			}
			cardInfo.setCardStatus(status);
		}catch(Exception ex){
			Log.e(tag, Log.getStackTraceString(ex));
			this.setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
	}

	@Override
	public String toString() {
		return "CardInfoParse [cardInfo=" + cardInfo + ", dataParser="
				+ dataParser + ", xmlParser=" + txtParse + "]";
	}
	
}
