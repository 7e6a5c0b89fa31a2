/*
 * Requests the top-level knowledge index list, which needs no caller argument, and returns the
 * parse to a Handler on the UI thread. An offline device yields a NETWORK_ERROR parse without any
 * request. Otherwise getKnowledgeIndexList posts the request, and the list is filled only on
 * success. onPostExecute sends the parse under "result".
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
import com.brivevex.parse.knowledge.KnowledgeIndexParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GetKnowledgeIndexTask extends AsyncTask<Object, Object, KnowledgeIndexParse> {
	private static final String tag = GetKnowledgeIndexTask.class.getName();
	private Handler handler = null;
	private Context context = null;
	
	public GetKnowledgeIndexTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected KnowledgeIndexParse doInBackground(Object... params) {
		KnowledgeIndexParse p;
		
		if(!ApplicationTools.isNetworkConnected(context)) {
			p = new KnowledgeIndexParse();
			p.setResultStatus(ApplicationTools.NETWORK_ERROR);
		}
		else {
			// Any execute arguments are ignored.
			p = getKnowledgeIndexList();
		}
		
		return p;
	}
	
	@Override
	protected void onPostExecute(KnowledgeIndexParse result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}
	
	private KnowledgeIndexParse getKnowledgeIndexList() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method", "getKbmsIndexList"));

        SharedPreferences sp = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
        String hasInit = sp.getString("hasInit", "0");
        // Unlike the child and content requests, the access hash covers hasInit alone, since this
        // call has no key; a missing hasInit hashes "0".
        params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit)));

        params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));
        
        KnowledgeIndexParse result = new KnowledgeIndexParse();
        // The post writes the status and data parser into result rather than returning them.
        ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_knowledge_http_url, params, result);
        if(result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
        	
        	if(result.getDataParser() != null) {
        		result.setKnowledgeIndexListFromJSON();
        	}
        }
        // Logged for every outcome, including failures.
        Log.d(tag, result.toString());
        return result;
	}
}
