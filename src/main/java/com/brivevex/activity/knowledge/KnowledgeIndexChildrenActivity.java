/*
 * Shows the children of one category as an expandable tree flattened into a ListView. onCreate
 * shows the category name, queues its picture on the shared ImageBatchUpdateTask, and starts
 * GetKnowledgeIndexChildrenTask with its class number. The handler stores the returned roots in
 * knowledgeIndexListOne. addList flattens them into knowledgeIndexListTwo, which the adapter
 * displays. Tapping a leaf opens KnowledgeContentActivity with the category and the leaf. Tapping
 * any other row toggles its mode and rebuilds the flat list and adapter.
 */
package com.brivevex.activity.knowledge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.adapter.knowledge.KnowledgeIndexChildrenListAdapter;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.asynctask.knowledge.GetKnowledgeIndexChildrenTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.knowledge.KnowledgeIndex;
import com.brivevex.parse.knowledge.KnowledgeIndexChildrenParse;

import java.util.ArrayList;

public class KnowledgeIndexChildrenActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * ListOne holds the fetched tree roots. ListTwo holds the visible rows in display order, and
	 * ListView positions index into it.
	 */
	private ArrayList<KnowledgeIndex> knowledgeIndexListOne = new ArrayList<KnowledgeIndex>();
	private ArrayList<KnowledgeIndex> knowledgeIndexListTwo = new ArrayList<KnowledgeIndex>();
	private KnowledgeIndex knowledgeIndex;
	private Dialog progressDialog = null;
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
	.getInstance(R.drawable.loading03,
			R.drawable.loading03, true);
	private static String tag=KnowledgeIndexChildrenActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = SystemTools.createLoadingDialog(this);
		this.setContentView(R.layout.activity_knowledge_index_children);
		findViewById(R.id.iv_activity_knowledge_index_children_back)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						KnowledgeIndexChildrenActivity.this.finish();
					}
				});
		knowledgeIndex = getIntent().getExtras()
				.getParcelable("knowledgeIndex");
		TextView tv_class_name = (TextView) findViewById(R.id.tv_activity_knowledge_index_children_class_name);
		tv_class_name.setText(knowledgeIndex.getClassName());
		ImageView iv_class_picture=(ImageView) findViewById(R.id.iv_activity_knowledge_index_children_class_picture);
		String class_picture=knowledgeIndex.getClassPicture();
		// The tag records the picture URL last queued for this view, so the same URL is not queued
		// again. A freshly inflated view has a null tag and always queues.
		if (iv_class_picture.getTag() == null
				|| !iv_class_picture.getTag().equals(class_picture)) {
			iv_class_picture
					.setClickable(false);
			imageUpdateTask
					.addImageView(
							class_picture,
							iv_class_picture,
							null, "");
			iv_class_picture
					.setTag(class_picture);
		}
		// With an entry present, the children are fetched by its class number. Otherwise no task
		// starts, so the dialog is cancelled here directly.
		if (knowledgeIndex != null) {

			GetKnowledgeIndexChildrenTask task = new GetKnowledgeIndexChildrenTask(
					mHandler, this);
			task.execute(knowledgeIndex.getClassNumber());
		} else {
			progressDialog.cancel();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			progressDialog.cancel();
			final KnowledgeIndexChildrenActivity activity = KnowledgeIndexChildrenActivity.this;
			KnowledgeIndexChildrenParse result = msg.getData().getParcelable(
					"result");
			// On success with a list, the roots are stored and flattened. Any other status goes to
			// handleError and is logged.
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				if (result.getKnowledgeIndexList() != null) {
					knowledgeIndexListOne.addAll(result
							.getKnowledgeIndexList());
					addList(knowledgeIndexListOne, knowledgeIndexListTwo);
					ListView lv_knowledge_index_children_list = (ListView) findViewById(R.id.lv_knowledge_index_children_list);

					KnowledgeIndexChildrenListAdapter adapter = new KnowledgeIndexChildrenListAdapter(
							activity, knowledgeIndexListTwo);
					lv_knowledge_index_children_list.setAdapter(adapter);
					lv_knowledge_index_children_list
							.setOnItemClickListener(activity);

				}
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(), result
						.getResultMsg(), KnowledgeIndexChildrenActivity.this);
				Log.d(tag, result.getResultMsg());
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position refers to the current flattened list, which is the one the adapter was last
		// built from.
		KnowledgeIndex knowledgeIndex = knowledgeIndexListTwo.get(position);
		// An isLeaf value of "1" marks a leaf. Any other value, including null, is treated as an
		// expandable node.
		if ("1".equals(knowledgeIndex.getIsLeaf())) {
			Intent intent = new Intent(this, KnowledgeContentActivity.class);
			intent.putExtra("knowledgeIndexOne", this.knowledgeIndex);
			intent.putExtra("knowledgeIndexTwo", knowledgeIndex);
			startActivity(intent);
		} else {
			// Toggles the node's mode. Any value other than collapse becomes collapse.
			if (knowledgeIndex.mode == KnowledgeIndex.Mode.collapse) {
				knowledgeIndex.mode = KnowledgeIndex.Mode.expand;
			} else {
				knowledgeIndex.mode = KnowledgeIndex.Mode.collapse;
			}
			// A fresh list is needed because addList only appends. Reusing the old one would
			// repeat every row. Example: with roots A (expanded, children a1 and a2) and B, the
			// rows are A, a1, a2, B. Collapsing A rebuilds them as A, B.
			knowledgeIndexListTwo = new ArrayList<KnowledgeIndex>();
			addList(knowledgeIndexListOne, knowledgeIndexListTwo);
			ListView lv_knowledge_index_children_list = (ListView) findViewById(R.id.lv_knowledge_index_children_list);
			KnowledgeIndexChildrenListAdapter adapter = new KnowledgeIndexChildrenListAdapter(
					this, knowledgeIndexListTwo);
			lv_knowledge_index_children_list.setAdapter(adapter);
			lv_knowledge_index_children_list.setOnItemClickListener(this);
		}

	}

	public void onClick(View view) {

	}

	/**
	 * Depth-first, pre-order walk that appends each node before its children. Children are added
	 * only when the node is not a leaf, has a non-null child list and is in expand mode.
	 * Descendants of a collapsed node stay hidden even if their own mode is expand, and the
	 * recursion depth equals the tree depth.
	 */
	private void addList(ArrayList<KnowledgeIndex> list1,
			ArrayList<KnowledgeIndex> list2) {
		for (KnowledgeIndex knowledgeIndex : list1) {
			list2.add(knowledgeIndex);
			if (!"1".equals(knowledgeIndex.getIsLeaf())
					&& knowledgeIndex.getKnowledgeIndexChildrenList() != null
					&& knowledgeIndex.mode == KnowledgeIndex.Mode.expand) {

				addList(knowledgeIndex.getKnowledgeIndexChildrenList(), list2);
			}
		}
	}
}
