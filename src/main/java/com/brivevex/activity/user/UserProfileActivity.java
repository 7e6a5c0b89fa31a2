/*
 * Shows and edits the signed-in user's profile, reading from and writing back to the shared
 * ApplicationTools.userProfile, and refreshes the fields on every onResume. Saving checks sex,
 * birth year and nickname in that order and builds a birth date fixed to day 01. It then runs
 * UserProfileTask, whose reply in mHandler copies the submitted values into the shared profile and
 * adds any returned energy. Tapping the photo opens HeadPhotoActivity for a result. The returned
 * bytes are uploaded on a background thread, retried once after a successful re-login on code
 * "-9999", and the outcome is posted to uploadHeadHandler. The nickName, sex and birthDate fields
 * carry the submitted values from saveUserProfile to mHandler.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.asynctask.user.UserProfileTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.BaseParse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
* 类   名：UserProfileActivity
* 功能说明：个人资料
*
*/
public class UserProfileActivity extends Activity {
	
	private TextView tvAccount;//账户
	private TextView tvEnergy;
	private EditText etNikeName;//昵称
	private EditText etYear;//年
	private Spinner spMonth;//月
	private RadioButton rbFemale;//女
	private RadioButton rbMale;//男
	String nickName = "";
	String sex = "";
	String birthDate = "";
	/**
	 * Shown placeholder and fallback drawables are passed once here and used for every image this
	 * screen loads.
	 */
	ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask.getInstance(R.drawable.head_loading, R.drawable.default_user, true);
	
	private Dialog dialog;//加载
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		tvAccount = (TextView) findViewById(R.id.tv_activity_user_profile_account);
		tvEnergy = (TextView) findViewById(R.id.tv_activity_user_profile_energy);
		etNikeName = (EditText) findViewById(R.id.et_activity_user_profile_nickname);
		etYear = (EditText) findViewById(R.id.et_activity_user_profile_birth_year);
		spMonth = (Spinner) findViewById(R.id.sp_activity_user_profile_birth_month);
		rbFemale = (RadioButton) findViewById(R.id.rb_activity_user_profile_female);
		rbMale = (RadioButton) findViewById(R.id.rb_activity_user_profile_male);
		findViewById(R.id.bt_activity_user_profile_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveUserProfile();
			}
		});
		findViewById(R.id.iv_activity_user_profile_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivUserPhoto = (ImageView) findViewById(R.id.iv_activity_user_profile_user_photo);
		findViewById(R.id.rl_activity_user_profile_user_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, HeadPhotoActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		fetchUserProfile();
	}
	
	private ImageView ivUserPhoto;//用户头像
	private byte[] mContent;//图片
	/**
	 * mContent is only replaced and uploaded on RESULT_OK, so a cancelled pick uploads nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			mContent = data.getByteArrayExtra("photo");
		}
		// A RESULT_OK reply without a "photo" extra leaves mContent null, and then nothing is
		// uploaded.
		if(resultCode == RESULT_OK && mContent != null){
			dialog = SystemTools.createLoadingDialog(UserProfileActivity.this);
			new Thread(){
				@Override
				public void run() {
					// Network upload runs off the main thread. The reply must be JSON whose "code"
					// is a string: a numeric code matches none of the string comparisons and ends
					// up as what -1.
					String response = SystemTools.uploadFile(mContent, ApplicationTools.new_upload_sec_image_url,"jpg");
					try {
						// 获取状态码
						JSONObject dataMsg = new JSONObject(response);
						// On "-9999" a re-login is tried with null arguments, and the upload is
						// repeated once only if that login succeeds. Otherwise, or if the retry
						// also returns "-9999", the result goes out as what -2.
						if("-9999".equals(dataMsg.get("code")) && ApplicationTools.login(UserProfileActivity.this, null, null).getResultStatus() == ApplicationTools.OPERATION_SUCCESS){//重新登录
							dataMsg = new JSONObject(SystemTools.uploadFile(mContent, ApplicationTools.new_upload_sec_image_url,"jpg"));
						}
						// Reply codes map to messages: "0" to 0, "-9999" to -2, anything else to
						// -1. Any exception, such as an unparsable reply or a missing "code", also
						// sends -1.
						Message msg = uploadHeadHandler.obtainMessage();
						if("0".equals(dataMsg.get("code"))){
							msg.what = 0;
							msg.sendToTarget();
							dialog.dismiss();
						}else if("-9999".equals(dataMsg.get("code"))){
							msg.what = -2;
							msg.sendToTarget();
							dialog.dismiss();
						}else{
							msg.what = -1;
							msg.sendToTarget();
							dialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						uploadHeadHandler.sendEmptyMessage(-1);
						dialog.dismiss();
					}
				}
			}.start();
		}
	}
	
	Handler uploadHeadHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The default branch sits before case 0, but switch still matches 0 exactly, so only
			// values other than 0 and -2 show the failure toast.
			switch(msg.what){
			case -2:
				Intent intent = new Intent(UserProfileActivity.this,LoginActivity.class);
				intent.putExtra("fromInside", 1);
				startActivity(intent);
				finish();
				break;
			default:
				SystemTools.showToast(UserProfileActivity.this, R.string.toast_upload_head_fail);
				break;
			case 0:
				// Decoded into the shared bitmap, so later fetchUserProfile calls show it without
				// reloading it from the server.
				ApplicationTools.userBitmap = SystemTools.getPicFromBytes(mContent);
				ivUserPhoto.setImageBitmap(ApplicationTools.userBitmap);
				break;
			}
		};
	};
	
	//显示个人资料
	private void fetchUserProfile() {
		// A cached bitmap takes priority. Otherwise a non-empty head picture address is loaded
		// with a spinning placeholder, and an empty one shows the default drawable.
		if(ApplicationTools.userBitmap != null){
			ivUserPhoto.setImageBitmap(ApplicationTools.userBitmap);
		}else{
			if(!ApplicationTools.userProfile.getSecHeadPicture().equals("")){
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.drawable.loading_animation);
				ivUserPhoto.startAnimation(hyperspaceJumpAnimation);
				imageUpdateTask.addImageView(ApplicationTools.userProfile.getSecHeadPicture(), ivUserPhoto, null, "");
			}else{
				ivUserPhoto.setBackgroundResource(R.drawable.default_user);
			}
		}
		
		tvAccount.setText(ApplicationTools.userProfile.getUserAccount());
		tvEnergy.setText(String.valueOf(ApplicationTools.userProfile.getEnergyValue()));
		etNikeName.setText(ApplicationTools.userProfile.getNikeName());

		// Only "1" and "0" are recognised; any other value leaves both radio buttons as they were.
		if (ApplicationTools.userProfile.getSex().equals("1")) {
			rbMale.setChecked(true);
		} else if (ApplicationTools.userProfile.getSex().equals("0")) {
			rbFemale.setChecked(true);
		}

		String birthDate = ApplicationTools.userProfile.getBirthDate();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateFormat.parse(birthDate));
			etYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
			// Calendar months start at 0, so "1990-03-15" gives year 1990 and spinner position 2.
			// A date that cannot be parsed leaves both fields unchanged.
			spMonth.setSelection(calendar.get(Calendar.MONTH));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void saveUserProfile() {
		if (rbMale.isChecked()) {
			sex = "1";
		} else if (rbFemale.isChecked()) {
			sex = "0";
		} else {
			SystemTools.showToast(UserProfileActivity.this, R.string.toast_no_select_sex);
			return;
		}
		String year = etYear.getText().toString().trim();
		// The year must be numeric and above 1900: "1900" is rejected and "1901" accepted.
		if(!SystemTools.isNumeric(year)  || Integer.valueOf(year) <= 1900){
			SystemTools.showToast(UserProfileActivity.this, R.string.toast_year_invalid_format);
			return;
		}
		// Month text is taken verbatim from the spinner item, so year "1990" with an item reading
		// "3" gives "1990-3-01".
		birthDate = year + "-" + spMonth.getSelectedItem().toString() + "-01";
		nickName = etNikeName.getText().toString().trim();
		// 判断昵称是否有效
		if ("".equals(nickName) || nickName.equals(getResources().getString(R.string.tip_input_nickname)) || nickName.length() >= 7 || nickName.equals("心理咨询师")) {
			SystemTools.showToast(UserProfileActivity.this, R.string.toast_nikename_invalid_format);
			return;
		}
		// The fields sex, birthDate and nickName now hold the submitted values, which mHandler
		// reads on success.
		dialog = SystemTools.createLoadingDialog(this);
		UserProfileTask userProfileTask = new UserProfileTask(mHandler, this);
		userProfileTask.execute(nickName, sex, birthDate);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			Bundle data = msg.getData();
			BaseParse result = data.getParcelable("result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				// The shared profile is updated before energy is parsed, so a bad "energy" value
				// still leaves the new profile saved and the screen closing, but with no toast.
				ApplicationTools.userProfile.setNikeName(nickName);
				ApplicationTools.userProfile.setSex(sex);
				ApplicationTools.userProfile.setBirthDate(birthDate);
				try {
					String energy = result.getDataParser().getString("energy");//energy为"0"时不加能量
					// For example, an energy value of 20 plus a returned "5" gives 25; "0" adds
					// nothing and shows the plain success toast.
					ApplicationTools.userProfile.setEnergyValue(ApplicationTools.userProfile.getEnergyValue() + Integer.parseInt(energy));
					if("0".equals(energy)){
						SystemTools.showToast(UserProfileActivity.this, R.string.toast_user_profile_updated);
					}else{
						SystemTools.showToast(UserProfileActivity.this, getResources().getString(R.string.toast_user_profile_updated)
								+ getResources().getString(R.string.toast_add_energy) + energy + getResources().getString(R.string.toast_num_energy));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
				break;
			// An expired session opens the login screen marked fromInside and closes this one
			// instead of using the generic error handler.
			case ApplicationTools.NO_LOGIN:
				//返回登录界面
				Intent intent = new Intent(UserProfileActivity.this,LoginActivity.class);
				intent.putExtra("fromInside", 1);
				startActivity(intent);
				finish();
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), UserProfileActivity.this);
			}
			super.handleMessage(msg);
		};
	};
}
