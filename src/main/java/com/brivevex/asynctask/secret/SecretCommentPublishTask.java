/*
 * Posts a new comment on a secret in the background and reports the server's reply to a Handler as
 * a BaseParse under the key "result". doInBackground checks connectivity and then calls
 * submitSecretComment. That method builds the request, posts it, and retries once after logging in
 * if the server answers NO_LOGIN. No reply payload is parsed here, so callers see only the status
 * and whatever postResponseJSONFromURLV2 stored in the result.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SecretCommentPublishTask extends AsyncTask<Object, Object, BaseParse>  {

    private static final String tag = SecretCommentPublishTask.class.getName();

    private Handler handler;
    private Context context;

    public SecretCommentPublishTask(Handler handler, Context context) {

        this.handler = handler;
        this.context = context;
    }


    @Override
    protected BaseParse doInBackground(Object... params) {
        BaseParse result;
        // With no network a fresh BaseParse carrying NETWORK_ERROR is returned, and nothing is
        // sent.
        if (!ApplicationTools.isNetworkConnected(context)) {
            result = new BaseParse();
            result.setResultStatus(ApplicationTools.NETWORK_ERROR);
        } else {
            // Arguments must be, in order, the secret id, the comment text and the nickname, all
            // as Strings; a missing one throws ArrayIndexOutOfBoundsException and another type
            // throws ClassCastException.
            result = submitSecretComment((String)params[0], (String)params[1], (String)params[2]);
        }
        return result;
    }

    @Override
    protected void onPostExecute(BaseParse result) {
        Message msg = handler.obtainMessage();
        msg.getData().putParcelable("result", result);
        handler.sendMessage(msg);
    }

    private BaseParse submitSecretComment(String secretId, String commentContent,
                                    String mobileNikename) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method", "publishSecretComment"));
        params.add(new BasicNameValuePair("secretId", secretId));
        params.add(new BasicNameValuePair("commentContent", commentContent));
        params.add(new BasicNameValuePair("mobileNikename", mobileNikename));

        String hasInit = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE).getString("hasInit", "0");
        // The access token follows the same rule as the other secret tasks: MD5 of the hasInit
        // preference, defaulting to "0", followed by the secret id.
        params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit+secretId)));
        params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));

        BaseParse result = new BaseParse();

        // The return value is ignored; the status is read from result afterwards.
        ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_secret_http_url,
                params, result);

        // There is a single retry: login is attempted with null arguments, and the identical
        // request is sent again into result only if that login succeeds.
        if (result.getResultStatus() == ApplicationTools.NO_LOGIN) {
            //登录请求
            BaseParse loginResult = ApplicationTools.login(context, null, null);

            if (loginResult.getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
                ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_secret_http_url,
                        params, result);
            }
        }


        Log.d(tag, result.toString());


        return result;

    }

}
