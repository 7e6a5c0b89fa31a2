/*
 * Loads the child entries of one knowledge index in the background and delivers the parse to a
 * Handler on the UI thread. When offline it skips the request and returns a parse marked
 * NETWORK_ERROR. Otherwise getKnowledgeIndexChildrenList posts the request and, on success, fills
 * the child list. Either way onPostExecute sends the parse under the key "result".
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
import com.brivevex.parse.knowledge.KnowledgeIndexChildrenParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GetKnowledgeIndexChildrenTask extends AsyncTask<Object, Object, KnowledgeIndexChildrenParse> {
	private static final String tag = GetKnowledgeIndexChildrenTask.class.getName();
	private Handler handler = null;
	private Context context = null;
	
	public GetKnowledgeIndexChildrenTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected KnowledgeIndexChildrenParse doInBackground(Object... params) {
		KnowledgeIndexChildrenParse p;
		
		if(!ApplicationTools.isNetworkConnected(context)) {
			p = new KnowledgeIndexChildrenParse();
			p.setResultStatus(ApplicationTools.NETWORK_ERROR);
		}
		else {
			// Expects the index id as a String first argument.
			p = getKnowledgeIndexChildrenList((String)params[0]);
		}
		
		return p;
	}
	
	@Override
	protected void onPostExecute(KnowledgeIndexChildrenParse result) {
		// Runs on the UI thread once doInBackground returns; handler is used without a null check,
		// so it must be supplied.
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}
	
	private KnowledgeIndexChildrenParse getKnowledgeIndexChildrenList(String indexId) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method", "getKbmsIndexChildren"));

        params.add(new BasicNameValuePair("indexId", indexId));
        
        // access token: MD5 of the stored init value followed by the request key
        SharedPreferences sp = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
        String hasInit = sp.getString("hasInit", "0");
        // The indexId is both sent as its own parameter and appended to hasInit for the hash, e.g.
        // "0" + "12" hashes "012".
        params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit + indexId)));

        params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));
        
        KnowledgeIndexChildrenParse result = new KnowledgeIndexChildrenParse();
        ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_knowledge_http_url, params, result);

        if(result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
        	if(result.getDataParser() != null) {
        		// Skipped when the status is not success or no data parser was attached, leaving
        		// the list unset.
        		result.setKnowledgeIndexChildrenListFromJSON();
        	}
        }
        Log.d(tag, result.toString());
        return result;
	}
}
