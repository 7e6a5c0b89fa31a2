/*
 * Collects free-text feedback, limits it to 400 characters while typing, and sends it to the
 * server through SuggestionTask. Submitting trims the text, requires 10 to 400 characters, shows a
 * loading dialog and starts the task. The task replies through mHandler, which closes that dialog
 * and then either finishes with RESULT_OK or passes the error status on.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.brivevex.asynctask.user.SuggestionTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.MD5;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.BaseParse;

/**
* 类   名：SuggestionActivity
* 功能说明：意见建议
*
*/
public class SuggestionActivity extends Activity {
	private EditText etContent;
	/**
	 * The same limit caps live typing, is the upper bound checked on submit and is shown in the
	 * limit label.
	 */
	private static final int CONTENT_LIMIT_LENGTH = 400;//意见限制长度
	TextView tvContentCurrentLength;
	/**
	 * Sent to the task as its own argument and also appended to the hashed string.
	 */
	private String type = "2";//默认2
	
	/**
	 * Created in addSuggestion just before the task starts; mHandler dismisses it, so a reply must
	 * never arrive before a submit.
	 */
	private Dialog dialog;//加载
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		findViewById(R.id.iv_activity_add_suggestion_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.bt_activity_add_suggestion_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addSuggestion();
			}
		});
		tvContentCurrentLength = (TextView) findViewById(R.id.tv_activity_add_suggestion_content_current_length);
		tvContentCurrentLength.setText(String.valueOf(0));
		TextView tvContentLimitLength = (TextView) findViewById(R.id.tv_activity_add_suggestion_content_limit_length);
		tvContentLimitLength.setText(String.valueOf(CONTENT_LIMIT_LENGTH));
		etContent = (EditText) findViewById(R.id.et_activity_add_suggestion_content);
		etContent.addTextChangedListener(new TextWatcher() {
			// Last text that fit within the limit, restored whenever an edit overshoots it.
			String beforeText = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("", start+"--"+before+"--"+count+"--");
				String currentText = s.toString();
				int currentTextLength = currentText.length();
				// Typing 5 characters onto 398 gives 403, so the text reverts to the saved 398 and
				// the counter is left as it was. Restoring the text fires this watcher again, this
				// time with text inside the limit.
				if(currentTextLength > CONTENT_LIMIT_LENGTH){
					etContent.setText(beforeText);
					// The rejected edit began at start, so that position still exists in the
					// restored text.
					etContent.setSelection(start);
					SystemTools.showToast(SuggestionActivity.this, R.string.toast_suggestion_content_invalidformat);
				}else{
					tvContentCurrentLength.setText(String.valueOf(currentTextLength));
					beforeText = currentText;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * 添加意见
	 */
	public void addSuggestion(){ 
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The keyboard is hidden before validation, so it also closes when the input is rejected.
		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
		String initStr=getSharedPreferences(ApplicationTools.GLOBALSP,Context.MODE_PRIVATE).getString("hasInit", "0");
		// Hash of the stored "hasInit" value (default "0") followed by type. It is passed first in
		// the task arguments, ahead of user id, type and content.
		String md5 = MD5.getMD5(initStr+type);
		String content = etContent.getText().toString().trim();
		// Trimmed length counts, so "  short  " with 5 real characters fails even though it is 9
		// long.
		if(content.length() < 10 || content.length() > CONTENT_LIMIT_LENGTH) {
			SystemTools.showToast(SuggestionActivity.this, R.string.toast_suggestion_content_invalidformat);
			return;
		}
		
		dialog = SystemTools.createLoadingDialog(SuggestionActivity.this);
		SuggestionTask suggestionTask = new SuggestionTask(mHandler, SuggestionActivity.this);
		suggestionTask.execute(md5, ApplicationTools.getUserId(SuggestionActivity.this), type, content);
	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			dialog.dismiss();
			Bundle data = msg.getData();
			BaseParse result = data.getParcelable("result");
			// Success returns RESULT_OK to the caller and closes the screen; every other status
			// goes to ApplicationTools.handleError, and the screen stays open.
			switch(result.getResultStatus()){
			case ApplicationTools.OPERATION_SUCCESS:	
				SystemTools.showToast(SuggestionActivity.this, R.string.toast_add_suggestion_success);
				Intent intent = new Intent(SuggestionActivity.this, PersonalCenterActivity.class);
				setResult(RESULT_OK,intent);
				finish();
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), SuggestionActivity.this);
			}
			super.handleMessage(msg);
		};
	};
	
}
