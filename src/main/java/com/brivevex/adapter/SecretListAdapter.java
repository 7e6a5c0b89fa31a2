/*
 * Binds a list of SecretInfo records to secret_item rows. Each row shows the avatar, gender,
 * emoticon text, relative post time and good, bad and comment counts, plus a seal state chosen by
 * the hand type and open times and an optional attached image. Posts with an account also get a
 * friend button and an energy level bar. Images are queued on an ImageBatchUpdateTask, which
 * cancelUpdateImage finishes and resumeUpdateImage obtains again. Good and bad taps go through
 * onClick to updateSimpleComment, whose UpdateHandler writes the returned count back into the
 * secrets list and redraws it.
 */
package com.brivevex.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.activity.ViewImageActivity;
import com.brivevex.activity.user.PersonalCenterActivity;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.asynctask.secret.SecretGoodOrBadTask;
import com.brivevex.asynctask.user.FriendTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.DBHelper;
import com.brivevex.common.SystemTools;
import com.brivevex.common.XmppConnection;
import com.brivevex.entity.SecretInfo;
import com.brivevex.entity.chat.FriendInfo;
import com.brivevex.parse.BaseParse;
import com.brivevex.redefine.emotion.EmotionUtil;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter that also listens for clicks on the good and bad areas of every row; the row position
 * travels in each area's tag. The lint suppression covers the SimpleDateFormat built without a
 * locale in getView.
 */
@SuppressLint("SimpleDateFormat")
public class SecretListAdapter extends BaseAdapter implements
		OnClickListener{
	
	private Context context;
	private LayoutInflater inflater; // 得到一个LayoutInfalter对象用来导入布局
	/**
	 * UpdateHandler writes new good and bad counts into these SecretInfo objects.
	 */
	private List<SecretInfo> secrets;
	private Boolean specialList;  //true:特殊列表（只有位置0处有评论框） false：普通列表（每个秘密下都有评论框）
	private static String tag = SecretListAdapter.class.getName();
	/**
	 * Loader for avatars and attached images; resumeUpdateImage replaces it after
	 * cancelUpdateImage has finished it.
	 */
	private  ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask.getInstance(R.drawable.head_loading, R.drawable.head_fail, true);	    
	/**
	 * Loading dialog of the latest good or bad request; UpdateHandler cancels whatever dialog this
	 * field holds when a reply arrives.
	 */
	private  Dialog progressDialog = null; 
	
	/**
	 * special is unboxed in getView, so it must not be null.
	 */
	public SecretListAdapter(Context context, List<SecretInfo> secrets ,Boolean special) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.secrets = secrets;
		this.specialList = special;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return secrets == null ? 0 : secrets.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SecretInfo secret = secrets.get(position);
		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.secret_item, null);
		ImageView imgUserPicture = (ImageView) view.findViewById(R.id.imgUserPicture);
		
		final String imgUserPictureUrl = secret.getSecPicture();
		// Avatar rule: null or the text "null" gives the default picture, an empty string gives
		// the anonymous picture, and any other value is loaded from that URL.
		if (imgUserPictureUrl != null && !imgUserPictureUrl.equals("null")) {
			if (imgUserPictureUrl.equals("")) {
				imgUserPicture.setImageResource(R.drawable.anonymous);
			} else {
				// The tag remembers the URL already queued for this ImageView, so the same image
				// is not queued twice for it.
				if (imgUserPicture.getTag() == null || !imgUserPicture.getTag().equals(imgUserPictureUrl)) {
					// 加载动画效果
					Animation hyperspaceJumpAnimation = AnimationUtils
							.loadAnimation(context, R.drawable.loading_animation);
					imgUserPicture.startAnimation(hyperspaceJumpAnimation);
					// The secret id goes along with the avatar URL; showSecretImage passes an
					// empty string instead.
					imageUpdateTask.addImageView(imgUserPictureUrl, imgUserPicture,null,secret.getSecId());
					imgUserPicture.setTag(imgUserPictureUrl);
				}
			}
		} else {
			imgUserPicture.setImageResource(R.drawable.default_user);
		}
		
		ImageView imgUserPictureSex = (ImageView) view.findViewById(R.id.imgUserPicture_sex);
		// Sex 0 is female and 1 is male; any other value leaves the icon the layout provides.
		if( secret.getSex() == 0){
			imgUserPictureSex.setImageResource(R.drawable.userinfo_icon_female);  
		}else if(secret.getSex() == 1){
			imgUserPictureSex.setImageResource(R.drawable.userinfo_icon_male);
		}
		
		final TextView secret_content = (TextView) view
				.findViewById(R.id.secret_content);
		final String secContent = secret.getSecContent();
		// Emoticon codes in the text are turned into image spans before display.
		SpannableString spannableString = EmotionUtil.getInstance(context).getExpressionString(context, secContent);
		final String isOpen = secret.getSecIsOpen();
		secret_content.setText(spannableString);
		
				
		TextView secret_nickname = (TextView) view
				.findViewById(R.id.secret_nickname);
		secret_nickname.setText(secret.getSecNickname());

		TextView secret_time = (TextView) view.findViewById(R.id.secret_time);
		
		// secTime must be in JDBC timestamp form (yyyy-mm-dd hh:mm:ss), or Timestamp.valueOf
		// throws IllegalArgumentException.
		Timestamp posted = Timestamp.valueOf(secret.getSecTime());
		Timestamp current =new Timestamp(System.currentTimeMillis() );	
		// Both values are truncated by integer division: a post 90 minutes old gives minutes 90
		// and hours 1, so it shows as 1 hour ago.
		long minutes = (current.getTime()- posted.getTime()) /1000 /60;
		long hours = (current.getTime() - posted.getTime()) /1000 /60 /60;
		// Under 5 minutes reads as just now, under 60 minutes shows minutes, under 12 hours shows
		// hours, and anything older shows the first 10 characters of secTime, its date part.
		if(minutes < 5){
			secret_time.setText("刚刚");
		}	
		else if(minutes < 60){
			
			secret_time.setText(minutes+"分钟前");			
		}
		else if(hours < 12 ){
			secret_time.setText(hours+"小时前");
		}
		else{
			secret_time.setText(secret.getSecTime().subSequence(0, 10));
		}
		
		final TextView secret_good = (TextView) view
				.findViewById(R.id.sec_good);
		final TextView secret_bad = (TextView) view.findViewById(R.id.sec_bad);
		TextView secret_comment = (TextView) view
				.findViewById(R.id.secret_comment);
		// The counts are strings, so setText gets text rather than a resource id.
		secret_good.setText(secret.getSecGood());
		secret_bad.setText(secret.getSecBad());
		secret_comment.setText(secret.getSecCommentNum());
	
		ImageView secret_image = (ImageView) view.findViewById(R.id.secret_image);
		// Hidden by default; only showSecretImage makes it visible, and only when a URL is
		// present.
		secret_image.setVisibility(View.GONE);
		LinearLayout ll_secret_bad = (LinearLayout) view.findViewById(R.id.ll_secret_bad);
		// onClick reads this position back to find the secret.
		ll_secret_bad.setTag(position);
		ll_secret_bad.setOnClickListener(this);
		LinearLayout ll_secret_good = (LinearLayout) view.findViewById(R.id.ll_secret_good);
		ll_secret_good.setTag(position);
		ll_secret_good.setOnClickListener(this);
		
		final ProgressBar pb_progress = (ProgressBar)view.findViewById(R.id.pb_progress);
        final TextView pb_tip = (TextView)view.findViewById(R.id.pb_tip);
		LinearLayout ll_secret_bottom = (LinearLayout)view.findViewById(R.id.ll_secret_bottom);
		
        // Hand types 1 to 4 are timed seals, 5 shows seal_05, 6 shows seal_06 with the image, and
        // any other value is shown with a transparent background and the image.
        if(secret.getSecHandType() >= 1 && secret.getSecHandType() <=5){
        	if(secret.getSecHandType() >= 1 && secret.getSecHandType() <=4){
        		if(secret.getSecOpenTime()!=null&&!secret.getSecOpenTime().equals("")){
        			// The current time is formatted and parsed again, which drops its milliseconds
        			// before comparing with the stored times.
        			Timestamp now = Timestamp.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    Timestamp start = Timestamp.valueOf(secret.getSecWorkTime());
                    Timestamp end = Timestamp.valueOf(secret.getSecOpenTime());
                    // day is the remaining time in days and progress the remaining share of the
                    // seal period in percent: with secWorkTime 10 days before secOpenTime and now
                    // 4 days before it, day is 4.0 and progress is 40.
                    double day = (double)(end.getTime() - now.getTime())/ (1000 * 60 * 60 * 24);
                    int progress = (int)((end.getTime() - now.getTime())*100 / (end.getTime() - start.getTime()));
                    // A negative progress means secOpenTime has passed: the seal shows as broken,
                    // or is cleared when secIsOpen is "2", and the image is revealed.
                    if(progress<0){//已经开封完毕的显示
                    	pb_progress.setVisibility(View.GONE);
                    	pb_tip.setVisibility(View.GONE);
						if (!"2".equals(isOpen)) {
	                    	secret_content.setBackgroundResource(R.drawable.seal_02_cancel);
						}else{
	                    	secret_content.setBackgroundResource(R.drawable.transparent);							
						}
                    	showSecretImage(view, secret);
                    }else{//未开封的显示
	                    pb_progress.setMax(100);
	                    pb_progress.setProgress(progress);
	                    // The tip joins the uncover-time text, the days with one decimal place and
	                    // the day suffix; the pattern "#.0" prints 0.5 as ".5".
	                    pb_tip.setText(this.context.getResources().getString(R.string.tip_uncover_time)+new DecimalFormat("#.0").format(day)+this.context.getResources().getString(R.string.tip_day));
	                    secret_content.setBackgroundResource(R.drawable.seal_02);
	                    ll_secret_bottom.setVisibility(View.GONE);//没有完全开封的秘密无法评论
                    }
                }else{
                	// Without an open time the secret stays sealed with no countdown and no
                	// comment bar.
                	secret_content.setBackgroundResource(R.drawable.seal_02);
                	pb_tip.setVisibility(View.GONE);
                	pb_progress.setVisibility(View.GONE);
                	ll_secret_bottom.setVisibility(View.GONE);//没有完全开封的秘密无法评论
                }
        	}else{
            	// Type 5 has no countdown and no comment bar, and its image is not revealed.
            	secret_content.setBackgroundResource(R.drawable.seal_05);
        		pb_progress.setVisibility(View.GONE);
        		pb_tip.setVisibility(View.GONE);
            	ll_secret_bottom.setVisibility(View.GONE);//隐藏底部评论栏
        	}
        }else{
        	if(secret.getSecHandType() == 6){
            	secret_content.setBackgroundResource(R.drawable.seal_06);
        	}else{
        		secret_content.setBackgroundResource(R.drawable.transparent);
        	}
        	pb_progress.setVisibility(View.GONE);
        	pb_tip.setVisibility(View.GONE);
    		// Type 6 and any type outside 1 to 6 reveal the attached image right away.
    		showSecretImage(view, secret);
        }
		
        final ImageView ivAddFriend = (ImageView) view.findViewById(R.id.iv_secret_item_add_friend);
        LinearLayout llUserAccount = (LinearLayout) view.findViewById(R.id.ll_secret_item_user_account);
        TextView tvUserAccount = (TextView) view.findViewById(R.id.tv_secret_item_user_account);
        RelativeLayout rlEnergy = (RelativeLayout) view.findViewById(R.id.rl_secret_item_energy);
        ProgressBar pbEnergy = (ProgressBar) view.findViewById(R.id.pb_secret_item_energy);
        TextView tvEnergy = (TextView) view.findViewById(R.id.tv_secret_item_energy);
        TextView tvCurrentLevel = (TextView) view.findViewById(R.id.tv_secret_item_energy_current_level);
        
        // An empty account hides the account, friend button and energy bar; any other value, null
        // included, takes this branch.
        if (!"".equals(secret.getUserAccount())) {
        	final String userAccount = secret.getUserAccount();
        	tvUserAccount.setText(userAccount);
        	boolean hasAdded = false;
        	
        	// Friend state is checked only while logged in with an authenticated XMPP connection
        	// and loaded group lists; otherwise the button keeps its layout look and gets the
        	// click handler.
        	if (ApplicationTools.hasLogin && XmppConnection.helpConnection() != null && 
        			XmppConnection.helpConnection().isAuthenticated() && XmppConnection.groupList.size() > 0) {
        		// The viewer's own posts hide the add button.
        		if (userAccount.equals(ApplicationTools.userProfile.getUserAccount())) {
        			ivAddFriend.setVisibility(View.GONE);
        			hasAdded = true;
        		}
        		// Group 0 holds confirmed friends and group 1 pending requests, as addFriend also
        		// treats them; a match in either marks the poster as added.
        		ArrayList<FriendInfo> friendList = XmppConnection.groupList.get(0).getFriendInfoList();
        		for (int i = 0; i < friendList.size(); i++) {
        			if (friendList.get(i).getAccount().equals(userAccount)) {
        				ivAddFriend.setImageResource(R.drawable.friend_added);
        				hasAdded = true;
        				break;
        			}
        		}
        		ArrayList<FriendInfo> unConfirmList = XmppConnection.groupList.get(1).getFriendInfoList();
        		for (int j = 0; j < unConfirmList.size(); j++) {
        			// The pending list is skipped once the poster has matched.
        			if (hasAdded) {
        				break;
        			}
        			if (unConfirmList.get(j).getAccount().equals(userAccount)) {
        				ivAddFriend.setImageResource(R.drawable.friend_added);
        				hasAdded = true;
        				break;
        			}
        		}
        	}
        	
        	// Only posters not yet matched get a click handler, so the added icon does nothing
        	// when tapped.
        	if (!hasAdded) {
		        ivAddFriend.setOnClickListener(new OnClickListener() {
		        	
		        	@Override
		        	public void onClick(View v) {
		        		// The same checks run again at tap time, since the row may have been drawn
		        		// earlier; when they fail the user gets a toast and
		        		// PersonalCenterActivity.
		        		if (!ApplicationTools.hasLogin || XmppConnection.helpConnection() == null || 
		        				!XmppConnection.helpConnection().isAuthenticated() || XmppConnection.groupList.size() <= 0) {
		        			SystemTools.showToast(context, R.string.toast_chat_conflict);
		        			Intent intent = new Intent(context, PersonalCenterActivity.class);
		        			context.startActivity(intent);
		        		} else {
		        			addFriend(userAccount);
		        		}
		        	}
		        });
        	}
        	
        	showEnergy(secret.getEnergy(), pbEnergy, tvEnergy, tvCurrentLevel);
        } else {
        	llUserAccount.setVisibility(View.GONE);
        	ivAddFriend.setVisibility(View.GONE);
        	rlEnergy.setVisibility(View.GONE);
        }
		
		// Nicknames over 8 characters drop to text size 12, in sp units.
		if(secret_nickname.getText().length() > 8){
			secret_nickname.setTextSize(12);
		}
			
		if(specialList && position != 0){
			ll_secret_bottom.setVisibility(View.GONE);  //好评差评和输入框，只有在secret item的特定位置0处有值，其他处全部设置为gone
			
		}
		view.setTag(secret.getSecId());
		return view;
	}
	
	
	
	
	/**
	 * Shows the attached image when secImage is not null, empty or "null", queues it on the loader
	 * with an empty id, and on tap opens ViewImageActivity with the URL in the "url" extra;
	 * otherwise hides the view. The tap handler is attached only in the branch that queues the
	 * load.
	 */
	private void showSecretImage(View convertView,SecretInfo secret){
		final ImageView secret_image = (ImageView)convertView.findViewById(R.id.secret_image);
	    final String imageUrl = secret.getSecImage();
        if(imageUrl!=null&&!imageUrl.equals("")&&!imageUrl.equals("null")){
            secret_image.setVisibility(View.VISIBLE);
            if (secret_image.getTag() == null || !secret_image.getTag().equals(imageUrl)) {
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.drawable.loading_animation);
				secret_image.startAnimation(hyperspaceJumpAnimation);
				imageUpdateTask.addImageView(imageUrl, secret_image,null,"");
				secret_image.setTag(imageUrl);
				secret_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ViewImageActivity.class);
						intent.putExtra("url", imageUrl);
						context.startActivity(intent);
					}
				});
         }
		}else{
            secret_image.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Checks, each ending in a toast or a silent return: not logged in, no group lists, own
	 * account, already a friend, request already pending. Then it asks for confirmation in a
	 * dialog_common dialog before sending a request for actionFriend.
	 */
	private void addFriend(final String actionFriend) {
		if (!ApplicationTools.hasLogin) {
			SystemTools.showToast(context, R.string.toast_need_logined);
			return;
		} else if (XmppConnection.groupList.size() <= 0) {
			SystemTools.showToast(context, R.string.toast_network_error);
			return;
		}
		// 判断是否在试图加自己为好友
		else if (actionFriend.equals(ApplicationTools.userProfile
				.getUserAccount())) {
			return;
		}

		ArrayList<FriendInfo> friendList = XmppConnection.groupList.get(0).getFriendInfoList();

		// 判断是否已添加为好友
		for (int i = 0; i < friendList.size(); i++) {
			if (friendList.get(i).getAccount().equals(actionFriend)) {
				SystemTools.showToast(context, R.string.toast_chat_has_added);
				return;
			}
		}
		final ArrayList<FriendInfo> unConfirmList = XmppConnection.groupList.get(1).getFriendInfoList();
		for (int i = 0; i < unConfirmList.size(); i++) {
			if (unConfirmList.get(i).getAccount().equals(actionFriend)) {
				SystemTools.showToast(context, R.string.toast_chat_pls_wait);
				return;
			}
		}

		// 添加好友;

		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		final AlertDialog dialog = builer.create();
		dialog.show();
		// After show(), the window is sized to 90% of screen width and 40% of height and given the
		// custom layout.
		dialog.getWindow().setLayout(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.9),
				(int) (context.getResources().getDisplayMetrics().heightPixels * 0.4));
		dialog.getWindow().setContentView(R.layout.dialog_common);
		((TextView) dialog.getWindow().findViewById(
				R.id.tv_dialog_common_title)).setText(R.string.tip_add_this_friend);
		((TextView) dialog.getWindow().findViewById(
				R.id.tv_dialog_common_desc))
				.setText(context.getResources()
						.getString(R.string.tip_add_friend_head)
						+ actionFriend
						+ context.getResources().getString(
								R.string.tip_apply_add_friend_end));
		dialog.getWindow().findViewById(R.id.bt_dialog_common_confirm)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Confirmed friends plus pending requests count toward FRIEND_LIMIT; at or
						// over it no request is sent.
						int totalNum = XmppConnection.groupList.get(0).getFriendInfoList().size();
						totalNum += XmppConnection.groupList.get(1).getFriendInfoList().size();
						if (totalNum >= ApplicationTools.FRIEND_LIMIT) {
							SystemTools.showToast(context, R.string.toast_friend_limit);
							return;
						}
						// The roster call runs on a worker thread and reports its outcome by
						// broadcast.
						new Thread() {
							public void run() {
								// 添加好友
								if (!XmppConnection.addUsers(
										XmppConnection.helpConnection().getRoster(), actionFriend,
										null, context.getResources()
												.getString(R.string.tip_my_friends))) {
									// A failed request sends the connection-problem broadcast.
									Intent sendIntent = new Intent(
											"cn.xrong.secret.friend.service.conn_unusual");
									context.sendBroadcast(sendIntent);
								} else {
									FriendInfo friend = new FriendInfo();
									friend.setAccount(actionFriend);
									// On success the account is put at index 0 of the list taken
									// from group 1, FriendTask runs for it, and the user-manager
									// broadcast is sent.
									unConfirmList.add(0, friend);
									FriendTask task = new FriendTask(context);
									task.execute(actionFriend);

									Intent sendIntent = new Intent(
											"cn.xrong.secret.friend.service.userManager");
									context.sendBroadcast(sendIntent);
								}
							};
						}.start();
					}
				});
		dialog.getWindow().findViewById(R.id.bt_dialog_common_cancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}
	
	
	/**
	 * Finishes the image loader; resumeUpdateImage obtains one again with the same loading and
	 * failure drawables.
	 */
	public void cancelUpdateImage(){
		imageUpdateTask.Finish();
	}
	
	public void resumeUpdateImage(){
		imageUpdateTask = ImageBatchUpdateTask.getInstance(R.drawable.head_loading, R.drawable.head_fail, true);
	}
	

	@Override
	public void onClick(View arg0) {
		// The tag is the position set in getView; good taps send 1 and bad taps send 0.
		Integer position = (Integer)arg0.getTag();
		switch (arg0.getId()) {
		case R.id.ll_secret_good:
			//好评
			updateSimpleComment(1, position);
			break;
		case R.id.ll_secret_bad:
			//差评
			updateSimpleComment(0, position);
			break;
		default:
			break;
		}
	}
	
	
	
	
	/**
	 * Sends a good (1) or bad (0) vote for the secret at position. A logged-out user is stopped
	 * when getSubmitNumStatus reports false, and any user is stopped when DBHelper reports this
	 * secret already rated today; UpdateHandler records both states only after the server
	 * succeeds.
	 */
	private void updateSimpleComment(int good_bad,Integer position){
		//非登录状态下的限制
		if(!ApplicationTools.hasLogin && !ApplicationTools.getSubmitNumStatus(this.context)){
			SystemTools.showToast(this.context, R.string.toast_day_limit);
			return;
		}
		//登录和非登录状态每个秘密每天只能评论一次的控制
		if(!DBHelper.getInstance(this.context).getCurrentDaySecretCommentStatus(this.secrets.get(position).getSecId())){
			SystemTools.showToast(this.context, R.string.toast_simplecomment_twice);
			return;
		}
	
		
		// The dialog is kept in the field so the handler can cancel it.
		this.progressDialog  = SystemTools.createLoadingDialog(this.context);
		this.progressDialog.setCancelable(true);

		// The handler is created on the click's thread, the UI thread, so handleMessage runs there
		// and may touch views.
		UpdateHandler mhandler=new UpdateHandler(position,good_bad);
		new SecretGoodOrBadTask(mhandler, this.context).execute(this.secrets.get(position).getSecId()+ "",good_bad+ "");
		
	}


	/**
	 * Carries the position and vote type of one request so the reply updates the right secret and
	 * count.
	 */
	private class UpdateHandler extends Handler {
		private int goodbad = 0;
		private int position = 0;
		

	
		public UpdateHandler(Integer position,int goodbad) { 
			this.position = position;
			this.goodbad = goodbad;

		}
		@Override
		public void handleMessage(Message msg) {
			// progressDialog is a field, so this cancels the dialog of the latest request.
			progressDialog.cancel();
			// The task's reply arrives as a parcelable BaseParse under the "result" key.
			BaseParse result = msg.getData().getParcelable("result");
			String backStr;
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				backStr="";
				// commentNum is the new count for the voted side; if reading it throws, backStr
				// stays empty.
				try {
					backStr = result.getDataParser().getString("commentNum");
				} catch (Exception e) {
					e.printStackTrace();
				}
			    // Only a numeric count is accepted: the daily flags are set, the secret's good or
			    // bad count replaced and the list redrawn. Otherwise nothing changes and no
			    // message is shown.
			    if(backStr !=null && SystemTools.isNumeric(backStr)){
			    	DBHelper.getInstance(context).setCurrentDaySecretCommentStatus(secrets.get(position).getSecId());
			    	if(!ApplicationTools.hasLogin){
			    		ApplicationTools.setSubmitNumStatus(context);
			    	}
					if(goodbad == 1){
				    	secrets.get(position).setSecGood(backStr);
				    }else{
				    	secrets.get(position).setSecBad(backStr);
				    }
				    SecretListAdapter.this.notifyDataSetChanged();
				}
			break;
			default:
		 	    // Other statuses go to the common error handler with the server message.
		 	    ApplicationTools.handleError(result.getResultStatus(),result.getResultMsg(), context);
				break;
			}
		}
	}
	
	
	/**
	 * Maps energy to one of 15 levels; the bar shows energy as a percent of the level's upper
	 * bound, not progress within the level. Lv1 to Lv5 use red, Lv6 to Lv10 yellow, and Lv11 to
	 * Lv15 green.
	 */
	private void showEnergy(int energy, ProgressBar pbEnergy, TextView tvEnergy, TextView tvCurrentLevel) {
		tvEnergy.setText(energy + "");
		if (energy < 20) {
			tvCurrentLevel.setText("Lv1");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_red));
			// Energy 10 gives Lv1 and 10*100/20 = 50.
			pbEnergy.setProgress(energy * 100 / 20);
		} else if (energy < 50) {
			tvCurrentLevel.setText("Lv2");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_red));
			// Energy 30 gives Lv2 and 30*100/50 = 60; at the level's lower bound, 20, the bar
			// shows 40.
			pbEnergy.setProgress(energy * 100 / 50);
		} else if (energy < 100) {
			tvCurrentLevel.setText("Lv3");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_red));
			pbEnergy.setProgress(energy * 100 / 100);
		} else if (energy < 250) {
			tvCurrentLevel.setText("Lv4");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_red));
			pbEnergy.setProgress(energy * 100 / 250);
		} else if (energy < 500) {
			tvCurrentLevel.setText("Lv5");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_red));
			pbEnergy.setProgress(energy * 100 / 500);
		} else if (energy < 800) {
			tvCurrentLevel.setText("Lv6");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_yellow));
			pbEnergy.setProgress(energy * 100 / 800);
		} else if (energy < 1200) {
			tvCurrentLevel.setText("Lv7");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_yellow));
			// Energy 1000 gives Lv7 and 1000*100/1200 = 83 after integer division.
			pbEnergy.setProgress(energy * 100 / 1200);
		} else if (energy < 1700) {
			tvCurrentLevel.setText("Lv8");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_yellow));
			pbEnergy.setProgress(energy * 100 / 1700);
		} else if (energy < 2300) {
			tvCurrentLevel.setText("Lv9");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_yellow));
			pbEnergy.setProgress(energy * 100 / 2300);
		}  else if (energy < 3000) {
			tvCurrentLevel.setText("Lv10");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_yellow));
			pbEnergy.setProgress(energy * 100 / 3000);
		} else if (energy < 4000) {
			tvCurrentLevel.setText("Lv11");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_green));
			pbEnergy.setProgress(energy * 100 / 4000);
		}  else if (energy < 6000) {
			tvCurrentLevel.setText("Lv12");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_green));
			pbEnergy.setProgress(energy * 100 / 6000);
		} else if (energy < 9000) {
			tvCurrentLevel.setText("Lv13");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_green));
			pbEnergy.setProgress(energy * 100 / 9000);
		} else if (energy < 15000) {
			tvCurrentLevel.setText("Lv14");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_green));
			// Energy 14999 gives Lv14 and 14999*100/15000 = 99.
			pbEnergy.setProgress(energy * 100 / 15000);
		} else {
			tvCurrentLevel.setText("Lv15");
			pbEnergy.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_vertical_green));
			// From 15000 upward the bar is simply full.
			pbEnergy.setProgress(100);
		}
	}
}
