/*
 * Shows a paged list of questions of the selected type in a pull-to-refresh list, using the same
 * cycle as the answer list: refresh flag, page counters, updateListView, updateHandler,
 * finishUpdate. The type is picked from a dialog. Item 0 sends showType "1", item 1 sends "2" and
 * needs login, and either choice reloads from page 1. Tapping a question opens
 * QAAnswerListActivity for a result, and the question it returns replaces that entry. A successful
 * post from QAAddQuestionActivity reloads the whole list, and a NO_LOGIN response sends the user
 * to login and closes this screen.
 */
package com.brivevex.activity.qa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.brivevex.R;
import com.brivevex.activity.user.LoginActivity;
import com.brivevex.adapter.QAQuestionListAdapter;
import com.brivevex.asynctask.qa.QAQuestionListTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.qa.QAQuestionInfo;
import com.brivevex.parse.qa.QAQuestionParse;
import com.brivevex.redefine.PullListView;

import java.sql.Timestamp;
import java.util.ArrayList;

public class QAQuestionListActivity extends Activity {

	private static final String tag = QAQuestionListActivity.class.getName();
	
	/**
	 * Type value sent with each page request; changed only in changeConsultationType.
	 */
	private String showType = "1";
	
	private PullListView mvList;	
	/**
	 * True makes the next response replace questionList; false appends it.
	 */
	private boolean refresh = true;
	/**
	 * Request codes that let onActivityResult tell the answer screen's result from the question
	 * editor's.
	 */
	private int TO_ANSWER_LIST = 0;
	private int TO_PUBLISH_QUESTION = 1;
	/**
	 * 0 and 1 make the first request ask for page 1; both are then taken from each successful
	 * response.
	 */
	private int currentPage = 0;
	private int lastPage = 1;
	private TextView txtSubTitle;
	
	/**
	 * Passed to the adapter and changed in place; every change is followed by invalidateViews.
	 */
	private ArrayList<QAQuestionInfo> questionList = new ArrayList<QAQuestionInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_question_list);
		
		mvList = (PullListView) findViewById(R.id.mv_activity_qa_question_list_list);
		
		QAQuestionListAdapter slAdapter = new QAQuestionListAdapter(this, questionList);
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
		
		mvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(QAQuestionListActivity.this, QAAnswerListActivity.class);
		        Bundle bundle = new Bundle();
		        // List positions are one ahead of questionList indexes, so position 1 opens index
		        // 0. That index is sent as parentpostion and comes back to onActivityResult.
		        bundle.putParcelable("question", questionList.get(position - 1));	
		        bundle.putInt("parentpostion", position - 1);
		        intent.putExtras(bundle);    
		        startActivityForResult(intent, TO_ANSWER_LIST);
			}
		});
		
		findViewById(R.id.iv_activity_qa_question_list_write).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Only the local login flag is checked here; a server NO_LOGIN on submit is
				// handled in QAAddQuestionActivity.
				if (ApplicationTools.hasLogin) {
					Intent intent = new Intent(QAQuestionListActivity.this, QAAddQuestionActivity.class);
					startActivityForResult(intent, TO_PUBLISH_QUESTION);
				} else {
					SystemTools.showToast(QAQuestionListActivity.this, R.string.toast_need_logined);
				}
			}
		});
		
		findViewById(R.id.iv_activity_qa_question_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.iv_activity_qa_question_list_type_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeConsultationType();
			}
		});
		
		txtSubTitle = (TextView) findViewById(R.id.tv_activity_qa_question_list_subtitle);
		findViewById(R.id.tv_activity_qa_question_list_subtitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeConsultationType();
			}
		});
		
		flushAll();
	}
	
	private void flushAll() {
		refresh = true;
		updateListView();
	}
	
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reads the QAQuestionParse that QAQuestionListTask placed under "result".
			QAQuestionParse result = msg.getData().getParcelable("result");
			
			switch (result.getResultStatus()) {
				case ApplicationTools.OPERATION_SUCCESS:
					if (result.getQAQuestionList() != null) {
						lastPage = result.getLastPage();
						currentPage = result.getCurrentPage();
						
						if (refresh) {
							questionList.clear();
						}
						
						questionList.addAll(result.getQAQuestionList());						
						mvList.invalidateViews();
						// Scrolls to the top after every successful page, load-more included.
						mvList.setSelection(0);
					}
					
					break;

				case ApplicationTools.NO_LOGIN:
					// Starts login with fromInside=1, then closes this list.
					Intent loginIntent = new Intent(QAQuestionListActivity.this, LoginActivity.class);
					loginIntent.putExtra("fromInside", 1);
					startActivity(loginIntent);
					finish();
					
					break;					
					
				default:
					ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), QAQuestionListActivity.this);
					Log.d(tag, result.getResultMsg());
					break;
			}
			
			// Runs for every status, so the list indicators and the dialog always stop.
			finishUpdate();
		}
	};
	
	public void finishUpdate() {
		mvList.stopRefresh();
		mvList.stopLoadMore();
		// The first 19 characters of Timestamp.toString are yyyy-mm-dd hh:mm:ss, without
		// fractional seconds.
		mvList.setRefreshTime(new Timestamp(System.currentTimeMillis()).toString().substring(0, 19));
		mvList.invalidateViews();
		
		if (refresh && questionList.size() > 0) {
			mvList.setSelection(0);
		}
		
		// When updateListView had no page left to load, this cancels the previous request's dialog
		// again.
		progressDialog.cancel();
	}
	
	private void changeConsultationType() {
		// Dialog indexes follow the order of array_question_type; only indexes 0 and 1 do
		// anything.
		final CharSequence[] items = getResources().getStringArray(R.array.array_question_type);
		
		final AlertDialog dlg = new AlertDialog.Builder(QAQuestionListActivity.this)
		.setTitle(R.string.title_select_type)
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Picking the login-only type without login keeps the current type and subtitle
				// and only shows a toast.
				if (item == 1) {
					if (ApplicationTools.hasLogin) {
						txtSubTitle.setText(items[item]);
						showType = "2";
						flushAll();
					} else {
						SystemTools.showToast(QAQuestionListActivity.this, R.string.toast_need_logined);
					}
				} else if (item == 0) {
					txtSubTitle.setText(items[item]);
					showType = "1";
					flushAll();
				}
			}
		}).create();
		
		dlg.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == TO_ANSWER_LIST && resultCode == RESULT_OK) {  
			// parentpostion is the index sent from the item click; the returned question carries
			// the updated read and reply counts.
			QAQuestionInfo question = data.getExtras().getParcelable("question");
			int parentPostion = data.getExtras().getInt("parentpostion");					
			
			if (questionList.size() != 0) {
				// Removing and then adding at the same index replaces the entry and leaves every
				// other row where it was.
				questionList.remove(parentPostion);
				questionList.add(parentPostion, question);				
			}
			
			mvList.invalidateViews();
		} else if (requestCode == TO_PUBLISH_QUESTION && resultCode == RESULT_OK) {
			flushAll();
		}
     }
		
	private Dialog progressDialog = null;
	private void updateListView() {
		// A refresh always makes a request. Load-more makes one only while currentPage is below
		// lastPage; for example, page 3 of 3 just calls finishUpdate.
		if (refresh) {
			currentPage = 0;
			lastPage = 1;
		}
		
		if (currentPage < lastPage) {			
			progressDialog = SystemTools.createLoadingDialog(this);
			new QAQuestionListTask(updateHandler, this).execute(showType, String.valueOf(currentPage + 1));			
		}else {
			finishUpdate();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Forwards resume and pause to StatService so the statistics service records time spent on
		// this screen.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();

		StatService.onPause(this);
	}
}
