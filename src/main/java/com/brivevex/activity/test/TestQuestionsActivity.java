/*
 * Shows the questions of one test and, on submit, gathers one chosen option id per question for
 * the result screen. onCreate takes the Test from the intent, binds the adapter to questionList
 * and options, and starts GetTestQuestionsTask with the handler. When the task replies, the
 * handler rebuilds options (question id, then option id, then option) and refills questionList,
 * then redraws the list. Submitting checks options through isAllQuestionAnswered and opens
 * TestResultActivity only when every question has a selection.
 */
package com.brivevex.activity.test;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.brivevex.R;
import com.brivevex.adapter.test.TestQuestionListAdapter;
import com.brivevex.asynctask.test.GetTestQuestionsTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.test.Test;
import com.brivevex.entity.test.TestQuestion;
import com.brivevex.entity.test.TestQuestionOption;
import com.brivevex.parse.test.TestQuestionParse;

import java.util.ArrayList;
import java.util.HashMap;

public class TestQuestionsActivity extends Activity implements View.OnClickListener{
	
	private static String tag = TestQuestionsActivity.class.getName();
	
	private Test test;
	private ArrayList<TestQuestion> questionList = new ArrayList<TestQuestion>();
	/**
	 * The adapter holds this same map and questionList, so the handler must clear and refill these
	 * objects in place rather than assign new ones, or the adapter would keep showing the old
	 * data.
	 */
	HashMap<String, HashMap<String, TestQuestionOption>> options = new HashMap<String, HashMap<String,TestQuestionOption>>();
	private ListView lvQuestionList;
	
	private Dialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_test_questions);
		
		test = getIntent().getExtras().getParcelable("test");
		
		lvQuestionList = (ListView)findViewById(R.id.lv_activity_test_questions_question_list);
		TestQuestionListAdapter adapter = new TestQuestionListAdapter(this, questionList, options, test);
		lvQuestionList.setAdapter(adapter);
		
		findViewById(R.id.iv_activity_test_questions_back).setOnClickListener(this);
		findViewById(R.id.bt_activity_test_questions_submit).setOnClickListener(this);
		
		// The handler cancels this dialog when the task replies, so it must exist before the task
		// starts.
		progressDialog = SystemTools.createLoadingDialog(this);
		GetTestQuestionsTask task = new GetTestQuestionsTask(handler, this);
		task.execute(test.getId());
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.iv_activity_test_questions_back:
				finish();
				break;
			case R.id.bt_activity_test_questions_submit:
				ArrayList<String> answers = isAllQuestionAnswered();
				// An empty list means at least one question is unanswered or no questions were
				// loaded; both cases show the toast instead.
				if(answers.size() > 0){
					Intent intent = new Intent(this, TestResultActivity.class);
					intent.putExtra("test", test);
					intent.putExtra("answers", answers);
					this.startActivity(intent);
					finish();
				}else{
					SystemTools.showToast(this, R.string.toast_not_complete_this_test);
				}
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns one selected option id per question, or an empty list as soon as any question has no
	 * selected option. The order follows the HashMap's key order, not the display order of
	 * questionList. If a question has several selected options, only the first one met in the
	 * inner map's iteration is taken.
	 */
	public ArrayList<String> isAllQuestionAnswered(){
		ArrayList<String> answers = new ArrayList<String>();
		for(String questionId : options.keySet()){
			HashMap<String, TestQuestionOption> map = options.get(questionId);
			boolean isAnswered = false;
			String optionIdSelected = "";
			for(String optionId : map.keySet()){
				TestQuestionOption option = map.get(optionId);
				if(option.getSelected()){
					optionIdSelected = optionId;
					isAnswered = true;
					break;
				}
			}
			
			if(isAnswered){
				answers.add(optionIdSelected);
			}else{
				// Clearing the list turns a partial result into the empty "not complete" signal
				// that onClick checks.
				answers.clear();
				break;
			}
		}
		
		return answers;
	}
    
	private Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			// Cancelled first so the loading dialog closes on failure as well as on success.
			progressDialog.cancel();
			
			Bundle bundle = msg.getData();
            TestQuestionParse result = bundle.getParcelable("result");
            switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				// A null list leaves the questions already shown untouched.
				if(result.getTestQuestionList() != null){
					options.clear();
					for(TestQuestion question : result.getTestQuestionList()){
						HashMap<String, TestQuestionOption> optionTmp = new HashMap<String, TestQuestionOption>();
						for(TestQuestionOption option : question.getOptions()){
							// Options with the same id overwrite each other, so each question
							// keeps one entry per distinct option id.
							optionTmp.put(option.getId(), option);
						}
						options.put(question.getId(), optionTmp);
					}
					
					questionList.clear();
					questionList.addAll(result.getTestQuestionList());
					lvQuestionList.invalidateViews();
					lvQuestionList.setSelection(0);
				}
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), TestQuestionsActivity.this);
				Log.d(TestQuestionsActivity.tag, result.getResultMsg());
				break;
			}
        }
	};
	
	@Override
	public void onPause() {
	    super.onPause();
	    StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    StatService.onResume(this);
	}
}
