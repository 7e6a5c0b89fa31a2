/*
 * Registers a new account in the background and reports the outcome to a Handler as a Parcelable
 * under "result". When there is no network, the result carries NETWORK_ERROR and no request is
 * sent. Otherwise sendRegisterInfo builds the "userRegister" form: the mobile number, the account,
 * the MD5 of the password, the check code, a fixed channel value, an "access" value and the
 * mobileId from ApplicationTools.getUserId. It posts this form exactly once, with no NO_LOGIN
 * retry.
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
 * @ClassName: RegisterTask.java
 * @Description: 用户注册
 */
public class RegisterTask extends AsyncTask<Object, Object, BaseParse> {
	
	private static final String tag = RegisterTask.class.getName();
	
	private Handler handler;
	
	private Context context;
	
	public RegisterTask(Handler handler, Context context)	{
		this.handler=handler ;
		this.context = context;
	}
	
	@Override
	protected BaseParse doInBackground(Object... params)
	{
		final BaseParse result;
		
		// The params order is mobile number, account, password and check code, each cast to
		// String, so fewer than four values throws ArrayIndexOutOfBoundsException.
		if(!ApplicationTools.isNetworkConnected(context))
        {
            result = new BaseParse();
            result.setResultStatus(ApplicationTools.NETWORK_ERROR);
        }
        else
        	result = sendRegisterInfo((String)params[0], (String)params[1],
        			(String)params[2], (String)params[3]);	
		
		return result;
	}
	
	@Override
	protected void onPostExecute(BaseParse result){
		
	   // Runs on the UI thread; the Handler receives the result under the key "result".
	   final Message m = handler.obtainMessage();
	   m.getData().putParcelable("result", result);
	   handler.sendMessage(m);
	}

	/*用户注册*/
	private BaseParse sendRegisterInfo(String mobileNo,String userAccount,String userPwd, String checkCode) {
		List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
		formParams.add(new BasicNameValuePair("method", "userRegister"));
		formParams.add(new BasicNameValuePair("mobileNo", mobileNo));
		formParams.add(new BasicNameValuePair("userAccount", userAccount));
		formParams.add(new BasicNameValuePair("userPwd", MD5.getMD5(userPwd)));
		formParams.add(new BasicNameValuePair("checkCode", checkCode));
		formParams.add(new BasicNameValuePair("channel", "8"));
		// The stored "hasInit" preference is read from the GLOBALSP file in private mode.
		SharedPreferences userInfo = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);		
		// If "hasInit" was never stored, the default "0" is used, so for mobile number "123" the
		// text hashed for access is "0123".
		String access = userInfo.getString("hasInit", "0");
		Log.d(tag,"updateinfor access = " + access);
		formParams.add(new BasicNameValuePair("access", MD5.getMD5(access + mobileNo)));
		formParams.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));
		
		// The post fills this result in place, so its status reflects the server answer, and it is
		// logged before being returned.
		BaseParse result = new BaseParse();
		ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
		Log.d(tag,result.toString());
		return result;
	}

}
