/*
 * Builds the personal-center screen: one onClick dispatcher handles each menu row and the login
 * and logout buttons, and either opens another activity, shows a dialog, or starts a version
 * check. The check runs in CheckVersionTask, which is given verHandler. The handler closes the
 * loading dialog made just before the task and stores the returned VersionInfo in a field. If the
 * server's sequence number is newer, it opens showUpdataDialog, which reads that field. onResume
 * switches the logged-in and logged-out views from ApplicationTools.hasLogin, and the nickname and
 * password are kept in the preferences file named by ApplicationTools.GLOBALSP.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.asynctask.user.CheckVersionTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.DBHelper;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.user.VersionInfo;
import com.brivevex.parse.user.VersionParse;
import com.brivevex.service.FriendService;

public class PersonalCenterActivity extends Activity  implements View.OnClickListener{
	/**
	 * Loading dialog created by the update-version row just before the task starts; verHandler
	 * dismisses it, so the handler relies on that row having set it.
	 */
	Dialog progress;
	/**
	 * Filled by verHandler on a successful check and read later by showUpdataDialog and by its
	 * download button.
	 */
	VersionInfo versionInfo;
	Handler verHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progress.dismiss();
			// The task result is expected in the message bundle as a Parcelable VersionParse under
			// the key "result".
			VersionParse result = msg.getData().getParcelable("result");
			switch(result.getResultStatus())
			{
				case ApplicationTools.OPERATION_SUCCESS:
					versionInfo = result.getVersionInfo();

						try {
							// Integer comparison of the server's appSeq with the installed
							// versionCode: server 12 against installed 11 opens the update dialog,
							// while 11 or lower shows the latest-version toast. An exception from
							// the package lookup is only printed, so the user then sees neither.
							if(versionInfo.getAppSeq()>SystemTools.getPackageInfo(PersonalCenterActivity.this).versionCode)
							{
								showUpdataDialog();

							}
							else
							{
								SystemTools.showToast(PersonalCenterActivity.this, R.string.toast_latestversion);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					break;
				default:
					// Any status other than success goes to the shared error handler with the
					// server's status and message.
					ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), PersonalCenterActivity.this);
					break;
			}
			}
			
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		// The back arrow gets its own listener and just finishes, instead of going through the
		// activity's onClick.
		findViewById(R.id.iv_activity_personal_center_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {

				finish();
			}
			
		});	
		findViewById(R.id.ll_activity_personal_center_happy_index).setOnClickListener(this);
		findViewById(R.id.ll_activity_personal_center_press_event).setOnClickListener(this);
		findViewById(R.id.ll_activity_personal_center_clean_history).setOnClickListener(this);
		findViewById(R.id.ll_activity_personal_center_set_nickname).setOnClickListener(this);
		findViewById(R.id.bt_activity_personal_center_login).setOnClickListener(this);

		findViewById(R.id.ll_activity_personal_center_aboutus).setOnClickListener(this);
		findViewById(R.id.ll_activity_personal_center_profile).setOnClickListener(this);
		findViewById(R.id.ll_activity_personal_center_my_cloud_card).setOnClickListener(this);
		findViewById(R.id.ll_activity_personal_center_password).setOnClickListener(this);

		findViewById(R.id.ll_activity_personal_center_go_market).setOnClickListener(this);
		findViewById(R.id.ll_activity_personal_center_remark).setOnClickListener(this);
		findViewById(R.id.ll_activity_personal_center_suggestion).setOnClickListener(this);
		findViewById(R.id.ll_activity_personal_center_update_version).setOnClickListener(this);
		findViewById(R.id.ll_activity_personal_center_more_application).setOnClickListener(this);
		findViewById(R.id.bt_activity_personal_center_logout).setOnClickListener(this);
		// Shows the installed versionName; if the lookup throws, the text stays as the layout
		// defines it.
		TextView tvVersion = (TextView) findViewById(R.id.tv_activity_personal_center_version);
        try {
			tvVersion.setText(SystemTools.getPackageInfo(this).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// hasLogin is read on every resume, so returning from LoginActivity or logging out here
		// switches the login-only and logout-only views.
		if(ApplicationTools.hasLogin)
		{
			findViewById(R.id.bt_activity_personal_center_login).setVisibility(View.GONE);
			findViewById(R.id.ll_activity_personal_center_nologinbox).setVisibility(View.GONE);
			findViewById(R.id.bt_activity_personal_center_logout).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_activity_personal_center_loginbox).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.bt_activity_personal_center_login).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_activity_personal_center_nologinbox).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_activity_personal_center_logout).setVisibility(View.GONE);
			findViewById(R.id.ll_activity_personal_center_loginbox).setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; an id not listed here does nothing.
		switch(v.getId())
		{
		case R.id.ll_activity_personal_center_set_nickname:
			this.setNickName();
			break;
		case R.id.ll_activity_personal_center_clean_history:
			this.delLocalDBHappyIndex();
			break;
		case R.id.ll_activity_personal_center_happy_index:
			Intent intent_happy_index = new Intent();
			intent_happy_index.setClass(this, StaticActivity.class);
			// Both statistics rows open StaticActivity, told apart only by the string extra
			// "type": "1" here and "2" for the press-event row.
			intent_happy_index.putExtra("type","1");
			startActivity(intent_happy_index);
			break;
		case R.id.ll_activity_personal_center_press_event:
			Intent intent_press_event = new Intent();
			intent_press_event.setClass(this, StaticActivity.class);
			intent_press_event.putExtra("type","2");
			startActivity(intent_press_event);
			break;
		case R.id.ll_activity_personal_center_aboutus:
			Intent intent_aboutus = new Intent(this,AboutMeActivity.class);
			startActivity(intent_aboutus);
			break;
		case R.id.ll_activity_personal_center_suggestion:
			Intent intent_suggestion = new Intent(this,SuggestionActivity.class);
			startActivity(intent_suggestion);
			break;
			//用户资料
		case R.id.ll_activity_personal_center_profile:
			Intent intent_profile = new Intent(this,UserProfileActivity.class);
			startActivity(intent_profile);
			break;
		case R.id.ll_activity_personal_center_my_cloud_card:
			Intent intent_card = new Intent(this,MyCardActivity.class);
			startActivity(intent_card);
			break;
		case R.id.ll_activity_personal_center_password:
			Intent intent_password = new Intent(this,ModifyPasswordActivity.class);
			startActivity(intent_password);
			break;
		case R.id.ll_activity_personal_center_go_market:
			// Builds a market details link for this app's own package name; the new-task flag is
			// added before launching.
			Uri uri = Uri.parse("market://details?id="+this.getPackageName());  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			startActivity(intent);
			break;
		case R.id.ll_activity_personal_center_remark:
			Intent remark= new Intent();
			remark.setAction(Intent.ACTION_SEND);
			// Shares the about-us text through ACTION_SEND with a text MIME type, letting the
			// system pick the receiving app.
			remark.setType("text/*");
			remark.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.tip_aboutus));
			startActivity(remark);
			break;
		case R.id.ll_activity_personal_center_more_application:
			Intent intent_more= new Intent(this,MoreAppsActivity.class);
			startActivity(intent_more);
			break;
		case R.id.ll_activity_personal_center_update_version:
			// The loading dialog must exist before the task runs, because verHandler dismisses it
			// when the result arrives.
			progress = SystemTools.createLoadingDialog(PersonalCenterActivity.this);
			CheckVersionTask checkVersionTask = new CheckVersionTask(verHandler,PersonalCenterActivity.this);
			checkVersionTask.execute(ApplicationTools.app_secret_id);
			break;
		case R.id.bt_activity_personal_center_login://登陆
			Intent intent_login = new Intent(this,LoginActivity.class);
			// Opens login with the extra fromInside set to 1.
			intent_login.putExtra("fromInside", 1);
			startActivity(intent_login);
			break;
		case R.id.bt_activity_personal_center_logout://logout
			// Logout blanks the stored password but keeps the nickname. It stops FriendService and
			// calls onResume directly, because the activity is not paused and resumed, so the
			// views would otherwise keep their logged-in state.
			ApplicationTools.loginOut(this);  
			SharedPreferences preferences = getSharedPreferences(ApplicationTools.GLOBALSP,MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("password", "");
			editor.commit();
			SystemTools.showToast(this, R.string.toast_logout);
			Intent intent_stop = new Intent(this,FriendService.class);
			stopService(intent_stop);
			onResume();
			break;
		}
				
	}
	/**
	 * Needs versionInfo to be set already, so it is only called from verHandler after a successful
	 * check. The window is sized to 90% of the display width and 40% of its height, for example
	 * 972 by 768 on a 1080 by 1920 screen.
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this) ;
		
		final AlertDialog dialog = builer.create();
		dialog.show();
		dialog.getWindow().setLayout((int)(this.getWindowManager().getDefaultDisplay().getWidth()*0.9),(int)(this.getWindowManager().getDefaultDisplay().getHeight()*0.4));
		
		//注意此处要放在show之后 否则会报异常
		dialog.getWindow().setContentView(R.layout.dialog_version);
		
		TextView tvVersion = (TextView)dialog.getWindow().findViewById(R.id.tv_dialog_version_app_version);
		// The version text and description come straight from the server's VersionInfo.
		tvVersion.setText(versionInfo.getAppVersion());
		TextView tvDesc = (TextView)dialog.getWindow().findViewById(R.id.tv_dialog_version_app_desc);
		tvDesc.setText(versionInfo.getAppDesc());
		dialog.getWindow().findViewById(R.id.bt_dialog_version_submit).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//直接下载
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getAppURL()));
                startActivity(intent);
			}
			
		});
		dialog.getWindow().findViewById(R.id.bt_dialog_version_cancel).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
	}
	/**
	 * Asks for confirmation in a common dialog; only the confirm button deletes the locally stored
	 * happy-index data through DBHelper, and cancel just closes the dialog.
	 */
	private void delLocalDBHappyIndex()
	{
		AlertDialog.Builder builer = new AlertDialog.Builder(this) ;	
		final AlertDialog dialog = builer.create();
		dialog.show();
		dialog.getWindow().setLayout((int)(this.getWindowManager().getDefaultDisplay().getWidth()*0.9),(int)(this.getWindowManager().getDefaultDisplay().getHeight()*0.4));
		//注意此处要放在show之后 否则会报异常
		dialog.getWindow().setContentView(R.layout.dialog_common);
		
		TextView tvTitle = (TextView)dialog.getWindow().findViewById(R.id.tv_dialog_common_title);
		tvTitle.setText(R.string.title_del_data_title);
		TextView tvDesc = (TextView)dialog.getWindow().findViewById(R.id.tv_dialog_common_desc);
		tvDesc.setText(R.string.tip_del_data_desc);
		dialog.getWindow().findViewById(R.id.bt_dialog_common_confirm).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//点击确定
				DBHelper.getInstance(PersonalCenterActivity.this).delHappyIndexData();
			}
			
		});
		dialog.getWindow().findViewById(R.id.bt_dialog_common_cancel).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
	}

	//设置昵称
	private void setNickName()
	{
		
		// Read once, only to prefill the input with the saved nickname or an empty string.
		SharedPreferences sp = getSharedPreferences(ApplicationTools.GLOBALSP, MODE_PRIVATE);
		AlertDialog.Builder builer = new AlertDialog.Builder(this) ;	
		final AlertDialog dialog = builer.create();
		// The inflated view is set before show and the same layout is set again after show. The
		// EditText and buttons below are looked up from the window, so they belong to the second
		// inflation.
		View view = LayoutInflater.from(PersonalCenterActivity.this).inflate(R.layout.dialog_nickname,null);
		dialog.setView(view);	
		dialog.show();
		dialog.getWindow().setLayout((int)(this.getWindowManager().getDefaultDisplay().getWidth()*0.9),(int)(this.getWindowManager().getDefaultDisplay().getHeight()*0.4));
		//注意此处要放在show之后 否则会报异常
		dialog.getWindow().setContentView(R.layout.dialog_nickname);
		final EditText etInputNickname = (EditText)dialog.getWindow().findViewById(R.id.et_dialog_nickname_input_nickname);
		etInputNickname.setText(sp.getString("nickname", ""));
		dialog.getWindow().findViewById(R.id.bt_dialog_nickname_submit).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String nickname = etInputNickname.getText().toString().trim();
				// The input is trimmed and then rejected if it is empty, equals the hint text, is
				// longer than 6 characters, or equals one fixed reserved name. For example, "  Amy
				// " is saved as "Amy", while a 7-character name gets the invalid-format toast and
				// the dialog stays open.
				if(nickname.equals("")||nickname.equals(getResources().getString(R.string.tip_input_nickname))||nickname.length()>6||nickname.equals("心理咨询师"))
				{
					SystemTools.showToast(PersonalCenterActivity.this, R.string.toast_nikename_invalid_format);
				}
				else
				{
					//直接进行保存
					SharedPreferences lsp = getSharedPreferences(ApplicationTools.GLOBALSP, MODE_PRIVATE);
					SharedPreferences.Editor leditor = lsp.edit();
					leditor.putString("nickname", nickname);
					// commit writes synchronously, so the new nickname is on disk before the
					// logout that follows.
					leditor.commit();
					//需要重新登录一下
					ApplicationTools.loginOut(PersonalCenterActivity.this);
					dialog.dismiss();
				}
			}
			
		});
		dialog.getWindow().findViewById(R.id.bt_dialog_nickname_cancel).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
	}

}
