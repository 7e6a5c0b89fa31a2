/*
 * Updates the nickname, sex and birth date ("updateUserInfo") in the background and delivers the
 * outcome to a Handler as a Parcelable under "result". When there is no network, the result is
 * NETWORK_ERROR and no request is sent. Otherwise updateInfor adds an "access" value and the
 * mobileId from ApplicationTools.getUserId, then posts the form. A NO_LOGIN answer leads to one
 * login and, if it succeeds, one resend of the identical form into the same result.
 */
package com.brivevex.asynctask.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.common.MD5;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: UserProfileTask.java
 * @Description: 更新个人信息
 */
public class UserProfileTask extends AsyncTask<Object, Object, BaseParse> {
	
	private static final String tag = UserProfileTask.class.getName();
	
	private Handler handler;
	
	private Context context;
	
	public UserProfileTask(Handler handler, Context context)	{
		this.handler=handler ;
		this.context = context;
	}
	
	@Override
	protected BaseParse doInBackground(Object... params)
	{
		final BaseParse result;
		
		// params are name, gender and birth date in that order, each cast to String.
		if(!ApplicationTools.isNetworkConnected(context))
        {
            result = new BaseParse();
            result.setResultStatus(ApplicationTools.NETWORK_ERROR);
        }        
        else
        	result = updateInfor((String)params[0],(String)params[1],(String)params[2]);	
		
		return result;
	}
	
	@Override
	protected void onPostExecute(BaseParse result){
		
	   // Runs on the UI thread; the result is sent under the key "result".
	   final Message m = handler.obtainMessage();
	   m.getData().putParcelable("result", result);
	   handler.sendMessage(m);
	}
		
	/*更新个人信息*/
	private BaseParse updateInfor(String name,String gender,String birth){
		
		List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
		formParams.add(new BasicNameValuePair("method", "updateUserInfo"));	
		formParams.add(new BasicNameValuePair("nikeName", name));	
		formParams.add(new BasicNameValuePair("sex", gender));	
		formParams.add(new BasicNameValuePair("birthDate", birth));	
		SharedPreferences userInfo = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);		
		// access hashes the "hasInit" preference, default "0", joined to the birth date: for
		// "1990-01-01" the hashed text is "01990-01-01", and a null birth gives "0null" through
		// string concatenation.
		String access = userInfo.getString("hasInit", "0");
		Log.d(tag,"updateinfor access = " + access);
		formParams.add(new BasicNameValuePair("access", MD5.getMD5(access + birth)));	
		formParams.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));	
		
		BaseParse result = new BaseParse();
		ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
		
		// Because of short-circuiting, login is tried only after NO_LOGIN; the resend reuses
		// formParams, including the same access hash, and happens at most once.
		if (result.getResultStatus() == ApplicationTools.NO_LOGIN
				&& ApplicationTools.login(context, null, null).getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
			ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
		}
		
		Log.d(tag,result.toString());
		return result;
	}

}
