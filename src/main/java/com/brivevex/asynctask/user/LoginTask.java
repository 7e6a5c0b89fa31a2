/*
 * Runs ApplicationTools.login with two credential strings in the background and sends the returned
 * UserProfileParse to a Handler under the "result" key. When offline, the handler instead gets an
 * empty result marked NETWORK_ERROR.
 */
package com.brivevex.asynctask.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.brivevex.common.ApplicationTools;
import com.brivevex.parse.user.UserProfileParse;

public class LoginTask extends AsyncTask<Object, Object, UserProfileParse> {
	private static final String tag = LoginTask.class.getName();
	private Context context;
	private Handler handler;

	public LoginTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected UserProfileParse doInBackground(Object... params) {
		UserProfileParse result = new UserProfileParse();
		if (ApplicationTools.isNetworkConnected(context)) {
			// params[0] and params[1] are passed to login in that order and must be Strings.
			result = ApplicationTools.login(context, (String) params[0],
					(String) params[1]);
		} else {
			result.setResultStatus(ApplicationTools.NETWORK_ERROR);
		}

		return result;
	}

	@Override
	protected void onPostExecute(UserProfileParse result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}
}
