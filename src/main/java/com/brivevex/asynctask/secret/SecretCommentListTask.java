/*
 * Fetches the comment list for one secret off the UI thread and hands the parsed result back
 * through a Handler. doInBackground checks connectivity first. It then calls getSecretCommentList,
 * which builds the request parameters, posts them, retries once after a login if the server
 * reports NO_LOGIN, and parses the list on success. onPostExecute wraps the SecretParse in a
 * Message under the key "result", so callers must read that key from the message data.
 */
package com.brivevex.asynctask.secret;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.common.MD5;
import com.brivevex.parse.BaseParse;
import com.brivevex.parse.SecretParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SecretCommentListTask  extends AsyncTask<Object, Object, SecretParse> {

    private static final String tag = SecretCommentListTask.class.getName();

    private Handler handler;
    private Context context;

    public SecretCommentListTask(Handler handler, Context context) {

        this.handler = handler;
        this.context = context;
    }

    @Override
    protected SecretParse doInBackground(Object... objects) {
        SecretParse result;
        // Without a connection the server is never contacted, and the caller gets an empty
        // SecretParse whose status is NETWORK_ERROR.
        if (!ApplicationTools.isNetworkConnected(context)) {
            result = new SecretParse();
            result.setResultStatus(ApplicationTools.NETWORK_ERROR);
        } else {
            // Callers must pass the secret id and then the date, both as Strings; a missing
            // argument or another type throws here.
            result = getSecretCommentList((String)objects[0], (String)objects[1]);
        }
        return result;
    }

    @Override
    protected void onPostExecute(SecretParse result) {
        // This runs on the main thread after doInBackground, so the handler gets the result only
        // once the request, including any login retry, has finished.
        Message msg = handler.obtainMessage();
        msg.getData().putParcelable("result", result);
        handler.sendMessage(msg);
    }

    private SecretParse getSecretCommentList(String secretId, String date) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method", "getSecretCommentList"));
        params.add(new BasicNameValuePair("secretId", secretId));
        params.add(new BasicNameValuePair("date", date));
        String hasInit = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE).getString("hasInit", "0");
        // The access token is the MD5 of the stored hasInit preference (falling back to "0")
        // followed by the secret id, so it changes with both values.
        params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit+secretId)));
        params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));

        SecretParse result = new SecretParse();

        // The return value is not used; the status checked below is read back from result, which
        // this call fills in.
        ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_secret_http_url,
                params, result);


        // On NO_LOGIN the task logs in once and re-posts the same params into the same result; if
        // that login fails, result keeps its NO_LOGIN status and is returned as is.
        if (result.getResultStatus() == ApplicationTools.NO_LOGIN) {
            //登录请求
            BaseParse loginResult = ApplicationTools.login(context, null, null);

            if (loginResult.getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
                ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_secret_http_url,
                        params, result);
            }
        }

        // The list is built only when the final status is success and a data parser exists; on
        // every other outcome this step is skipped.
        if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS && null != result.getDataParser()) {
            result.setSecretListFromJSON();
        }


        Log.d(tag, result.toString());

        return result;
    }

}
