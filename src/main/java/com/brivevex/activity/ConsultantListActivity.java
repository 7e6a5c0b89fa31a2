/*
 * Shows a paged consultant list inside a pull-to-refresh list. The first load and a pull-down set
 * refresh, so updateListView starts again at page 1, while a pull-up asks for the next page. Each
 * request runs in ConsultantListTask, and its parsed result comes back through updateHandler. The
 * handler updates the paging state and the consultantList that the adapter reads, then
 * finishUpdate stops the list indicators and closes the loading dialog.
 */
package com.brivevex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.brivevex.R;
import com.brivevex.activity.user.MyCardActivity;
import com.brivevex.adapter.ConsultantListAdapter;
import com.brivevex.asynctask.ConsultantListTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.ConsultantInfo;
import com.brivevex.parse.ConsultantParse;
import com.brivevex.redefine.PullListView;

import java.sql.Timestamp;
import java.util.ArrayList;

public class ConsultantListActivity extends Activity {

	private static final String tag = ConsultantListActivity.class.getName();

	private PullListView mvList;
	/**
	 * The adapter holds this same list, which is cleared and appended in place and never replaced,
	 * so invalidateViews shows the new rows.
	 */
	private ArrayList<ConsultantInfo> consultantList = new ArrayList<ConsultantInfo>();

	private Dialog progressDialog = null;
	/**
	 * currentPage is the last page loaded (0 means none yet) and lastPage is the last page the
	 * server reports; more pages are requested while currentPage < lastPage.
	 */
	private int currentPage = 0;
	private int lastPage = 1;

	/**
	 * True when the next result should replace the rows, false when it should be appended to them.
	 */
	private boolean refresh = true;

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			ConsultantParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				lastPage = result.getLastPage();
				currentPage = result.getCurrentPage();

				// A refresh replaces the rows, while a load-more keeps them and adds the new page
				// after them.
				if (refresh) {
					consultantList.clear();
				}

				consultantList.addAll(result.getConsultantList());
				break;
			default:
				break;

			}
			// handleError is called for every status, success included, and finishUpdate follows
			// on every outcome, so the indicators and dialog are closed either way.
			ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), ConsultantListActivity.this);
			Log.d(tag, result.getResultMsg());
			finishUpdate();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_consultant_list);

		// 用于监听导航条
		findViewById(R.id.iv_activity_consultant_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.bt_activity_consultant_list_mycard).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ConsultantListActivity.this, MyCardActivity.class);
				startActivity(intent);
			}
		});

		mvList = (PullListView) findViewById(R.id.mv_activity_consultant_list_list);

		// 适配
		ConsultantListAdapter adapter = new ConsultantListAdapter(this, consultantList, mvList);
		mvList.setAdapter(adapter);

		// 设置是否加载
		mvList.setPullLoadEnable(true);

		// 设置监听器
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

		// 刷新所有
		flushAll();

	}

	private void flushAll() {
		refresh = true;
		updateListView();
	}

	public void finishUpdate() {
		mvList.stopRefresh();
		mvList.stopLoadMore();
		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff; its first 19 characters drop the
		// fractional seconds.
		mvList.setRefreshTime(new Timestamp(System.currentTimeMillis()).toString().substring(0, 19));
		mvList.invalidateViews();

		// Only a refresh jumps back to the first row, so a load-more keeps the scroll position.
		if (refresh) {
			if (consultantList.size() > 0) {
				mvList.setSelection(0);
			}
		}

		progressDialog.cancel();
	}

	/**
	 * 刷新列表项
	 */
	protected void updateListView() {
		// A refresh resets paging, so the check below passes and page 1 is requested.
		if (refresh) {
			currentPage = 0;
			lastPage = 1;
		}

		// For example, with page 2 of 3 loaded, a load-more asks for page 3 (currentPage + 1 is
		// the last argument). After that currentPage equals lastPage, so further load-mores only
		// run finishUpdate to stop the indicator.
		if (currentPage < lastPage) {
			progressDialog = SystemTools.createLoadingDialog(this);
			new ConsultantListTask(updateHandler, this).execute("", "", "", "1", "", "", "", "", "", "",
					(currentPage + 1));

		} else {
			finishUpdate();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
