/*
 * Changes the card password on the user service in the background and posts the outcome to a
 * Handler under "result". updateCardPassword sends both the old and new passwords as MD5 digests.
 * On a NO_LOGIN reply it logs in once with null credentials and repeats the same request only if
 * that login succeeds.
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

public class ModifyCardPasswordTask extends AsyncTask<Object, Object, BaseParse>{
	private static final String tag = ModifyCardPasswordTask.class.getName();
	private Context context;
	private Handler handler;
	
	public ModifyCardPasswordTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected BaseParse doInBackground(Object... params) {
		BaseParse result = new BaseParse();
		if (ApplicationTools.isNetworkConnected(context)) {
			// params[0] is the old password and params[1] the new one, both Strings.
			result = updateCardPassword((String)params[0],(String)params[1]);
		} else {
			result.setResultStatus(ApplicationTools.NETWORK_ERROR);
		}
		return result;
	}

	@Override
	protected void onPostExecute(BaseParse result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}
	
	private BaseParse updateCardPassword(String oldCardPassword,String newCardPassword) {
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("method", "modifyCardPwd"));
		// Both values are hashed here, so callers pass the plain passwords.
		parms.add(new BasicNameValuePair("oldPwd", MD5.getMD5(oldCardPassword)));
		parms.add(new BasicNameValuePair("newPwd", MD5.getMD5(newCardPassword)));
		BaseParse updateCardPasswordParse = new BaseParse();
		ApplicationTools.postResponseJSONFromURLV2(
				ApplicationTools.new_user_http_url, parms, updateCardPasswordParse);
		// There is at most one retry. If the login fails, the NO_LOGIN result is returned as is.
		if (updateCardPasswordParse.getResultStatus() == ApplicationTools.NO_LOGIN) {
			BaseParse loginResult = ApplicationTools.login(
                    context, null, null);
			if (loginResult.getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
				// The retry posts the same parms into the same parse object that the handler later
				// receives.
				ApplicationTools.postResponseJSONFromURLV2(
						ApplicationTools.new_user_http_url, parms, updateCardPasswordParse);
			}
		}
		Log.d(tag, updateCardPasswordParse.toString());
		return updateCardPasswordParse;
	}
	
}
