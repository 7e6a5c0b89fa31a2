/*
 * Fetches one page of replies to a question in the background and passes the parse to a Handler on
 * the UI thread. Offline it returns a NETWORK_ERROR parse without any request. Otherwise
 * getAnswers posts the request and, on success with a data parser, fills the reply list. Unlike
 * the question tasks, a NO_LOGIN answer is not retried here and simply reaches the handler.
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
import com.brivevex.parse.qa.QAAnswerReplyParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class QAAnswerListTask extends AsyncTask<Object, Object, QAAnswerReplyParse> {
	private static final String tag = QAAnswerListTask.class.getName();
	private Handler handler = null;
	private Context context = null;
	
	public QAAnswerListTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected QAAnswerReplyParse doInBackground(Object... params) {
		QAAnswerReplyParse p;
		
		if(!ApplicationTools.isNetworkConnected(context)) {
			p = new QAAnswerReplyParse();
			p.setResultStatus(ApplicationTools.NETWORK_ERROR);
		}
		else {
			// Arguments are the question id then the page, both Strings; the page is sent as
			// given.
			p = getAnswers((String)params[0], (String)params[1]);
		}
		
		return p;
	}
	
	@Override
	protected void onPostExecute(QAAnswerReplyParse result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}
	
	private QAAnswerReplyParse getAnswers(String problemId, String page) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method", "getReplyList"));

        params.add(new BasicNameValuePair("problemId", problemId));
        
        params.add(new BasicNameValuePair("page", page));
        
        SharedPreferences sp = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
        String hasInit = sp.getString("hasInit", "0");
        // Only problemId is hashed with hasInit, not the page, so every page of one question
        // carries the same access value.
        params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit + problemId)));

        params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));
        
        QAAnswerReplyParse result = new QAAnswerReplyParse();
        ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_problem_http_url, params, result);
        if(result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
        	// Without success or a data parser, the reply list stays unset.
        	if(result.getDataParser() != null) {
        		result.setReplyListFromJSON();
        	}        	
        }        
        Log.d(tag, result.toString());
        return result;
	}
}
