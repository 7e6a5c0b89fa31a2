/*
 * Fetches one page of questions of a given type in the background and passes the parse to a
 * Handler on the UI thread. Offline it returns a NETWORK_ERROR parse without any request. On
 * success the question list is filled from the response. On NO_LOGIN it logs in again and, if that
 * works, repeats the post once with the same success check, so the handler gets either the list or
 * the final failing status.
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
import com.brivevex.parse.qa.QAQuestionParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class QAQuestionListTask extends AsyncTask<Object, Object, QAQuestionParse> {
	private static final String tag = QAQuestionListTask.class.getName();
	private Handler handler = null;
	private Context context = null;
	
	public QAQuestionListTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected QAQuestionParse doInBackground(Object... params) {
		QAQuestionParse p;
		
		if(!ApplicationTools.isNetworkConnected(context)) {
			p = new QAQuestionParse();
			p.setResultStatus(ApplicationTools.NETWORK_ERROR);
		}
		else {
			// Arguments are type then page, both Strings.
			p = getQAQuestions((String)params[0], (String)params[1]);
		}
		
		return p;
	}
	
	@Override
	protected void onPostExecute(QAQuestionParse result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}
	
	private QAQuestionParse getQAQuestions(String type,String page) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method", "getProblemList"));

        params.add(new BasicNameValuePair("type", type));
        
        params.add(new BasicNameValuePair("page", page));

        
        SharedPreferences sp = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
        String hasInit = sp.getString("hasInit", "0");
        // The type, not the page, joins hasInit in the hash: hasInit "1" with type "2" hashes
        // "12".
        params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit + type)));

        params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));
        
        QAQuestionParse result = new QAQuestionParse();
        ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_problem_http_url, params, result);
        if(result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
        	if(result.getDataParser() != null) {
        		result.setQAQuestionListFromJSON();
        	}        	
        } else if(result.getResultStatus() == ApplicationTools.NO_LOGIN) {
        	// session rejected: log in again and retry once
        	if(ApplicationTools.login(context, null, null).getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
        		// The retry sends the same params, so the access hash computed before login is
        		// reused, and it overwrites the status in result.
        		ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_problem_http_url, params, result);
        		// Parsing is repeated here because the first success branch was already passed
        		// over.
        		if(result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
                	if(result.getDataParser() != null) {
                		result.setQAQuestionListFromJSON();
                	}        	
                }
        	}
        }
        // A failed login or failed retry leaves the NO_LOGIN or later failure status for the
        // handler.
        Log.d(tag, result.toString());
        return result;
	}
}
