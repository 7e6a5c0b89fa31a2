/*
 * Fetches one page of the consultant list from the server on a background thread and hands the
 * parsed result to a Handler. doInBackground checks connectivity first. When offline it returns a
 * ConsultantParse marked NETWORK_ERROR without sending any request; otherwise getConsultant_ALL
 * posts the filter fields and builds the list. onPostExecute runs on the UI thread and puts
 * whichever ConsultantParse was produced into a Message under the key "result", so the receiver
 * must read that Parcelable and branch on its result status.
 */
package com.brivevex.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.common.MD5;
import com.brivevex.parse.ConsultantParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ConsultantListTask extends AsyncTask<Object, Object, ConsultantParse> {

	private Context context;
	private Handler handler;
    private final String tag = ConsultantListTask.class.getName();

    public ConsultantListTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected ConsultantParse doInBackground(Object... params) {
    	ConsultantParse parse = null;
    	boolean isNetworkConnected = ApplicationTools.isNetworkConnected(context);
		
		if (!isNetworkConnected) {
			parse = new ConsultantParse();
			parse.setResultStatus(ApplicationTools.NETWORK_ERROR);
		} else {
			// params must hold exactly eleven values in this order: ten Strings (province, city,
			// name, viewType, price, constype, sex, age, area, orderType) and then an Integer page
			// number. A wrong type throws ClassCastException and too few values throw
			// ArrayIndexOutOfBoundsException, both on the worker thread.
			parse = getConsultant_ALL((String)params[0], (String)params[1], (String)params[2], (String)params[3],
					(String)params[4],(String)params[5], (String)params[6], (String)params[7], (String)params[8],
					(String)params[9],(Integer)params[10]);
		}
    	return parse;
    }

    @Override
    protected void onPostExecute(ConsultantParse result) {
        Message msg = handler.obtainMessage();
        msg.getData().putParcelable("result", result);
        handler.sendMessage(msg);
    }
    
	private ConsultantParse getConsultant_ALL(String province,String city,String name,String viewType,String price,
			String constype,String sex,String age,String area,String orderType,int queryPage) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("method", "getConsultorList"));
		params.add(new BasicNameValuePair("province", province));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("viewType", viewType));
		params.add(new BasicNameValuePair("price", price));
		params.add(new BasicNameValuePair("constype", constype));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("age", age));
		params.add(new BasicNameValuePair("area", area));
		params.add(new BasicNameValuePair("orderType", orderType));
		// The int page is sent as its decimal string, so page 3 becomes "3".
		params.add(new BasicNameValuePair("page", queryPage+""));  
		
		// access token: MD5 of the stored init flag
		SharedPreferences settings = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
		String hasInit = settings.getString("hasInit", "0");
		params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit)));
		params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));

		String jsonUrl = ApplicationTools.new_consultor_http_url;

		ConsultantParse result = new ConsultantParse();
		// postResponseJSONFromURLV2 fills result in place rather than returning a new object, so
		// the status and data parser are read from that same object afterwards.
		ApplicationTools.postResponseJSONFromURLV2(jsonUrl, params, result);  

		// The list is built only when the server reported success and a data parser exists. For
		// any other status the returned object carries just the status, so callers must not assume
		// a list is present.
		if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS&&result.getDataParser()!=null) {
			result.setConsultantListFromJSON();
		}
		Log.d(tag, result.toString() );
		return result;

	}
}
