/*
 * Shows the answers to one question, which is passed in with its position in the caller's list, in
 * a pull-to-refresh list that loads one page at a time. Refresh and load-more both set the refresh
 * flag and call updateListView, which asks QAAnswerListTask for page currentPage + 1.
 * updateHandler then replaces or extends answerList, and finishUpdate stops the list indicators
 * and cancels the loading dialog. Replies posted from here are added locally and counted. On back,
 * the question goes back with its read count up by one and its reply count up by the number of
 * posted replies.
 */
package com.brivevex.activity.qa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.brivevex.R;
import com.brivevex.activity.ConsultantListActivity;
import com.brivevex.adapter.QAAnswerListAdapter;
import com.brivevex.asynctask.qa.QAAnswerListTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.qa.QAAnswerReplyInfo;
import com.brivevex.entity.qa.QAQuestionInfo;
import com.brivevex.parse.qa.QAAnswerReplyParse;
import com.brivevex.redefine.PullListView;

import java.sql.Timestamp;
import java.util.ArrayList;

public class QAAnswerListActivity extends Activity {

	private static final String tag = QAAnswerListActivity.class.getName();
    
	/**
	 * Request code whose RESULT_OK onActivityResult treats as a newly posted reply.
	 */
	private static final int TO_PUBLISH_COMMENT = 0;
	
	private PullListView mvList;
	/**
	 * True makes the next response replace answerList starting from page 1; false appends it.
	 */
	private boolean refresh = true;
	/**
	 * Paging state, overwritten by each successful response; 0 and 1 make the first request ask
	 * for page 1.
	 */
	private int currentPage = 0;
	private int lastPage = 1;
	private QAQuestionInfo question;
	/**
	 * Index of this question in the caller's list, sent back unchanged in onBackPressed.
	 */
	private int parentPostion;
	
	/**
	 * Passed to the adapter in onCreate and changed in place; each change is followed by
	 * invalidateViews.
	 */
	private ArrayList<QAAnswerReplyInfo> answerList = new ArrayList<QAAnswerReplyInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_answer_list);

		findViewById(R.id.iv_activity_qa_answer_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		findViewById(R.id.bt_activity_qa_answer_list_cloud).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(QAAnswerListActivity.this, ConsultantListActivity.class);
				startActivity(intent);
			}
		});
		
		// question must be present, because every page request and onBackPressed read it.
		question = getIntent().getExtras().getParcelable("question");
		parentPostion = getIntent().getExtras().getInt("parentpostion");
		
		mvList = (PullListView) findViewById(R.id.mv_activity_qa_answer_list_list);
				
		QAAnswerListAdapter slAdapter = new QAAnswerListAdapter(this, answerList, question);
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
		
		flushAll();
	}
	
	private void flushAll() {
		refresh = true;
		updateListView();
	}
	
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A non-success status is reported and the list left as it was; in every case
			// finishUpdate ends the loading state.
			QAAnswerReplyParse result = msg.getData().getParcelable("result");
			
			switch (result.getResultStatus()) {
				case ApplicationTools.OPERATION_SUCCESS:
					// A success with no reply list leaves both the paging state and the contents
					// unchanged.
					if (result.getReplyList() != null) {
						lastPage = result.getLastPage();
						currentPage = result.getCurrentPage();
						
						if (refresh) {
							answerList.clear();
						}
						
						answerList.addAll(result.getReplyList());						
						mvList.invalidateViews();
						if (refresh) {
							mvList.setSelection(0);
						}
					}
					
					break;

				default:
					ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), QAAnswerListActivity.this);
					Log.d(tag, result.getResultMsg());
					break;
			}
			
			finishUpdate();
		}
	};
	
	/**
	 * Number of replies posted from this screen since it opened, added to the question's reply
	 * count on back.
	 */
	private int hasNewReply = 0;
	
	public void finishUpdate() {
		mvList.stopRefresh();
		mvList.stopLoadMore();

		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff; the first 19 characters drop the
		// fractional seconds.
		mvList.setRefreshTime(new Timestamp(System.currentTimeMillis()).toString().substring(0, 19));
		mvList.invalidateViews();
		
		if (refresh && answerList.size() > 0) {
			mvList.setSelection(0);
		}
		
		// Also reached when no page is left to load; it then cancels the dialog from the previous
		// request.
		progressDialog.cancel();
	}
	
    @Override  
    public void onBackPressed() {
    	// Example: 2 replies posted on a question with 7 replies and 40 reads send back 9 replies
    	// and 41 reads.
    	if (hasNewReply > 0) {
    		question.setReplyNum(question.getReplyNum() + hasNewReply);
    	}
    	question.setReadNum(question.getReadNum() + 1);
    	
        Intent intent = new Intent(QAAnswerListActivity.this, QAQuestionListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("question", question);
        bundle.putInt("parentpostion", parentPostion);
        intent.putExtras(bundle);    
        setResult(RESULT_OK, intent);
        
        finish();
        
        super.onBackPressed();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Builds the reply from the returned content instead of reloading the page, stamped with
		// the current user account and time.
		if (requestCode == TO_PUBLISH_COMMENT && resultCode == RESULT_OK) { 
			hasNewReply++;
			
			String answerContent = data.getStringExtra("answercontent");
			// This local parentPostion is the answer's index in answerList, not the question's
			// index held in the field; it defaults to 0.
			int parentPostion = data.getIntExtra("parentpostion", 0);
			
			QAAnswerReplyInfo reply = new QAAnswerReplyInfo();
			reply.setReplyId("");
			reply.setReplyContent(answerContent);
			reply.setReplyUserName(ApplicationTools.userProfile.getUserAccount());
			reply.setReplyCreateTime(new Timestamp(System.currentTimeMillis()).toString());
			reply.setReplyUpdateTime(new Timestamp(System.currentTimeMillis()).toString());
			
			// The new reply goes first in that answer's nested reply list; nothing is inserted
			// while answerList is empty.
			if (answerList.size() != 0) {
				QAAnswerReplyInfo answer = answerList.get(parentPostion);
				answer.getReplyList().add(0, reply);				
			}
			
			mvList.invalidateViews();
		}
     }
	
	private Dialog progressDialog = null;
	private void updateListView() {
		// A refresh restarts paging, so it always makes a request.
		if (refresh) {
			currentPage = 0;
			lastPage = 1;
		}
		
		// Example: after a response with current page 2 and last page 3, load-more asks for page
		// 3; once current equals last, load-more only ends the loading state.
		if (currentPage < lastPage) {			
			progressDialog = SystemTools.createLoadingDialog(this);
			new QAAnswerListTask(updateHandler, this).execute(question.getQuestionId(), String.valueOf(currentPage + 1));			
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

	/**
	 * Accessors for the paging state that updateHandler overwrites from each response.
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getLastPage() {
		return lastPage;
	}

	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}
	

}
