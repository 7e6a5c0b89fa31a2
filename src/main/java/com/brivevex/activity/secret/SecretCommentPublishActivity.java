/*
 * Collects a comment on the secret passed in the "secret" extra and sends it with
 * SecretCommentPublishTask. A text watcher keeps the input within LIMIT_LENGTH characters and
 * drives the length counter. An emotion panel under the input is toggled by its button and hidden
 * when the input is tapped. publishComment() checks length and nickname first. For users who are
 * not logged in it also checks a per-day record kept through DBHelper and a submit limit from
 * ApplicationTools before starting the task. submitHandler records the comment locally for such
 * users, returns RESULT_OK so the list reloads, and credits any reported energy to the cached
 * profile.
 */
package com.brivevex.activity.secret;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.activity.user.LoginActivity;
import com.brivevex.activity.user.PersonalCenterActivity;
import com.brivevex.activity.user.UserProfileActivity;
import com.brivevex.asynctask.secret.SecretCommentPublishTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.DBHelper;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.SecretInfo;
import com.brivevex.parse.BaseParse;
import com.brivevex.redefine.emotion.EmotionView;

public class SecretCommentPublishActivity extends Activity {
	EditText etInput;
	String secretId;
	SecretInfo selfSecret;
	private View emotionView;

	private static final int LIMIT_LENGTH = 300;
	TextView tvCurrentLength;
	TextView tvLimitLength;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret_comment_publish);
		selfSecret = getIntent().getExtras().getParcelable("secret");
		// Used both as the task argument and as the key of the local per-day comment record.
		secretId = selfSecret.getSecId();
		findViewById(R.id.iv_activity_secret_comment_publish_back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.bt_activity_secret_comment_publish_submit)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						publishComment();
					}
				});
		tvCurrentLength = (TextView) findViewById(R.id.tv_activity_secret_comment_publish_current_length);
		tvLimitLength = (TextView) findViewById(R.id.tv_activity_secret_comment_publish_limit_length);
		tvCurrentLength.setText(String.valueOf(0));
		tvLimitLength.setText(String.valueOf(LIMIT_LENGTH));
		etInput = (EditText) findViewById(R.id.et_activity_secret_comment_publish_input);
		etInput.addTextChangedListener(new TextWatcher() {
			// Last text within the limit, put back when an edit would exceed it.
			String beforeText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Log.d("", start + "--" + before + "--" + count + "--");
				String currentText = s.toString();
				// The nested onTextChanged fired by setText sees the restored text and updates the
				// counter. Example: 299 characters plus a 3-character paste gives 302, so the
				// 299-character text returns and the caret goes back to where the paste started.
				if (currentText.length() > LIMIT_LENGTH) {
					etInput.setText(beforeText);
					etInput.setSelection(start);
					SystemTools.showToast(SecretCommentPublishActivity.this,
							R.string.toast_comment_invalid_format);
				} else {
					tvCurrentLength.setText(String.valueOf(currentText
							.length()));
					beforeText = currentText;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the input to type closes the emotion panel.
				emotionView.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.iv_activity_secret_comment_publish_emotion)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The keyboard is hidden before the panel is toggled, so the two do not
						// share the screen.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etInput.getWindowToken(),
								0);
						if (emotionView.getVisibility() == View.GONE) {
							emotionView.setVisibility(View.VISIBLE);
						} else {
							emotionView.setVisibility(View.GONE);
						}
					}
				});
		// emotionView is assigned only here, after the listeners that use it. No click reaches
		// them before onCreate returns, so they see the assigned view.
		emotionView = new EmotionView(this, etInput).initEmotion();
		emotionView.setVisibility(View.GONE);
		LinearLayout llBoard = (LinearLayout) findViewById(R.id.ll_activity_secret_comment_publish_board);
		llBoard.addView(emotionView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 发评论
	 */
	public void publishComment() {
		String inputStr = etInput.getText().toString().trim();
		// The trimmed length must be between 4 and 300.
		if (inputStr.trim().length() < 4 || inputStr.trim().length() > LIMIT_LENGTH) {
			SystemTools.showToast(this, R.string.toast_comment_invalid_format);
			return;
		}
		// Nickname saved in preferences. It is sent with the comment whether or not the user is
		// logged in, but checked here only when not logged in.
		String nikeName = getSharedPreferences(ApplicationTools.GLOBALSP, MODE_PRIVATE).getString(
				"nickname", "");
		if (ApplicationTools.hasLogin) {
			// A logged-in user without a profile nickname is sent to UserProfileActivity to set
			// one, and nothing is submitted.
			if (ApplicationTools.userProfile.getNikeName() == null
					|| "".equals(ApplicationTools.userProfile.getNikeName())) {
				SystemTools.showToast(this, R.string.toast_no_nickname);
				Intent intent = new Intent(this, UserProfileActivity.class);
				startActivity(intent);
				return;
			}
		} else {
			if ("".equals(nikeName)) {
				SystemTools.showToast(this, R.string.toast_no_nickname);
				Intent intent = new Intent(this, PersonalCenterActivity.class);
				startActivity(intent);
				return;
			} else {
				// 当前未登陆情况，需要判断是否存在本地
				boolean status = DBHelper.getInstance(
						SecretCommentPublishActivity.this)
						.getCurrentDaySecretCommentStatus(secretId);
				// status tells whether a comment on this secret was already recorded today. If
				// none was recorded, the method stops in both branches: the day-limit toast when
				// getSubmitNumStatus is false, the unregistered-comment toast otherwise. Only a
				// user with a record for today continues, and then only while getSubmitNumStatus
				// is true.
				if (!status) {
					boolean limitStatus = ApplicationTools
							.getSubmitNumStatus(this);
					if (!limitStatus) {
						SystemTools.showToast(this,
								R.string.toast_day_limit);
						return;
					} else {
						SystemTools.showToast(this,
								R.string.toast_unreg_comment_limit);
						return;
					}
				} else {
					boolean limitStatus = ApplicationTools
							.getSubmitNumStatus(this);
					if (!limitStatus) {
						SystemTools.showToast(this,
								R.string.toast_day_limit);
						return;
					}
				}
			}
		}

		// Kept in a field so submitHandler can cancel it once the task answers.
		progressDialog = SystemTools.createLoadingDialog(this);
		SecretCommentPublishTask commentTask = new SecretCommentPublishTask(
				submitHandler, this);
		commentTask.execute(String.valueOf(secretId), inputStr, nikeName);
	}

	private Dialog progressDialog = null;

	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.cancel();
			BaseParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				// Only users who are not logged in get the local record for this secret and an
				// updated submit count. These are what publishComment() reads on the next attempt.
				if(!ApplicationTools.hasLogin){
					DBHelper.getInstance(SecretCommentPublishActivity.this).setCurrentDaySecretCommentStatus(secretId);
					ApplicationTools.setSubmitNumStatus(SecretCommentPublishActivity.this);
				}
				Intent intent = new Intent(SecretCommentPublishActivity.this,
						SecretCommentListActivity.class);
				// RESULT_OK makes SecretCommentListActivity raise its comment count and reload the
				// list.
				setResult(RESULT_OK, intent);
				finish();
				// 查询是否获得能量
				try {
					// Example: an energy value of "3" on a profile holding 10 gives 13. A missing
					// key or a non-numeric value is caught and only printed, so the comment still
					// counts as published.
					String energy = result.getDataParser().getString("energy");
					if (!"0".equals(energy) &&ApplicationTools.userProfile != null) {
						ApplicationTools.userProfile.setEnergyValue(ApplicationTools.userProfile.getEnergyValue()+Integer.parseInt(energy));
						SystemTools
								.showToast(
										SecretCommentPublishActivity.this,
										SecretCommentPublishActivity.this
												.getResources()
												.getString(
														R.string.toast_add_energy)
												+ energy
												+ SecretCommentPublishActivity.this
														.getResources()
														.getString(
																R.string.toast_num_energy));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case ApplicationTools.NO_LOGIN:
				Intent loginIntent = new Intent(SecretCommentPublishActivity.this,
						LoginActivity.class);
				loginIntent.putExtra("fromInside", 1);
				startActivity(loginIntent);
				finish();
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(),
						result.getResultMsg(), SecretCommentPublishActivity.this);
				break;
			}
		}
	};

}
