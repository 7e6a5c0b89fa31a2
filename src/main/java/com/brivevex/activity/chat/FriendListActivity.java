/*
 * Shows the signed-in user's header (account, nickname, photo, sex icon) above an expandable list
 * of friend groups backed directly by the shared XmppConnection.groupList. It also turns pending
 * friend requests into dialogs. onResume shows a dialog for each queued request in
 * XmppConnection.applyUsers, empties that queue, rewrites the first group's title with a friend
 * count and refreshes the adapter. The broadcast receiver registered in onCreate re-runs onResume,
 * and accepting a request sends that same broadcast, so the list and count refresh after each
 * change. The receiver is unregistered in onDestroy.
 */
package com.brivevex.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.adapter.chat.FriendListAdapter;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.asynctask.user.FriendTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.common.XmppConnection;
import com.brivevex.entity.chat.FriendInfo;
import com.brivevex.entity.chat.GroupInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;

public class FriendListActivity extends Activity {
	
	private static final String tag = FriendListActivity.class.getName();
	
	private FriendListAdapter adapter;
	private ExpandableListView elList;
	private ImageView ivNoticeNew;
	private UserManagerReceiver userManagerReceiver; 
	
	//图片解析对象
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask.getInstance(R.drawable.head_loading,
			R.drawable.head_fail, true);
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏  
        setContentView(R.layout.activity_friend_list);
        
        ivNoticeNew = (ImageView) findViewById(R.id.iv_activity_friend_list_notice_new);
        
        //设置头部内容
        ((TextView)findViewById(R.id.tv_activity_friend_list_my_account)).setText(ApplicationTools.userProfile.getUserAccount());
        ((TextView)findViewById(R.id.tv_activity_friend_list_my_nickname)).setText(ApplicationTools.userProfile.getNikeName());
        
        ImageView ivMyPhoto = ((ImageView)findViewById(R.id.iv_activity_friend_list_my_photo));
        // An empty secondary head picture means the user has no photo, so the default is shown.
        // Otherwise a cached bitmap is used if one exists, or the loading animation runs while
        // ImageBatchUpdateTask fetches the picture into the view.
        if(!(ApplicationTools.userProfile.getSecHeadPicture().equals(""))){
        	if(ApplicationTools.userBitmap != null){
				ivMyPhoto.setImageBitmap(ApplicationTools.userBitmap);
			}else{
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
						R.drawable.loading_animation);
				ivMyPhoto.startAnimation(hyperspaceJumpAnimation);
				imageUpdateTask.addImageView(
						ApplicationTools.userProfile.getSecHeadPicture(),
						ivMyPhoto, null, "");
			}
        }else{
        	ivMyPhoto.setImageResource(R.drawable.default_user);
        }
        
        ImageView ivMyPhotoSex = (ImageView) findViewById(R.id.iv_activity_friend_list_my_photo_sex);
        // "0" selects the female icon and "1" the male icon; any other value leaves the view as
        // the layout defines it.
        if(ApplicationTools.userProfile.getSex().equals("0")){
			ivMyPhotoSex.setImageResource(R.drawable.userinfo_icon_female);
		}else if(ApplicationTools.userProfile.getSex().equals("1")){
			ivMyPhotoSex.setImageResource(R.drawable.userinfo_icon_male);
		}
        
        elList = (ExpandableListView) findViewById(R.id.el_activity_friend_list_list);
        
        // The adapter holds the shared group list itself, so entries added elsewhere appear after
        // the next notifyDataSetChanged.
        adapter = new FriendListAdapter(FriendListActivity.this, XmppConnection.groupList);
        elList.setAdapter(adapter);
        // Expanding groups 0 and 1 assumes the shared list has at least two groups.
        elList.expandGroup(0);//默认分组展开
        elList.expandGroup(1);//临时分组展开
        
      //点击返回按钮
        findViewById(R.id.iv_activity_friend_list_back).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
        
        //点击查看通告
        findViewById(R.id.iv_activity_friend_list_notice).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				ivNoticeNew.setVisibility(View.GONE);
				//设置虚拟平台管理员信息
				FriendInfo manager = new FriendInfo();
				// The pseudo friend with account "system" and a localized name opens the chat
				// screen as a conversation with the platform administrator.
				manager.setAccount("system");
				manager.setNickname(getResources().getString(R.string.tip_server_manager));
				
				//跳转至聊天页面
				Intent intent = new Intent(FriendListActivity.this, FriendChatActivity.class);
				intent.putExtra("friend", manager);
				startActivity(intent);
			}
		});
        
        //注册广播接收
        userManagerReceiver = new UserManagerReceiver();
        IntentFilter filter = new IntentFilter();
		// addMeApply broadcasts this same action after accepting a request, which makes the
		// receiver refresh this screen.
		filter.addAction("cn.xrong.secret.friend.service.userManager");
		registerReceiver(userManagerReceiver, filter);
		
	}
	
	@Override
	protected void onResume() {
		//检查有无用户想要添加一好友
		for(int i=0; i<XmppConnection.applyUsers.size(); i++){
			// Each queued applicant gets its own dialog, stacked on top of the others. Clearing
			// the queue afterwards keeps a request from being shown twice.
			addMeApply(XmppConnection.applyUsers.get(i));
		}
		//清空有人加你的集合
		XmppConnection.applyUsers.clear();
		
		//设置正式好友/临时好友总人数
		try{
			// The count covers both groups. For example, 3 friends in group 0, 2 in group 1 and a
			// limit of 50 give "(5/50)" after the tip text. Any exception, such as a missing
			// group, is printed, and the title stays unchanged.
			GroupInfo tempGroup = XmppConnection.groupList.get(0);
			tempGroup.setGroupName(getResources().getString(R.string.tip_my_friends) + "("
					+ (XmppConnection.groupList.get(0).getFriendInfoList().size() + XmppConnection.groupList.get(1).getFriendInfoList().size())
					+ "/"+ ApplicationTools.FRIEND_LIMIT + ")");
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	

	private void addMeApply(final FriendInfo friend){
		AlertDialog.Builder builer = new AlertDialog.Builder(FriendListActivity.this);
		final AlertDialog dialog = builer.create();
		dialog.show();
		
		//设置窗口宽度和高度
		dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9),
				(int) (getResources().getDisplayMetrics().heightPixels * 0.4));
		
		dialog.getWindow().setContentView(R.layout.dialog_common);
		
		//设置标题
		((TextView)dialog.getWindow().findViewById(R.id.tv_dialog_common_title)).setText(R.string.tip_add_this_friend);
		//设置内容
		((TextView)dialog.getWindow().findViewById(R.id.tv_dialog_common_desc)).setText(getResources().getString(R.string.tip_apply_add_friend_head)
				+friend.getAccount()+getResources().getString(R.string.tip_apply_add_friend_end));
		//点击确定
		dialog.getWindow().findViewById(R.id.bt_dialog_common_confirm).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				
				// This uses the same combined count as the title. At or above the limit, only a
				// toast is shown and no subscription is sent.
				if((XmppConnection.groupList.get(0).getFriendInfoList().size() + XmppConnection.groupList.get(1).getFriendInfoList().size())
						>= ApplicationTools.FRIEND_LIMIT){
					SystemTools.showToast(FriendListActivity.this, R.string.toast_friend_limit);
				}else{
					//同意添加对方为好友
					new Thread() {
						public void run() {
							try {
								// Accepting sends a subscribe presence to account@SERVER_NAME.
								// This is network work, so it runs on the background thread.
								Presence subscription = new Presence(Presence.Type.subscribe);
								subscription.setTo(friend.getAccount()+"@"+XmppConnection.SERVER_NAME);
								XmppConnection.helpConnection().sendPacket(subscription);
								
								//添加好友到集合中, on the main thread, where the list is shown; the
								// lookup of the friend's profile starts after that
								final ArrayList<FriendInfo> friendList =XmppConnection.groupList.get(0).getFriendInfoList();
								// The list the adapter reads is changed on the UI thread, and the
								// profile lookup for the new friend starts there after the add.
								runOnUiThread(new Runnable() {
									public void run() {
										friendList.add(friend);
										new FriendTask(FriendListActivity.this).execute(new String[]{friend.getAccount()});
									}
								});
								
								//发送广播
								Intent intent = new Intent("cn.xrong.secret.friend.service.userManager");
								sendBroadcast(intent);
							} catch (Exception e) {
								//发送广播
								Intent intent = new Intent("cn.xrong.secret.friend.service.conn_unusual");
								sendBroadcast(intent);
							}
						};
					}.start();
				}
			}
		});
		
		//点击取消
		dialog.getWindow().findViewById(R.id.bt_dialog_common_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//拒绝陌生人信息请求
				new Thread() {
					public void run() {
						// Declining removes the account from the roster; a false result is
						// reported through the conn_unusual broadcast.
						if(!XmppConnection.removeUser(XmppConnection.helpConnection().getRoster(), friend.getAccount())){
							//发送广播
							Intent intent = new Intent("cn.xrong.secret.friend.service.conn_unusual");
							sendBroadcast(intent);
						}
					};
				}.start();
				dialog.cancel();
			}
		});
		
		//设置为false为点击其它区域，dialog不会消失
		dialog.setCancelable(false);
	}
	
	//用户管理广播接收对象
	public class UserManagerReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// sysnotice 1 shows the new-notice badge, -1 finishes the screen, and any other value
			// does neither. In every case onResume then runs to drain requests and refresh the
			// list.
			if(intent.getIntExtra("sysnotice", 0) == 1){
				ivNoticeNew.setVisibility(View.VISIBLE);
			}else if(intent.getIntExtra("sysnotice", 0) == -1){
				finish();
			}
			onResume();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering here matches the registration in onCreate.
		unregisterReceiver(userManagerReceiver);
		super.onDestroy();
	}
	
}
