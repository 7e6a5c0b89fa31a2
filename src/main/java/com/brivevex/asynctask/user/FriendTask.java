/*
 * Fetches profile data for a set of user accounts and copies nickname, photo URL and sex onto
 * matching entries in the first two groups of the shared XmppConnection.groupList. That static
 * list is changed from the background thread. onPostExecute then ignores the result and only sends
 * a broadcast so that listeners can reload. A NO_LOGIN reply triggers one login with null
 * credentials and, if it succeeds, a single retry with the same parameters.
 */
package com.brivevex.asynctask.user;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.common.XmppConnection;
import com.brivevex.entity.chat.FriendInfo;
import com.brivevex.parse.BaseParse;
import com.brivevex.parse.FriendParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class  FriendTask extends AsyncTask<Object, Object, FriendParse>  {
	private static final String tag = FriendTask.class.getName();
	/**
	 * Only a Context is held. Unlike the Handler-based tasks, nothing receives the parse object.
	 */
	private Context context;

	public FriendTask(Context context) {
		this.context = context;
	}

	@Override
	protected FriendParse doInBackground(Object... params) {
		FriendParse result = new FriendParse();
		if (ApplicationTools.isNetworkConnected(context)) {
			result = getFriendList((String)params[0]) ;
		} else {
			result.setResultStatus(ApplicationTools.NETWORK_ERROR);
		}
		return result;
	}

	@Override
	protected void onPostExecute(FriendParse result) {

		// The broadcast is sent in every case, including offline and failed requests, so receivers
		// cannot tell from it whether any data changed.
		Intent sendIntent = new Intent(
                "cn.xrong.secret.friend.service.userManager");
        context.sendBroadcast(sendIntent);
	}
	
	/**
	 * userIds is sent unchanged as the userAccounts value; its format is up to the caller.
	 */
	private FriendParse getFriendList(String userIds) {

		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("method", "getUserListByAccounts"));
		parms.add(new BasicNameValuePair("userAccounts", userIds));
		FriendParse result = new FriendParse();
		ApplicationTools.postResponseJSONFromURLV2(
				ApplicationTools.new_user_http_url, parms, result);
		if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS && result.getDataParser() != null) {
			result.setFriendListFromJSON();

            // Groups 0 and 1 are both read, so the merge is skipped unless at least two groups
            // exist. Each returned friend is matched by account against every member of both
            // groups, so an account present in both groups is updated in both.
            if(XmppConnection.groupList.size()>1) {
                for(FriendInfo f:result.getFriendList()){
                    for(FriendInfo my:XmppConnection.groupList.get(0).getFriendInfoList()){
                        if(f.getAccount().equals(my.getAccount())){
                            my.setNickname(f.getNickname());
                            my.setPhotoUrl(f.getPhotoUrl());
                            my.setSex(f.getSex());
                        }
                    }
                    for(FriendInfo my:XmppConnection.groupList.get(1).getFriendInfoList()){
                        if(f.getAccount().equals(my.getAccount())){
                            my.setNickname(f.getNickname());
                            my.setPhotoUrl(f.getPhotoUrl());
                            my.setSex(f.getSex());
                            Log.d(tag,"f.getNickname()");
                        }
                    }
                }
            }
        }
		else if (result.getResultStatus() == ApplicationTools.NO_LOGIN) {
			BaseParse login = ApplicationTools.login(context, null, null);
			// refresh access_key
			if (login.getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
				// The retry reuses the same parms and result object. A second NO_LOGIN is not
				// retried again.
				ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, parms, result);
				if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS && result.getDataParser() != null) {
					result.setFriendListFromJSON();
                    // Same merge as the first attempt, applied to the retried reply.
                    if(XmppConnection.groupList.size()>1) {
                        for(FriendInfo f:result.getFriendList()){
                            for(FriendInfo my:XmppConnection.groupList.get(0).getFriendInfoList()){
                                if(f.getAccount().equals(my.getAccount())){
                                    my.setNickname(f.getNickname());
                                    my.setPhotoUrl(f.getPhotoUrl());
                                    my.setSex(f.getSex());
                                }
                            }
                            for(FriendInfo my:XmppConnection.groupList.get(1).getFriendInfoList()){
                                if(f.getAccount().equals(my.getAccount())){
                                    my.setNickname(f.getNickname());
                                    my.setPhotoUrl(f.getPhotoUrl());
                                    my.setSex(f.getSex());
                                }
                            }
                        }
                    }
                }
			}
		}

        // The returned parse is logged but goes nowhere else, because onPostExecute does not use
        // it.
        Log.d(tag, result.toString());
        return result;
     
	}
}
