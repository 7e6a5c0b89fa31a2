/*
 * Lets the user write a question with a title and a body and submit it. Two TextWatchers cap each
 * field's length while typing and keep the visible character counters in step. Submit runs
 * addProblem, which hides the keyboard, checks the trimmed lengths, shows a loading dialog and
 * starts QAAddQuestionTask with mHandler. mHandler dismisses that dialog first, so dialog must be
 * set before the task starts. It then returns RESULT_OK to the caller, sends the user to login, or
 * passes the error to ApplicationTools.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.activity.user.LoginActivity;
import com.brivevex.asynctask.qa.QAAddQuestionTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.BaseParse;

import org.json.JSONObject;

public class QAAddQuestionActivity extends Activity {

	/**
	 * Loading dialog created in addProblem just before the task starts; mHandler dismisses it when
	 * the task's result arrives.
	 */
	private Dialog dialog;
	
	private EditText etTitle;
	private EditText etContent;
	
	/**
	 * Hard maximums, checked both while typing and at submit; the minimums of 4 and 50 exist only
	 * in addProblem.
	 */
	private static final int TITLE_LIMIT_LENGTH = 30;
	private static final int CONTENT_LIMIT_LENGTH = 500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_add_problem);

		findViewById(R.id.iv_activity_add_problem_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.bt_activity_add_question_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addProblem();								
			}
		});	
		
		tvTitleCurrentLength = (TextView) findViewById(R.id.tv_activity_add_problem_title_current_length);
		tvTitleLimitLength = (TextView) findViewById(R.id.tv_activity_add_problem_title_limit_length);
		tvTitleCurrentLength.setText(String.valueOf(0));
		tvTitleLimitLength.setText(String.valueOf(TITLE_LIMIT_LENGTH));
		
		etTitle = (EditText) findViewById(R.id.et_activity_add_problem_title);
		// An edit that would push the title past TITLE_LIMIT_LENGTH is undone whole rather than
		// cut down to fit.
		etTitle.addTextChangedListener(new TextWatcher() {
			// Last accepted text, restored when an edit overflows; it starts empty, matching the
			// counter's initial 0.
			String beforeText = "";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("", start +"--"+before+"--"+count+"--");
				
				String currentText = s.toString();
				// Example: pasting 5 characters at offset 10 into a 28-character title gives 33,
				// so the whole paste is dropped and the cursor goes back to 10. start never
				// exceeds beforeText's length, because the text before start is unchanged. setText
				// calls this method again with the old text, which takes the else branch.
				if (currentText.length() > TITLE_LIMIT_LENGTH) {
					etTitle.setText(beforeText);
					etTitle.setSelection(start);

					SystemTools.showToast(QAAddQuestionActivity.this, R.string.toast_problem_title_invalidformat);
				} else {
					// The counter shows the untrimmed length, so it can read higher than the
					// length addProblem checks.
					tvTitleCurrentLength.setText(String.valueOf(currentText.length()));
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
		
		tvContentCurrentLength = (TextView) findViewById(R.id.tv_activity_add_problem_content_current_length);
		tvContentLimitLength = (TextView) findViewById(R.id.tv_activity_add_problem_content_limit_length);
		tvContentCurrentLength.setText(String.valueOf(0));
		tvContentLimitLength.setText(String.valueOf(CONTENT_LIMIT_LENGTH));
		
		etContent = (EditText) findViewById(R.id.et_activity_add_problem_content);
		// Same undo-on-overflow rule as the title, using CONTENT_LIMIT_LENGTH.
		etContent.addTextChangedListener(new TextWatcher() {
			String beforeText = "";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("", start +"--"+before+"--"+count+"--");
				
				String currentText = s.toString();
				if (currentText.length() > CONTENT_LIMIT_LENGTH) {
					etContent.setText(beforeText);
					etContent.setSelection(start);

					SystemTools.showToast(QAAddQuestionActivity.this, R.string.toast_problem_content_invalidformat);
				} else {
					tvContentCurrentLength.setText(String.valueOf(currentText.length()));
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
	}
	
	/**
	 * Reads the task's BaseParse from the "result" key of the message data and runs on the thread
	 * that built the activity, so it can touch views and finish.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			
			BaseParse result = msg.getData().getParcelable("result");
			
			switch (result.getResultStatus()) {
				// Status 1 means success. RESULT_OK makes the question list reload from page 1.
				// Any energy reward is credited after finish() is called.
				case ApplicationTools.OPERATION_SUCCESS:
					Intent intent = new Intent(QAAddQuestionActivity.this, QAQuestionListActivity.class);
					setResult(RESULT_OK, intent);					
					finish();
					
					// Any failure reading or parsing "energy" is only logged, because the question
					// has already been accepted and the screen closed.
					try {
						JSONObject bundle = result.getDataParser();
						String energy = bundle.getString("energy");

						// A reward of "0", or no cached profile, leaves the stored energy
						// unchanged and shows no toast. Example: energy "5" on a profile holding
						// 20 makes it 25.
						if (!"0".equals(energy) && ApplicationTools.userProfile != null) {
							ApplicationTools.userProfile.setEnergyValue(ApplicationTools.userProfile.getEnergyValue() + Integer.parseInt(energy));
							SystemTools.showToast(QAAddQuestionActivity.this, 
									getResources().getString(R.string.toast_add_energy)+
									energy+
									getResources().getString(R.string.toast_num_energy));
						}							
					} catch (Exception e) {
						e.printStackTrace();
					}		
					
					break;

				case ApplicationTools.NO_LOGIN:
					// Starts login with fromInside=1 and closes this screen, so the text typed
					// here is discarded.
					Intent loginIntent = new Intent(QAAddQuestionActivity.this, LoginActivity.class);
					loginIntent.putExtra("fromInside", 1);
					startActivity(loginIntent);
					finish();								
					break;

				default:
					// For any other status the screen stays open with its text, so the user can
					// submit again.
					ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), QAAddQuestionActivity.this);
					break;
			}
			
	        super.handleMessage(msg);
		}
	};
	
	/**
	 * A failed check shows a toast and returns before any dialog or task exists, so mHandler only
	 * runs after a real submission.
	 */
	public void addProblem() {		
		// 隐藏系统键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);           
		imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
		
		// 检查输入内容
		String title = etTitle.getText().toString().trim();
		// The trimmed title must be 4 to 30 characters; for example "  abc  " trims to 3 and is
		// rejected.
		if (title.length() < 4 || title.length() > TITLE_LIMIT_LENGTH) {
			SystemTools.showToast(QAAddQuestionActivity.this, R.string.toast_problem_title_invalidformat);
			return;
		}
		
		String content = etContent.getText().toString().trim();
		// The trimmed body must be 50 to 500 characters.
		if (content.length() < 50 || content.length() > CONTENT_LIMIT_LENGTH) {
			SystemTools.showToast(QAAddQuestionActivity.this, R.string.toast_problem_content_invalidformat);
			return;
		}
		
		// 提交到服务器端
		dialog = SystemTools.createLoadingDialog(this);
		// The task gets the trimmed title and content, in that order.
		new QAAddQuestionTask(mHandler, this).execute(title, content);
	}
	
	/**
	 * Counter views, bound in onCreate before the watchers that write to them are attached.
	 */
	TextView tvTitleCurrentLength;
	TextView tvTitleLimitLength;
	TextView tvContentCurrentLength;
	TextView tvContentLimitLength;
	

}
