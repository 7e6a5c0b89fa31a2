/*
 * Binds the answers to one question into rows, each showing the answerer, level, date and text
 * with a nested list of replies under it. The adapter is the click listener for every row's reply
 * button; the button's tag holds the row position, from which onClick finds the answer again.
 * Replying is allowed only to a logged-in user who asked the question, and opens QAReplyActivity
 * for a result through the hosting QAAnswerListActivity.
 */
package com.brivevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.activity.qa.QAAnswerListActivity;
import com.brivevex.activity.qa.QAReplyActivity;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.qa.QAAnswerReplyInfo;
import com.brivevex.entity.qa.QAQuestionInfo;

import java.util.ArrayList;

public class QAAnswerListAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private static String tag = QAAnswerListAdapter.class.getName();
	private LayoutInflater inflater;
	private ArrayList<QAAnswerReplyInfo> answerList;
	/**
	 * The question these answers belong to; its citizen id decides who may reply.
	 */
	private QAQuestionInfo question;
	/**
	 * Request code passed to startActivityForResult, so the hosting activity can match the
	 * returned result to a reply.
	 */
	private static final int TO_PUBLISH_COMMENT = 0;

	public QAAnswerListAdapter(Context context,
			ArrayList<QAAnswerReplyInfo> answerList,QAQuestionInfo question) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.answerList = answerList;
		this.question = question;
	}

	@Override
	public int getCount() {
		return (answerList == null) ? 0 : answerList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the first ten characters of each create time are shown, for answers and replies
		// alike; a shorter string makes substring or subSequence throw.
		final QAAnswerReplyInfo answer = answerList.get(position);
		View answerView = inflater.inflate(R.layout.qa_answer_cell,
				null);

		((TextView) answerView.findViewById(R.id.tv_qa_answer_cell_username))
				.setText(answer.getReplyUserName());
		((TextView) answerView
				.findViewById(R.id.tv_qa_answer_cell_consultor_level))
				.setText(answer.getConsultorLevel());
		((TextView) answerView.findViewById(R.id.tv_qa_answer_cell_createtime))
				.setText(answer.getReplyCreateTime().substring(0, 10));
		((TextView) answerView.findViewById(R.id.tv_qa_answer_cell_content))
				.setText(answer.getReplyContent());
		Button btReply = (Button) answerView
				.findViewById(R.id.bt_qa_answer_cell_reply);
		// One listener serves all rows, so the tag set next is what tells onClick which answer was
		// pressed.
		btReply.setOnClickListener(this);
		btReply.setTag(position);

		LinearLayout llReplyList = (LinearLayout) answerView
				.findViewById(R.id.ll_qa_answer_cell_reply_list);
		// An answer without replies hides the reply area, and the loop below then adds nothing.
		if(answer.getReplyList().size() ==0)
			llReplyList.setVisibility(View.GONE);
		for (int i = 0; i < answer.getReplyList().size(); i++) {
			QAAnswerReplyInfo reply = answer.getReplyList().get(i);
			View replyView = inflater.inflate(
					R.layout.qa_answer_reply_cell, null);

			((TextView) replyView
					.findViewById(R.id.tv_qa_answer_reply_username))
					.setText(reply.getReplyUserName());
			((TextView) replyView
					.findViewById(R.id.tv_qa_answer_reply_createtime))
					.setText(reply.getReplyCreateTime().subSequence(0, 10));
			((TextView) replyView
					.findViewById(R.id.tv_qa_answer_reply_content))
					.setText(reply.getReplyContent());

			// Each reply row spans the container's width and takes the height of its own content.
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llReplyList.addView(replyView, para);
		}
		return answerView;
	}
	@Override
	public void onClick(View arg0) {
		// 回复
		QAAnswerReplyInfo answer = answerList.get((Integer)arg0.getTag());
		
		// Checks run in order: not logged in, then not the asker of the question, and only when
		// both pass is the reply screen opened.
		if(!ApplicationTools.hasLogin){
			SystemTools.showToast(context, R.string.toast_need_logined);
		}else if(!ApplicationTools.userProfile.getUserId().equals(question.getCitizenId())){
			SystemTools.showToast(context, R.string.toast_not_your_question);
		}else{
			Intent intent = new Intent(context,QAReplyActivity.class);
			
			Bundle bundle= new Bundle();
			// The answer travels as a Parcelable, with its row position under the key
			// parentpostion.
			bundle.putParcelable("answer", answer);
			bundle.putInt("parentpostion",(Integer)arg0.getTag());
			
			// The context is cast to QAAnswerListActivity to start the reply screen for a result,
			// so any other kind of context throws ClassCastException here.
			intent.putExtras(bundle);
			((QAAnswerListActivity) context).startActivityForResult(intent,
					TO_PUBLISH_COMMENT);
		}
	}
}
