/*
 * Lets a user compose a text post with an optional photo, a category, a handling mode and a seal
 * time, then submits it in the background. The picker dialogs and the photo result write the
 * shared fields secretTag, secHandType, sealTime and mContent, and publishSecret reads them when
 * it builds the request. publishSecret first checks the text length, the nickname and, for users
 * who are not logged in, a daily limit. It then opens a loading dialog and starts
 * SecretPublishTask, which reports back through submitHandler. The handler closes the dialog and
 * either finishes the activity, sends the user to log in, or passes the error on.
 */
package com.brivevex.activity.secret;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.activity.AddImageActivity;
import com.brivevex.activity.user.LoginActivity;
import com.brivevex.activity.user.PersonalCenterActivity;
import com.brivevex.activity.user.UserProfileActivity;
import com.brivevex.asynctask.secret.SecretPublishTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.BaseParse;
import com.brivevex.redefine.emotion.EmotionView;

public class SecretPublishActivity extends Activity implements View.OnClickListener {

	EditText etInput;
	TextView tvCurrentLength, tvLimitLength;
	ImageView imgSecretPhoto;
	/**
	 * Caps input in the text watcher and in publishSecret; publishSecret also requires at least 6
	 * characters after trimming.
	 */
	private static final int LIMIT_LENGTH = 900;
	private View emotionView;

	private Dialog progressDialog = null;
	/**
	 * These defaults equal what choosing the first item in each picker would set: tag 1, handling
	 * 0, seal time 2.
	 */
	int secretTag = 1;
	int secHandType = 0;
	int sealTime = 2;
	/**
	 * Zero means the image view's size has not been captured yet; onActivityResult fills both
	 * values on the first photo.
	 */
	private int photoMaxWidth = 0;
	private int photoMaxHeight = 0;

	private TextView tvType, tvProcess, tvTime;
	/**
	 * Stays null until a photo is returned, and is passed to the task as its last argument either
	 * way.
	 */
	private byte[] mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret_publish);

		this.tvCurrentLength = (TextView) this
				.findViewById(R.id.tv_activity_secret_publish_current_length);
		this.tvLimitLength = (TextView) this
				.findViewById(R.id.tv_activity_secret_publish_limit_length);

		this.tvCurrentLength.setText(String.valueOf(0));
		this.tvLimitLength.setText(String.valueOf(LIMIT_LENGTH));

		this.etInput = (EditText) this
				.findViewById(R.id.et_activity_secret_publish_input);
		this.etInput.setOnClickListener(this);
		this.etInput.addTextChangedListener(new TextWatcher() {
			// Holds the last text that was within the limit, so an over-long edit can be rolled
			// back to it.
			String beforeText = "";

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String currentText = s.toString();
				// A paste that makes 905 characters restores the previous text and shows a toast.
				// The setText call fires this watcher again with the restored text, which takes
				// the else branch and refreshes the counter.
				if (currentText.length() > LIMIT_LENGTH) {
					etInput.setText(beforeText);
					etInput.setSelection(start);
					SystemTools.showToast(SecretPublishActivity.this,
							R.string.toast_secret_char_limit);
				} else {
					tvCurrentLength.setText(String.valueOf(currentText
							.length()));
					beforeText = currentText;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		this.findViewById(R.id.bt_activity_secret_publish_submit)
				.setOnClickListener(this);

		this.findViewById(R.id.img_activity_secret_publish_nav_back)
				.setOnClickListener(this);

		this.tvType = (TextView) this
				.findViewById(R.id.tv_activity_secret_publish_type);
		this.tvType.setOnClickListener(this);

		this.findViewById(R.id.iv_activity_secret_publish_type)
				.setOnClickListener(this);

		this.tvProcess = (TextView) this
				.findViewById(R.id.tv_activity_secret_publish_process);
		this.tvProcess.setOnClickListener(this);

		this.findViewById(R.id.iv_activity_secret_publish_process)
				.setOnClickListener(this);

		this.tvTime = (TextView) this
				.findViewById(R.id.tv_activity_secret_publish_time);
		this.tvTime.setOnClickListener(this);
		this.imgSecretPhoto = (ImageView) this
				.findViewById(R.id.iv_activity_secret_publish_image);
		this.imgSecretPhoto.setOnClickListener(this);
		this.findViewById(R.id.iv_activity_secret_publish_emotion)
				.setOnClickListener(this);
		// The emotion panel is bound to etInput, starts hidden and is appended to the board
		// layout; the emotion button toggles it.
		this.emotionView = new EmotionView(this, etInput).initEmotion();
		emotionView.setVisibility(View.GONE);
		LinearLayout llBoard = (LinearLayout) findViewById(R.id.ll_activity_secret_publish_board);
		llBoard.addView(emotionView);
	}

	public void onClick(View v) {
		// Only the submit and emotion cases use this to hide the soft keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.img_activity_secret_publish_nav_back:
			finish();
			break;
		case R.id.bt_activity_secret_publish_submit:
			// Closes the keyboard and the emotion panel before validation, so any toast or dialog
			// is not covered.
			imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);// 隐藏键盘
			emotionView.setVisibility(View.GONE);
			publishSecret();
			break;
		case R.id.et_activity_secret_publish_input:
			Log.d("", "et_activity_secret_publish_input");
			emotionView.setVisibility(View.GONE);
			break;
		case R.id.iv_activity_secret_publish_type:
		case R.id.tv_activity_secret_publish_type:
			final CharSequence[] items = this.getResources().getStringArray(
					R.array.array_secret_publish_type);

			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.title_select_type)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							tvType.setText(items[item]);
							// List positions map to tags, but not in order after position 4:
							// position 5 gives 7, 6 gives 9 and 7 gives 6. Any other position
							// leaves secretTag unchanged.
							switch (item) {
							case 0:
								secretTag = 1;
								break;
							case 1:
								secretTag = 2;
								break;
							case 2:
								secretTag = 3;
								break;
							case 3:
								secretTag = 4;
								break;
							case 4:
								secretTag = 5;
								break;
							case 5:
								secretTag = 7;
								break;
							case 6:
								secretTag = 9;
								break;
							case 7:
								secretTag = 6;
								break;
							}
						}
					}).create();
			dialog.show();
			break;
		case R.id.iv_activity_secret_publish_process:
		case R.id.tv_activity_secret_publish_process:
			// Users who are not logged in cannot open this picker, so secHandType stays at its
			// default of 0 for them.
			if (!ApplicationTools.hasLogin) {
				SystemTools.showToast(this, R.string.tip_nologin_noprocess);
				return;
			}
			final CharSequence[] items1 = this.getResources().getStringArray(
					R.array.array_process_type);
			AlertDialog dialog1 = new AlertDialog.Builder(this)
					.setTitle(R.string.title_select_process_type)
					.setItems(items1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							tvProcess.setText(items1[item]);
							// Only position 1 (value 3) shows the seal-time field, so the time
							// picker is reachable only in that mode. sealTime is still sent for
							// every mode.
							switch (item) {
							case 0:
								secHandType = 0;
								tvTime.setVisibility(View.GONE);
								break;
							case 1:
								secHandType = 3;
								tvTime.setVisibility(View.VISIBLE);
								break;
							case 2:
								secHandType = 5;
								tvTime.setVisibility(View.GONE);
								break;
							case 3:
								secHandType = 6;
								tvTime.setVisibility(View.GONE);
								break;
							}
						}
					}).create();
			dialog1.show();
			break;
		case R.id.tv_activity_secret_publish_time:
			final CharSequence[] items2 = this.getResources().getStringArray(
					R.array.array_seal_time);

			AlertDialog dialog2 = new AlertDialog.Builder(this)
					.setTitle(R.string.title_select_open_time)
					.setItems(items2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							tvTime.setText(items2[item]);
							// Positions 0 to 4 map to 2, 6, 12, 24 and -1.
							switch (item) {
							case 0:
								sealTime = 2;
								break;
							case 1:
								sealTime = 6;
								break;
							case 2:
								sealTime = 12;
								break;
							case 3:
								sealTime = 24;
								break;
							case 4:
								sealTime = -1;
								break;
							}
						}
					}).create();
			dialog2.show();
			break; // 表情添加
		case R.id.iv_activity_secret_publish_emotion:
			imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);// 隐藏键盘
			// Toggles the panel on each tap; the keyboard was hidden first so the two do not
			// overlap.
			if (emotionView.getVisibility() == View.GONE) {
				emotionView.setVisibility(View.VISIBLE);
			} else {
				emotionView.setVisibility(View.GONE);
			}
			break;
		// 添加图片
		case R.id.iv_activity_secret_publish_image:
			Intent intent = new Intent(this, AddImageActivity.class);
			// Request code 0; onActivityResult does not check it, and acts on any RESULT_OK.
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
        if (resultCode ==  RESULT_OK) {
        	// The picked image arrives as raw bytes under the "photo" extra and is kept for the
        	// upload.
        	mContent = data.getByteArrayExtra("photo");
			// The view's measured size is taken once, before any photo is set. It is then reused
			// as the maximum bounds, so later photos cannot grow the view past that first size.
			if(photoMaxWidth == 0){
				photoMaxWidth = imgSecretPhoto.getMeasuredWidth();
				photoMaxHeight = imgSecretPhoto.getMeasuredHeight();
			}
        	Bitmap myBitmap = SystemTools.getPicFromBytes(mContent);
			imgSecretPhoto.setAdjustViewBounds(true);
			imgSecretPhoto.setMaxWidth(photoMaxWidth);
			imgSecretPhoto.setMaxHeight(photoMaxHeight);
			imgSecretPhoto.setImageBitmap(myBitmap);
        }
    }

	/**
	 * Created on the UI thread with the no-argument constructor, so it runs on the main looper. It
	 * expects a BaseParse parcelable under "result".
	 */
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the loading dialog opened in publishSecret just before the task started.
			progressDialog.cancel();
			BaseParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				// Only guest posts count toward the daily submit limit stored by ApplicationTools.
				if (!ApplicationTools.hasLogin) {
					ApplicationTools.setSubmitNumStatus(SecretPublishActivity.this);
				}
				Intent intent = new Intent(SecretPublishActivity.this,
						SecretListActivity.class);
				// The result is set before finish so the caller receives RESULT_OK. The energy
				// toast below still shows while the activity closes.
				setResult(Activity.RESULT_OK, intent);
				finish();
				try {
					// Example: an energy value of "5" with a profile value of 10 gives 15 and a
					// toast. A value of "0" or no profile skips this, and a parse failure is only
					// printed.
					String energy = result.getDataParser().getString("energy");
					if (!"0".equals(energy) && ApplicationTools.userProfile != null) {
						ApplicationTools.userProfile.setEnergyValue(ApplicationTools.userProfile.getEnergyValue() + Integer.parseInt(energy));
						SystemTools
								.showToast(
										SecretPublishActivity.this,
										SecretPublishActivity.this
												.getResources()
												.getString(R.string.toast_add_energy)
												+ energy
												+ SecretPublishActivity.this
														.getResources()
														.getString(
																R.string.toast_num_energy));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The server reports no login: open the login screen with fromInside=1 and close this
			// one.
			case ApplicationTools.NO_LOGIN:
				//跳转到登陆界面
				Intent loginIntent = new Intent(SecretPublishActivity.this,LoginActivity.class);
				loginIntent.putExtra("fromInside", 1);
				SecretPublishActivity.this.startActivity(loginIntent);
				SecretPublishActivity.this.finish();
				break;
			default:
				// Every other status goes to the shared error handler with the server message.
				ApplicationTools.handleError(result.getResultStatus(),
						result.getResultMsg(), SecretPublishActivity.this);
				break;
			}
		}
	};

	private void publishSecret() {
		String inputStr = etInput.getText().toString();
		// The trimmed length must be between 6 and LIMIT_LENGTH. For example, "  abc  " trims to 3
		// characters and is rejected. The untrimmed text is what gets sent.
		if (inputStr.trim().length() < 6 || inputStr.trim().length() > LIMIT_LENGTH) {
			SystemTools.showToast(this, R.string.toast_secret_char_limit);
			return;
		}
		SharedPreferences sp = getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
		// The nickname from shared preferences is sent in both branches, even though logged-in
		// users are checked against their profile nickname instead.
		String nikeName = sp.getString("nickname", "");
		// Logged-in users need a profile nickname. Guests need a stored nickname and must pass the
		// daily submit check.
		if (ApplicationTools.hasLogin) {
			if (ApplicationTools.userProfile.getNikeName() == null || "".equals(ApplicationTools.userProfile.getNikeName())) {
				SystemTools.showToast(this, R.string.toast_no_nickname);
				Intent intent = new Intent(this, UserProfileActivity.class);
				startActivity(intent);
				return;
			}
		} else {
			if (nikeName.equals("")) {
				SystemTools.showToast(this, R.string.toast_no_nickname);
				Intent intent = new Intent(this, PersonalCenterActivity.class);
				startActivity(intent);
				return;
			} else if (!ApplicationTools.getSubmitNumStatus(this)) {
				SystemTools.showToast(this, R.string.toast_day_limit);
				return;
			}
		}
		// The dialog must exist before the task starts because submitHandler cancels it.
		progressDialog = SystemTools.createLoadingDialog(this);
		SecretPublishTask submitTask = new SecretPublishTask(
				submitHandler, this);
		// Arguments in order: text, nickname, tag, handling mode, seal time, then the photo bytes
		// (null if no photo was picked).
		submitTask.execute(inputStr, nikeName, String.valueOf(secretTag), String
				.valueOf(secHandType), String.valueOf(sealTime), mContent);
	}
}
