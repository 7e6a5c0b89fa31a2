/*
 * Checks the old, new and confirmation card passwords and sends the change through
 * ModifyCardPasswordTask, whose result comes back to mHandler. The loading dialog is created just
 * before the task starts and is dismissed first in the handler.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.brivevex.R;
import com.brivevex.asynctask.user.ModifyCardPasswordTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.BaseParse;

/** 
 * 
 * 修改卡密码
 * 
 */
public class ModifyCardPasswordActivity extends Activity{

	/**旧密码*/
	private EditText etOldCardPassword;
	/**新密码*/
	private EditText etNewCardPassword;
	/**确认密码*/
	private EditText etConfirmCardPassword;
	/**dialog*/
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_card_password);
		try {
			etOldCardPassword = (EditText)findViewById(R.id.et_activity_modify_card_password_old_password);
			etNewCardPassword = (EditText)findViewById(R.id.et_activity_modify_card_password_new_password);
			etConfirmCardPassword = (EditText)findViewById(R.id.et_activity_modify_card_password_confirm_password);
			findViewById(R.id.bt_activity_modify_card_password_save).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String oldCardPassword = etOldCardPassword.getText().toString().trim();
					String newCardPassword = etNewCardPassword.getText().toString().trim();
					String confirmCardPassword = etConfirmCardPassword.getText().toString().trim();
					// All three entries must pass the card-password format check before the match
					// check; either failure shows a toast and sends nothing.
					if(!SystemTools.isCardPassword(oldCardPassword) || !SystemTools.isCardPassword(newCardPassword) || !SystemTools.isCardPassword(confirmCardPassword)){
						SystemTools.showToast(ModifyCardPasswordActivity.this, R.string.toast_card_password_invalid_format);
						return;
					}else{
						if(!newCardPassword.equals(confirmCardPassword)){
							SystemTools.showToast(ModifyCardPasswordActivity.this, R.string.toast_confirm_card_password_invalid);
							return;
						}else{
							dialog = SystemTools.createLoadingDialog(ModifyCardPasswordActivity.this);
							ModifyCardPasswordTask task = new ModifyCardPasswordTask(mHandler,ModifyCardPasswordActivity.this);
							// Only the old and new values are sent; the confirmation is checked
							// only on this screen.
							task.execute(oldCardPassword,newCardPassword);
						}
					}
				}
			});
			findViewById(R.id.iv_activity_modify_card_password_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ModifyCardPasswordActivity.this.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** handleMessage */
	Handler mHandler = new Handler() {
		// dialog is set only when a task starts, so this handler expects a message from that task.
		public void handleMessage(Message msg) {
			dialog.dismiss();
			BaseParse result = msg.getData().getParcelable(
					"result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				SystemTools.showToast(ModifyCardPasswordActivity.this, R.string.toast_card_password_update_sucess);
				ModifyCardPasswordActivity.this.finish();
				break;
			// A missing session opens LoginActivity with fromInside 1, so after login that screen
			// only finishes; this screen closes as well, so the user reopens it to retry.
			case ApplicationTools.NO_LOGIN:
				Intent intent = new Intent(ModifyCardPasswordActivity.this,LoginActivity.class);
				intent.putExtra("fromInside", 1);
				startActivity(intent);
				ModifyCardPasswordActivity.this.finish();
				break;
			default:
				// 错误处理
				ApplicationTools.handleError(result.getResultStatus(),
						result.getResultMsg(), ModifyCardPasswordActivity.this);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
