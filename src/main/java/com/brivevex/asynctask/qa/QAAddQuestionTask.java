/*
 * Submits a new question with a title and content in the background and reports the outcome to a
 * Handler on the UI thread. Offline devices get a NETWORK_ERROR parse without any request. When
 * the server answers NO_LOGIN, addProblem logs in again and, only if that succeeds, repeats the
 * same post into the same result object. The final status reaches the handler under "result".
 */
package com.brivevex.asynctask.qa;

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

public class QAAddQuestionTask extends AsyncTask<Object, Object, BaseParse> {
	private static final String tag = QAAddQuestionTask.class.getName();
	private Handler handler = null;
	private Context context = null;
	
	public QAAddQuestionTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected BaseParse doInBackground(Object... params) {
		BaseParse p;
		
		if(!ApplicationTools.isNetworkConnected(context)) {
			p = new BaseParse();
			p.setResultStatus(ApplicationTools.NETWORK_ERROR);
		}
		else {
			// Execute arguments are title then content, both as Strings.
			p = addProblem((String)params[0],(String)params[1]);
		}
		
		return p;
	}
	
	@Override
	protected void onPostExecute(BaseParse result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}
	
	private BaseParse addProblem(String title, String content) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method", "saveProblem"));

        params.add(new BasicNameValuePair("problemTitle", title));
        
        params.add(new BasicNameValuePair("problemContent", content));
        
        SharedPreferences sp = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
        String hasInit = sp.getString("hasInit", "0");
        // The question text is not part of the hash; only hasInit is.
        params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit)));

        params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));
        
        BaseParse result = new BaseParse();
        ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_problem_http_url, params, result);
        
        // status 3: session rejected, log in again and retry once
        if(result.getResultStatus() == ApplicationTools.NO_LOGIN) {
        	
        	// The login result is checked immediately on this background thread, so the retry
        	// waits for it; a failed login leaves the NO_LOGIN status in place.
        	if(ApplicationTools.login(context, null, null).getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
        		// Reuses the params list unchanged, including the access hash computed before the
        		// login, and overwrites result.
        		ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_problem_http_url, params, result);
        	}
        }
        Log.d(tag, result.toString());
        return result;
	}
}
