/*
 * Runs one text request off the main thread and hands the parsed outcome to a Handler.
 * doInBackground takes the URL from the first parameter. submitInfo fills a BaseParse from the
 * response and turns the server texts FALSE and NOCOMMENT into failures. onPostExecute then posts
 * the result from the main thread. When the server reports no login, it logs in and repeats the
 * request once.
 */
package com.brivevex.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.R;
import com.brivevex.common.ApplicationTools;
import com.brivevex.parse.BaseParse;

/**
 * Get TxtParser returned from server in asynchronous task
 *
 */
public class GetForTxtResultTask extends AsyncTask<Object, Object, BaseParse> {
    private static final String tag = GetForTxtResultTask.class.getName();
    /**
     * Receives the result message and must be non-null by the time the task finishes.
     */
    private Handler handler;
    private Context context;

    public GetForTxtResultTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected BaseParse doInBackground(Object... params) {
        BaseParse backParse;
        // With no network the request is skipped and only the NETWORK_ERROR status is returned;
        // otherwise params[0] must be the URL string.
        if (!ApplicationTools.isNetworkConnected(context)) {
            backParse = new BaseParse();
            backParse.setResultStatus(ApplicationTools.NETWORK_ERROR);
        } else {
            backParse = submitInfo((String) params[0]);
        }
        return backParse;
    }

    @Override
    protected void onPostExecute(BaseParse result) {
        // The result goes into the message's data bundle under the key "result", so receivers read
        // it with getParcelable("result").
        Message message = handler.obtainMessage();
        message.getData().putParcelable("result", result);
        handler.sendMessage(message);
    }

    private BaseParse submitInfo(String url) {

        BaseParse parse = new BaseParse();

        // The call fills parse in place with the status and the response text; its own return
        // value is not used.
        ApplicationTools.getResponseTextFromURLV2(url, parse);

        if (parse.getResultStatus() == ApplicationTools.OPERATION_SUCCESS && parse.getTxtParser() != null) {
            // The two texts are checked separately: each turns a success into OPERATION_FAILURE
            // with its own toast message, and any other text stays a success.
            if (parse.getTxtParser().equals("FALSE")) {
                parse.setResultStatus(ApplicationTools.OPERATION_FAILURE);
                parse.setResultMsg(context.getResources()
                        .getString(R.string.toast_submitfail));
            }

            if (parse.getTxtParser().equals("NOCOMMENT")) {
                parse.setResultStatus(ApplicationTools.OPERATION_FAILURE);
                parse.setResultMsg(context
                        .getResources()
                        .getString(
                                R.string.toast_process_need_comment));
            }
        }
        // 需要登陆
        else if (parse.getResultStatus() == ApplicationTools.NO_LOGIN) {
            // Login is tried with null arguments, and only on success is the same URL requested
            // again into the same parse, overwriting the first result. If login fails, the
            // NO_LOGIN status is returned as is, and a second NO_LOGIN is not retried.
            BaseParse loginParse = ApplicationTools.login(context, null, null);
            if (loginParse.getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
                ApplicationTools.getResponseTextFromURLV2(url, parse);

                if (parse.getResultStatus() == ApplicationTools.OPERATION_SUCCESS && parse.getTxtParser() != null) {
                    if (parse.getTxtParser().equals("FALSE")) {
                        parse.setResultStatus(ApplicationTools.OPERATION_FAILURE);
                        parse.setResultMsg(context.getResources()
                                .getString(R.string.toast_submitfail));
                    }

                    if (parse.getTxtParser().equals("NOCOMMENT")) {
                        parse.setResultStatus(ApplicationTools.OPERATION_FAILURE);
                        parse.setResultMsg(context
                                .getResources()
                                .getString(
                                        R.string.toast_process_need_comment));
                    }
                }
            }
        }
        // Logs the final parse at debug level just before it is returned.
        Log.d(tag, parse.toString());

        return parse;
    }

}
