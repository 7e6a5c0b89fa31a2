/*
 * Shows a secret and its comments in a pull-to-refresh list. The first row holds the secret itself
 * and later rows are comments loaded page by page. updateListView() starts SecretCommentListTask,
 * and updateHandler rebuilds or extends commentList. finishUpdate() then stops the list indicators
 * and closes the loading dialog. The refresh flag, set before each load, tells the handler whether
 * to replace or append. Writing a comment opens SecretCommentPublishActivity for a result, after
 * which the first row's count is raised and the list reloaded. Reporting runs SecretReportTask
 * with a hashed access value, and leaving returns the first row and list position to the caller.
 */
package com.brivevex.activity.secret;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.brivevex.R;
import com.brivevex.activity.user.LoginActivity;
import com.brivevex.adapter.SecretListAdapter;
import com.brivevex.asynctask.secret.SecretCommentListTask;
import com.brivevex.asynctask.secret.SecretReportTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.MD5;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.SecretInfo;
import com.brivevex.parse.BaseParse;
import com.brivevex.parse.SecretParse;
import com.brivevex.redefine.PullListView;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * 说说评论列表
 */
public class SecretCommentListActivity extends Activity {
	
	/**
	 * 发表评论的请求码
	 */
	private static final int TO_PUBLISH =0;
	private PullListView mvList;
	/**
	 * Row 0 holds the secret, kept across refreshes so a comment count updated here survives. The
	 * remaining rows are comments in the order the task returns them.
	 */
	private ArrayList<SecretInfo> commentList = new ArrayList<SecretInfo>();
	/**
	 * True means the next result replaces the comments and false means it is appended. Each list
	 * gesture and flushAll() set it just before calling updateListView().
	 */
	private boolean refresh = true;
	private Button btnSecretReport;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret_comment_list);
		mvList = (PullListView) findViewById(R.id.mv_activity_secret_comment_list_list);
		btnSecretReport = (Button)findViewById(R.id.bt_activity_secret_report);
		SecretListAdapter slAdapter = new SecretListAdapter(this, commentList,
				true);
		mvList.setAdapter(slAdapter);
		mvList.setPullLoadEnable(true);
		mvList.setXListViewListener(new PullListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				refresh = true;
				updateListView();
			}

			@Override
			public void onLoadMore() {
				refresh = false;
				updateListView();
			}

		});
		Bundle bundle = getIntent().getExtras();
		selfSecret = bundle.getParcelable("secret");
		parentPostion = bundle.getInt("parentpostion");
		findViewById(R.id.iv_activity_secret_comment_list_back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		btnSecretReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reporting needs a signed-in user; otherwise only a toast is shown.
				if(ApplicationTools.hasLogin){
					changeSecretReportType();
				}else{
					SystemTools.showToast(SecretCommentListActivity.this, R.string.toast_no_login);
				}
			}
		});
		findViewById(R.id.bt_activity_secret_comment_list_write)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(SecretCommentListActivity.this,
								SecretCommentPublishActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("secret", selfSecret);
						intent.putExtras(bundle);
						startActivityForResult(intent, TO_PUBLISH);
					}
				});

		// Loads the first page as soon as the screen opens.
		flushAll();
		secretCommentListReceiver = new SecretCommentListReceiver();
		IntentFilter filter = new IntentFilter();
		// A broadcast with this action only redraws the visible rows and reloads no data. The
		// receiver registered here is unregistered in onDestroy().
		filter.addAction("cn.xrong.secret.friend.service.userManager");
		registerReceiver(secretCommentListReceiver, filter);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A published comment sets the first row's count to one more than the count the secret
		// arrived with, for example "3" becomes "4". The whole list is then reloaded from the top.
		if(requestCode ==TO_PUBLISH &&resultCode == RESULT_OK){
			commentList.get(0).setSecCommentNum(String.valueOf(Integer.parseInt(selfSecret.getSecCommentNum())+1));
			flushAll();
			}
		
	}
	private void flushAll() {
		refresh = true;
		updateListView();
	}

	/**
	 * 接收推送的通知
	 */
	public class SecretCommentListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mvList.invalidateViews();
		}
	}

	public void finishUpdate() {
		mvList.stopRefresh();
		mvList.stopLoadMore();
		// Timestamp.toString() gives the date and time followed by fractional seconds; the first
		// 19 characters keep it to the whole second.
		mvList.setRefreshTime(new Timestamp(System.currentTimeMillis())
				.toString().substring(0, 19));
		mvList.invalidateViews();
		// After a refresh the list jumps back to the secret at the top; after a load-more the
		// scroll position is kept.
		if (refresh && commentList.size() > 0) {
			mvList.setSelection(0);
		}
		// This is the dialog created by the latest updateListView() call.
		progressDialog.cancel();
	}

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SecretParse result = msg.getData().getParcelable(
					"result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:

				SecretInfo topSecret;
				// The current first row is preferred over selfSecret, so a count already raised on
				// this screen is not lost on refresh.
				if (commentList.size() > 0) {
					topSecret = commentList.get(0);
				} else {
					topSecret = selfSecret;
				}

				// A refresh gives the secret plus the fresh first page; a load-more appends the
				// next page after the existing rows.
				if (refresh) {
					commentList.clear();
					commentList.add(topSecret);
					commentList.addAll(result.getSecretList());
				} else {
					commentList.addAll(result.getSecretList());
				}
				break;

			case ApplicationTools.NO_LOGIN:
				Intent loginIntent = new Intent(SecretCommentListActivity.this,
						LoginActivity.class);
				loginIntent.putExtra("fromInside", 1);
				startActivity(loginIntent);
				finish();
				break;
			default:
				// On failure a refresh still resets the list to just the secret, while a failed
				// load-more leaves the rows as they were.
				if (commentList.size() > 0) {
					topSecret = commentList.get(0);
				} else {
					topSecret = selfSecret;
				}
				if (refresh) {
					commentList.clear();
					commentList.add(topSecret);
				}
				ApplicationTools.handleError(result.getResultStatus(),
						result.getResultMsg(), SecretCommentListActivity.this);
				break;
			}
			// Runs for every status, including after finish() in the login case, so the indicators
			// stop and the loading dialog closes.
			finishUpdate();
		}
	};

	private SecretCommentListReceiver secretCommentListReceiver;
	private SecretInfo selfSecret;
	private Dialog progressDialog = null;
	private int parentPostion;

	@Override
	public void onBackPressed() {
		// Reuses the launching intent as the result, so the caller gets the first row and its own
		// position back under the keys it sent.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("secret", commentList.get(0)); // 返回评论总数和能量
		bundle.putInt("parentpostion", parentPostion); // 返回当前说说的position
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(secretCommentListReceiver);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * 更新listView
	 */
	private void updateListView() {
		// Paging cursor: empty for a refresh or when no rows are loaded, otherwise the secTime of
		// the last row shown.
		String time = "";
		if (!refresh) {
			if (commentList.size() > 0)
				time = commentList.get(commentList.size() - 1).getSecTime();
		}
		// A new loading dialog is made for each load and stored where finishUpdate() cancels it.
		progressDialog = SystemTools.createLoadingDialog(this);
		SecretCommentListTask secretTask = new SecretCommentListTask(
				updateHandler, this);
		secretTask.execute(String.valueOf(selfSecret.getSecId()),
				String.valueOf(time));
	}
	/**
	 * 选择举报说说类型
	 */
	private void changeSecretReportType(){
		final String[] items = getResources().getStringArray(R.array.array_secret_report_type);
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(R.string.title_select_secret_report_type)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogs,int item) {
						String secId = selfSecret.getSecId();
						// Dialog items are numbered from 0, so the first report type is sent as
						// "1".
						String type = String.valueOf(item + 1);
						// The access value is the MD5 of the stored "hasInit" preference (default
						// "0") joined with the secret id, computed for each report.
						String access = getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE).getString(
								"hasInit", "0");
						access = MD5.getMD5(access + secId);
						// Kept in the dialog field for mHandler to dismiss; it is separate from
						// progressDialog, which list loads use.
						dialog = SystemTools.createLoadingDialog(SecretCommentListActivity.this);
						SecretReportTask task = new SecretReportTask(mHandler,
								SecretCommentListActivity.this);
						task.execute(access,ApplicationTools.getUserId(SecretCommentListActivity.this),
								secId,type);
					}
				}).create();
		dlg.show();
	}
	private Dialog dialog;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			BaseParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				SystemTools.showToast(SecretCommentListActivity.this, R.string.toast_add_secret_report_success);
				// Hiding the button stops the same secret from being reported again from this
				// screen.
				btnSecretReport.setVisibility(View.GONE);
				break;
			case ApplicationTools.NO_LOGIN:
				Intent intent = new Intent(SecretCommentListActivity.this,
						LoginActivity.class);
				intent.putExtra("fromInside", 1);
				startActivity(intent);
				finish();
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(),
						result.getResultMsg(), SecretCommentListActivity.this);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
