/*
 * Submits user feedback ("addSuggestion") in the background and passes the outcome to a Handler as
 * a Parcelable under "result". The caller supplies access, mobileId, type and content as four
 * Strings in that order. They are forwarded unchanged, with nothing hashed or looked up here. When
 * there is no network, the result is NETWORK_ERROR. Otherwise the form is posted once, with no
 * login retry.
 */
package com.brivevex.asynctask.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: SuggestionTask.java
 * @Description: 意见反馈
 */
public class SuggestionTask extends AsyncTask<Object, Object, BaseParse> {
	
	private static final String tag = SuggestionTask.class.getName();
	
	private Handler handler;
	
	private Context context;
	
	public SuggestionTask(Handler handler, Context context)	{
		this.handler=handler ;
		this.context = context;
	}
	
	@Override
	protected BaseParse doInBackground(Object... params)
	{
		final BaseParse result;
		
		// Four String params are required; fewer throws ArrayIndexOutOfBoundsException and a
		// non-String throws ClassCastException.
		if(!ApplicationTools.isNetworkConnected(context))
        {
            result = new BaseParse();
            result.setResultStatus(ApplicationTools.NETWORK_ERROR);
        }        
        else
        	result = addSuggestion((String)params[0],(String)params[1],(String)params[2],(String)params[3]);	
		
		return result;
	}
	
	@Override
	protected void onPostExecute(BaseParse result){
		
	   // Runs on the UI thread; the Handler reads the result back under "result".
	   final Message m = handler.obtainMessage();
	   m.getData().putParcelable("result", result);
	   handler.sendMessage(m);
	}
	

	/*意见反馈*/
	private BaseParse addSuggestion(String access,String mobileId,String type, String content){
		
		List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
		formParams.add(new BasicNameValuePair("method", "addSuggestion"));	
		formParams.add(new BasicNameValuePair("access", access));	
		formParams.add(new BasicNameValuePair("mobileId", mobileId));	
		formParams.add(new BasicNameValuePair("type", type));	
		formParams.add(new BasicNameValuePair("content", content));	
	
		// Filled in place by the post; a NO_LOGIN status is passed to the caller unchanged.
		BaseParse result = new BaseParse();
		ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
		Log.d(tag,result.toString());
		return result;
	}

}
