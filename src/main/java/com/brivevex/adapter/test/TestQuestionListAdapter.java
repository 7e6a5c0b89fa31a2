/*
 * Shows a test questionnaire. Row 0 repeats the test header as drawn in the test list, and each
 * later row is one question with a checkbox and a label per option. Selection state lives in the
 * options map, keyed first by question id and then by option id. Rows read the map when drawn, and
 * onClick writes to it and then calls notifyDataSetChanged, so every row is drawn again from the
 * new state. At most one option per question ends up selected through clicks.
 */
package com.brivevex.adapter.test;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.entity.test.Test;
import com.brivevex.entity.test.TestQuestion;
import com.brivevex.entity.test.TestQuestionOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class TestQuestionListAdapter extends BaseAdapter implements
		OnClickListener {
	private static String tag = TestQuestionListAdapter.class.getName();

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<TestQuestion> questionList;

	/**
	 * The outer key is a question id and the inner key an option id; getView and onClick both look
	 * up an entry for every question shown.
	 */
	HashMap<String, HashMap<String, TestQuestionOption>> options;

	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(R.drawable.head_loading, R.drawable.default_user, true);

	private Test test;

	public TestQuestionListAdapter(Context context,
			ArrayList<TestQuestion> questionList,
			HashMap<String, HashMap<String, TestQuestionOption>> options,
			Test test) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.questionList = questionList;
		this.options = options;
		this.test = test;
	}

	@Override
	public int getCount() {
		// One extra row is added for the header: 3 questions give a count of 4, and a null list
		// gives 0.
		return questionList == null ? 0 : questionList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		
		// The first row shows the test header, the others show the questions
		if(i==0){
			view = inflater.inflate(R.layout.test_item, null);
			ImageView iv_test_item_photo = (ImageView) view.findViewById(R.id.iv_test_item_photo);
			// No tag check is made here, so the header photo is queued each time row 0 is drawn.
			imageUpdateTask.addImageView(test.getImage(), iv_test_item_photo, null, "");
			TextView tv_test_item_title = (TextView) view.findViewById(R.id.tv_test_item_title);
			tv_test_item_title.setText(test.getName());
			TextView tv_test_item_count = (TextView) view
					.findViewById(R.id.tv_test_item_count);
			Resources resources = context.getResources();
			tv_test_item_count.setText(resources
					.getString(R.string.tip_has_tested_account) + test.getCount());
			TextView tv_test_item_intro = (TextView) view
					.findViewById(R.id.tv_test_item_intro);
			String introStr = "        " + test.getDesc();
			tv_test_item_intro.setText(introStr);
		
		}else {
			view = inflater.inflate(R.layout.test_question_cell, null);
			// Row i shows question i-1 and is labelled "i.", so row 1 shows the first question as
			// "1.".
			TestQuestion question = questionList.get(i-1);
			TextView tv_test_question_cell_postion = (TextView) view
					.findViewById(R.id.tv_test_question_cell_postion);
			tv_test_question_cell_postion.setText((i) + ".");
			TextView tv_test_question_cell_name = (TextView) view
					.findViewById(R.id.tv_test_question_cell_name);
			tv_test_question_cell_name.setText(question.getName());
			LinearLayout ll_test_question_cell_options = (LinearLayout) view
					.findViewById(R.id.ll_test_question_cell_options);
			// Clears any option views before the options are added again below.
			ll_test_question_cell_options.removeAllViews();
			String questionId = question.getId();
			HashMap<String, TestQuestionOption> optionsMap = options
					.get(questionId);
			for (TestQuestionOption option : question.getOptions()) {
				String optionId = option.getId();
				View option_cell = inflater.inflate(
						R.layout.test_question_option_cell, null);
				CheckBox cb_test_question_option_cell_lable = (CheckBox) option_cell
						.findViewById(R.id.cb_test_question_option_cell_lable);
				cb_test_question_option_cell_lable.setText(option.getLable());
				// The option's own flag sets the starting state; the map entry checked below can
				// only turn the box on, never off.
				cb_test_question_option_cell_lable.setChecked(option
						.getSelected());
				// The tag carries both ids so onClick can find the map entry; question "q1" with
				// option "a" gives "q1|a".
				cb_test_question_option_cell_lable.setTag(questionId + "|"
						+ optionId);
				cb_test_question_option_cell_lable.setOnClickListener(this);

				if (optionsMap.containsKey(optionId)) {
					TestQuestionOption questionOption = optionsMap
							.get(optionId);
					if (questionOption.getSelected()) {
						cb_test_question_option_cell_lable.setChecked(true);
					}
				}
				TextView tv_test_question_option_cell_name = (TextView) option_cell
						.findViewById(R.id.tv_test_question_option_cell_name);
				tv_test_question_option_cell_name.setText(option.getName());
				tv_test_question_option_cell_name.setTag(questionId
						+ "|" + optionId);
				// The checkbox and its name text share the tag and this listener, so a tap on
				// either one toggles the same option.
				tv_test_question_option_cell_name.setOnClickListener(this);
				ll_test_question_cell_options.addView(option_cell);
			}
		}
		
		return view;
	}

	public void onClick(View view) {
		// Only the two option views are handled; a click on any other view is ignored.
		if (view.getId() == R.id.cb_test_question_option_cell_lable
				||view.getId() == R.id.tv_test_question_option_cell_name) {
			// Tag has the form "questionId|optionId"
			String ids = (String) view.getTag();
			// The separator is passed as a regular expression and escaped, because a bare "|"
			// would match the empty string; "q1|a" splits into "q1" and "a".
			String[] idsArr = TextUtils.split(ids, "\\|");
			String questionId = idsArr[0];
			String optionId = idsArr[1];
			HashMap<String, TestQuestionOption> optionsMap = options
					.get(questionId);
			TestQuestionOption questionOption = optionsMap.get(optionId);
			// Tapping an option that is already selected clears it, leaving the question with no
			// selection.
			if (questionOption.getSelected()) {
				questionOption.setSelected(false);
			} else {
				// Single choice: deselect every other option of the question
				questionOption.setSelected(true);
				Set<String> optionIdSet = optionsMap.keySet();
				for (String optionIdTemp : optionIdSet) {
					if (!optionId.equals(optionIdTemp)) {
						optionsMap.get(optionIdTemp).setSelected(false);
					}
				}
			}
			// Redraws all rows so the checkboxes reflect the updated map.
			notifyDataSetChanged();
		}
	}

}
