/*
 * Fetches the content for one class number off the UI thread and posts the parse result to a
 * Handler. doInBackground returns a NETWORK_ERROR parse without sending any request when offline;
 * otherwise it builds and posts the request. onPostExecute forwards whichever parse came back
 * under the key "result", so receivers must check its status.
 */
package com.brivevex.asynctask.knowledge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.common.MD5;
import com.brivevex.parse.knowledge.KnowledgeContentParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GetKnowledgeContentTask extends AsyncTask<Object, Object, KnowledgeContentParse> {
	private static final String tag = GetKnowledgeContentTask.class.getName();
	private Handler handler = null;
	private Context context = null;
	
	public GetKnowledgeContentTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected KnowledgeContentParse doInBackground(Object... params) {
		KnowledgeContentParse p;
		
		if(!ApplicationTools.isNetworkConnected(context)) {
			p = new KnowledgeContentParse();
			p.setResultStatus(ApplicationTools.NETWORK_ERROR);
		}
		else {
			// The first execute argument must be a String: another type throws ClassCastException,
			// and no argument throws ArrayIndexOutOfBoundsException.
			p = getKnowledgeContent((String)params[0]);
		}
		
		return p;
	}
	
	@Override
	protected void onPostExecute(KnowledgeContentParse result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}
	
	private KnowledgeContentParse getKnowledgeContent(String classNumber) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method", "getKbmsContent"));

        params.add(new BasicNameValuePair("classNumber", classNumber));
        
        // access token: MD5 of the stored init value followed by the request key
        SharedPreferences sp = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
        String hasInit = sp.getString("hasInit", "0");
        // For hasInit "1" and classNumber "A7" the hashed text is "1A7"; with no stored hasInit it
        // becomes "0A7".
        params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit + classNumber)));

        params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));
        
        KnowledgeContentParse result = new KnowledgeContentParse();
        // Fills result in place, status included, instead of returning a new object.
        ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_knowledge_http_url, params, result);

        if(result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
        	// Content is extracted only on success with a data parser present; otherwise just the
        	// status is set.
        	if(result.getDataParser() != null) {
        		result.setKnowledgeContentFromJSON();
        	}
        }
        Log.d(tag, result.toString());
        return result;
	}
}
