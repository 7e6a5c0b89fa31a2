/*
 * Lets the user write a reply to the answer passed in the "answer" extra and sends it with
 * QAReplyTask. A text watcher keeps the input within LIMIT_LENGTH characters and updates the
 * on-screen counter. reply() checks the trimmed text, opens a loading dialog and starts the task,
 * whose result arrives in mHandler. On success the reply text and the caller's list position go
 * back with RESULT_OK, and any energy the server reports is added to the cached user profile.
 */
package com.brivevex.activity.qa;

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
import android.widget.EditText;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.activity.user.LoginActivity;
import com.brivevex.asynctask.qa.QAReplyTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.qa.QAAnswerReplyInfo;
import com.brivevex.parse.BaseParse;

public class QAReplyActivity extends Activity {

	private Dialog dialog;
	/**
	 * List position taken from the caller's "parentpostion" extra and returned unchanged on
	 * success, so the caller can find the row that was replied to.
	 */
	private int parentPostion;

	private EditText etContent;
	private QAAnswerReplyInfo answer;
	/**
	 * Sent as the last task argument on every reply; nothing in this class changes it.
	 */
	private String type = "2";
	private static final int LIMIT_LENGTH = 500;
	TextView tvCurrentLength;
	TextView tvLimitLength;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_reply);
		findViewById(R.id.iv_activity_qa_reply_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Intent intent = getIntent();
		answer = intent.getExtras().getParcelable("answer");
		parentPostion = intent.getExtras().getInt("parentpostion");
		tvCurrentLength = (TextView) findViewById(R.id.tv_activity_qa_reply_current_length);
		tvLimitLength = (TextView) findViewById(R.id.tv_activity_qa_reply_limit_length);
		tvCurrentLength.setText(String.valueOf(0));
		tvLimitLength.setText(String.valueOf(LIMIT_LENGTH));
		etContent = (EditText) findViewById(R.id.et_activity_qa_reply_content);
		etContent.addTextChangedListener(new TextWatcher() {
			// Last text that fit within the limit; it is put back when an edit overflows.
			String beforeText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("", start + "--" + before + "--" + count + "--");
				String currentText = s.toString();
				// The setText call below fires this watcher again with the restored text, which
				// fits, so that nested call refreshes the counter. Example: with 498 characters,
				// pasting 5 gives 503, so the 498-character text comes back and the caret moves to
				// start, where the paste began. That position lies inside the restored text.
				if (currentText.length() > LIMIT_LENGTH) {
					etContent.setText(beforeText);
					etContent.setSelection(start);
					SystemTools.showToast(QAReplyActivity.this,
							R.string.toast_problemreply_content_invalidformat);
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
		findViewById(R.id.bt_activity_qa_reply_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reply();
					}
				});
	}

	public void reply() {
		String content = etContent.getText().toString().trim();
		// The bounds apply to the trimmed text, so spaces at either end don't count toward the
		// minimum of 5.
		if (content.length() < 5 || content.length() > LIMIT_LENGTH) {
			SystemTools.showToast(QAReplyActivity.this,
					R.string.toast_problemreply_content_invalidformat);
			return;
		}
		// Kept in a field so mHandler can dismiss it when the task reports back.
		dialog = SystemTools.createLoadingDialog(this);
		QAReplyTask task = new QAReplyTask(mHandler, this);
		task.execute(answer.getProblemId(), content, answer.getReplyId(), type);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			// The task delivers its BaseParse result under "result" in the message data.
			BaseParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				Intent intent = new Intent(QAReplyActivity.this,
						QAQuestionListActivity.class);
				// Trimmed the same way as in reply(), so the caller receives the text that was
				// submitted.
				intent.putExtra("answercontent", etContent.getText().toString()
						.trim());
				intent.putExtra("parentpostion", parentPostion);
				setResult(RESULT_OK, intent);
				finish();

				// 查询是否获得能量
				try {
					// Example: an energy value of "5" on a profile holding 20 raises it to 25. "0"
					// and a missing cached profile are skipped. A missing key or a non-numeric
					// value throws and is only printed, so the successful reply still stands.
					String energy = result.getDataParser().getString("energy");
					if (!"0".equals(energy) && ApplicationTools.userProfile != null) {
						ApplicationTools.userProfile.setEnergyValue(ApplicationTools.userProfile.getEnergyValue()+Integer.parseInt(energy));
						SystemTools
								.showToast(
										QAReplyActivity.this,
										QAReplyActivity.this.getResources()
												.getString(
														R.string.toast_add_energy)
												+ energy
												+ QAReplyActivity.this
														.getResources()
														.getString(
																R.string.toast_num_energy));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// The server says the session is not logged in: open LoginActivity marked as coming
			// from inside the app, and close this screen.
			case ApplicationTools.NO_LOGIN:
				Intent loginIntent = new Intent(QAReplyActivity.this,
						LoginActivity.class);
				loginIntent.putExtra("fromInside", 1);
				startActivity(loginIntent);
				finish();
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(),
						result.getResultMsg(), QAReplyActivity.this);
				break;
			}
			super.handleMessage(msg);
		}
	};

}
