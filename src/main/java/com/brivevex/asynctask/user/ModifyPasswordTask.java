/*
 * Changes the signed-in user's password off the main thread and hands the outcome to a Handler.
 * When there is no network, doInBackground returns a NETWORK_ERROR result without sending
 * anything. Otherwise updatePassword posts the "modifyPwd" form with both passwords passed through
 * MD5.getMD5. A NO_LOGIN answer triggers one login and, if that login succeeds, a single resend of
 * the same form into the same result object.
 */
package com.brivevex.asynctask.user;

import android.content.Context;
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
 * @ClassName: ModifyPasswordTask.java
 * @Description: 修改密码
 */
public class ModifyPasswordTask extends AsyncTask<Object, Object, BaseParse> {	
	
	private static final String tag = ModifyPasswordTask.class.getName();
	
	private Handler handler;
	
	private Context context;
	
	public ModifyPasswordTask(Handler handler, Context context)	{
		this.handler=handler ;
		this.context = context;
	}
	
	@Override
	protected BaseParse doInBackground(Object... params)
	{
		final BaseParse result;
		
		// params[0] is the old password and params[1] the new one, both cast to String, so fewer
		// than two values throws ArrayIndexOutOfBoundsException and a non-String throws
		// ClassCastException.
		if(!ApplicationTools.isNetworkConnected(context))
        {
            result = new BaseParse();
            result.setResultStatus(ApplicationTools.NETWORK_ERROR);
        }        
        else
        	result = updatePassword((String)params[0],(String)params[1]);	
		
		return result;
	}
	
	@Override
	protected void onPostExecute(BaseParse result){
		
	   // Runs on the UI thread once doInBackground returns; the result must be Parcelable for
	   // putParcelable, and the receiver reads it back under the key "result".
	   final Message m = handler.obtainMessage();
	   m.getData().putParcelable("result", result);
	   handler.sendMessage(m);
	}
	

	/*修改密码*/
	private BaseParse updatePassword(String oldPassword,String newPassword){
		
		List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
		formParams.add(new BasicNameValuePair("method", "modifyPwd"));	
		formParams.add(new BasicNameValuePair("oldPwd", MD5.getMD5(oldPassword)));	
		formParams.add(new BasicNameValuePair("newPwd", MD5.getMD5(newPassword)));	
	
		BaseParse result = new BaseParse();
		ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
		// Because && short-circuits, login runs only after a NO_LOGIN answer; the resend happens
		// at most once and overwrites the status held in the same result.
		if (result.getResultStatus() == ApplicationTools.NO_LOGIN
				&& ApplicationTools.login(context, null, null).getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
			ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
		}
		Log.d(tag, result.toString());
		return result;
	}

}
