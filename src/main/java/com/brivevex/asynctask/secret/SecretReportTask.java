/*
 * Reports a secret in the background and returns the server's BaseParse to a Handler under the key
 * "result". Unlike the other secret tasks, the caller supplies the access token and the mobile id
 * itself. The context is therefore used only for the connectivity check and the login retry.
 * addSecretReport posts the fields once and, on NO_LOGIN, logs in and posts them again.
 */
package com.brivevex.asynctask.secret;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SecretReportTask extends AsyncTask<Object, Object, BaseParse>  {

    private static final String tag = SecretReportTask.class.getName();


    private Handler handler;
    private Context context;

    public SecretReportTask(Handler handler, Context context) {

        this.handler = handler;
        this.context = context;
    }

    @Override
    protected BaseParse doInBackground(Object... params) {
        BaseParse result;
        if (!ApplicationTools.isNetworkConnected(context)) {
            result = new BaseParse();
            result.setResultStatus(ApplicationTools.NETWORK_ERROR);
        } else {
            // The argument order is access, phone id, secret id, report type, all as Strings; an
            // omitted one throws before any request is made.
            result = addSecretReport((String)params[0], (String)params[1], (String)params[2], (String)params[3]);
        }
        return result;
    }

    @Override
    protected void onPostExecute(BaseParse result) {
        Message msg = handler.obtainMessage();
        msg.getData().putParcelable("result", result);
        handler.sendMessage(msg);
    }

    private BaseParse addSecretReport(String access, String phoneId, String secId, String type) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method", "secretReport"));
        // The access value is sent exactly as given; nothing here hashes or checks it.
        params.add(new BasicNameValuePair("access", access));
        params.add(new BasicNameValuePair("mobileId", phoneId));
        // The secret id goes out under the key secId, not secretId as in the other secret tasks.
        params.add(new BasicNameValuePair("secId", secId));
        params.add(new BasicNameValuePair("type", type));

        BaseParse result = new BaseParse();


        ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_secret_http_url,
                params, result);

        // After a successful login the request is resent with the same caller-supplied access and
        // mobile id, because login does not change the params list.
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
