/*
 * Publishes a new secret, optionally with an image, from a background thread and hands the
 * server's BaseParse to a Handler under the key "result". submitSecret first uploads the image
 * bytes, if any, so that the returned file path can travel with the text fields. It then posts
 * everything with an access token and the mobile id. As in the other secret tasks, a NO_LOGIN
 * reply triggers one login and one repeat of the same post.
 */
package com.brivevex.asynctask.secret;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.common.MD5;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SecretPublishTask extends AsyncTask<Object, Object, BaseParse>{

    private static final String tag = SecretPublishTask.class.getName();

    private Handler handler;
    private Context context;

    public SecretPublishTask(Handler handler, Context context) {

        this.handler = handler;
        this.context = context;
    }

    @Override
    protected BaseParse doInBackground(Object... params) {
        BaseParse result;
        // With no network nothing is uploaded or posted, and the result carries NETWORK_ERROR.
        if (!ApplicationTools.isNetworkConnected(context)) {
            result = new BaseParse();
            result.setResultStatus(ApplicationTools.NETWORK_ERROR);
        } else {
            // Expects five Strings (content, nickname, tag, hand type, seal month) and then the
            // image as a byte array; the sixth entry may be null but must be present.
            result = submitSecret((String)params[0], (String)params[1], (String)params[2], (String)params[3]
                    , (String)params[4], (byte[]) params[5]);
        }
        return result;
    }

    @Override
    protected void onPostExecute(BaseParse result) {
        Message msg = handler.obtainMessage();
        msg.getData().putParcelable("result", result);
        handler.sendMessage(msg);
    }

    private BaseParse submitSecret(String secContent, String mobileNikename, String secretTag,
                                   String secHandtype, String sealMonth, byte[] bitmap) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("method", "publishSecret"));
        params.add(new BasicNameValuePair("secContent", secContent));
        params.add(new BasicNameValuePair("mobileNikename", mobileNikename));
        params.add(new BasicNameValuePair("secretTag", secretTag));
        params.add(new BasicNameValuePair("secHandtype", secHandtype));
        params.add(new BasicNameValuePair("sealMonth", sealMonth));

        // An empty path stands for no image and is sent when bitmap is null, so the image
        // parameter is always included.
        String filePath = "";
        if (null != bitmap) {
            // The upload runs synchronously on this background thread before the main post; the
            // post goes ahead with whatever path the upload returns.
            filePath = SystemTools.uploadFile(bitmap, ApplicationTools.new_upload_file_url, "jpg");
        }
        params.add(new BasicNameValuePair("image", filePath));


        String hasInit = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE).getString("hasInit", "0");
        // Here the token is keyed on secHandtype rather than a secret id: MD5 of the hasInit
        // preference (default "0") followed by secHandtype.
        params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit + secHandtype)));
        params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));


        BaseParse result = new BaseParse();

        ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_secret_http_url,
                params, result);

        // A login retry reuses the params list, including the image path already obtained, so the
        // image is not uploaded a second time.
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
