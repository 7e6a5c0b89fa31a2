/*
 * Binds questions to rows of qa_question_cell, showing the asker's account, a title line, the
 * content, the date and the read and reply counts. A new row is inflated for each position, and a
 * null list counts as empty.
 */
package com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.entity.qa.QAQuestionInfo;

import java.util.ArrayList;

public class QAQuestionListAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private static String tag = QAQuestionListAdapter.class.getName();
	private LayoutInflater inflater;
	private ArrayList<QAQuestionInfo> questionList;

	public QAQuestionListAdapter(Context context,
			ArrayList<QAQuestionInfo> questionList) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.questionList = questionList;
	}

	@Override
	public int getCount() {
		return (questionList == null) ? 0 : questionList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are not exposed here; getItem returns null and getItemId returns 0 for every
		// position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The title line joins the account, the tip_who_question text and the question title with
		// no separator; counts become text by concatenation with "", and the date is the first ten
		// characters of the create time, so a shorter string throws.
		final QAQuestionInfo question = questionList.get(position);
		View itemView = inflater.inflate(R.layout.qa_question_cell, null);

		((TextView) itemView.findViewById(R.id.tv_qa_question_cell_user_account))
				.setText(question.getBrivevexAccount());
		((TextView) itemView
				.findViewById(R.id.tv_qa_question_cell_question_title))
				.setText(question.getBrivevexAccount()
						+ context.getResources().getString(R.string.tip_who_question) +question.getQuestionTitle());
				
		((TextView) itemView
				.findViewById(R.id.tv_qa_question_cell_question_context))
				.setText(question.getQuestionContent());
		((TextView) itemView.findViewById(R.id.tv_qa_question_cell_createtime))
				.setText(question.getQuestionCreatetime().substring(0,10));
		((TextView) itemView.findViewById(R.id.tv_qa_question_cell_read_number))
				.setText(""+question.getReadNum());
		((TextView) itemView.findViewById(R.id.tv_qa_question_cell_comment_number))
				.setText(""+question.getReplyNum());


		return itemView;
	}
	@Override
	public void onClick(View arg0) {
	}

	public void cancelUpdateImage(){
		
	}
	
	public void resumeUpdateImage(){
		
	}
}
