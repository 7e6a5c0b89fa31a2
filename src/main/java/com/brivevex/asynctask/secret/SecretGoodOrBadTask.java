/*
 * Sends a good-or-bad vote on one secret from a background thread and passes the server's
 * BaseParse to a Handler. The flow matches the other secret tasks. After a connectivity check,
 * secretGoodOrBad builds and posts the request, re-posting once after a successful login when the
 * status is NO_LOGIN. onPostExecute then delivers the result under the key "result".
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

public class SecretGoodOrBadTask extends AsyncTask<Object, Object, BaseParse> {

    private static final String tag = SecretGoodOrBadTask.class.getName();

    private Handler handler;
    private Context context;

    public SecretGoodOrBadTask(Handler handler, Context context) {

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
            // String concatenation accepts any object, so both values are logged even when a cast
            // on the next line then fails.
            Log.d(tag, "--"+params[0]+"--"+params[1]);
            // Expects the secret id and then the vote type as Strings; the type is passed through
            // unchanged as the "type" parameter.
            result = secretGoodOrBad((String)params[0], (String)params[1]);
        }
        return result;
    }

    @Override
    protected void onPostExecute(BaseParse result) {
        Message msg = handler.obtainMessage();
        msg.getData().putParcelable("result", result);
        handler.sendMessage(msg);
    }

    private BaseParse secretGoodOrBad(String secId, String type) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("method", "publishSecretGoodOrBad"));
        params.add(new BasicNameValuePair("secretId", secId));
        params.add(new BasicNameValuePair("type", type));

        String hasInit = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE).getString("hasInit", "0");
        // The token uses secId, the same value sent as secretId, so changing one without the other
        // gives a mismatched request.
        params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit + secId)));
        params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));

        BaseParse result = new BaseParse();

        // The result's status is read below rather than this call's return value.
        ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_secret_http_url,
                params, result);

        // If the post reports NO_LOGIN, one login is tried and the same request repeated; result
        // then reflects that second post.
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
