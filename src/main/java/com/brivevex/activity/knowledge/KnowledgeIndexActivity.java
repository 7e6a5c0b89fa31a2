/*
 * Lists the top-level knowledge categories in a grid. onCreate starts GetKnowledgeIndexTask, and
 * the handler appends the returned entries to knowledgeIndexList and binds a
 * KnowledgeIndexListAdapter to it. Tapping a cell opens KnowledgeIndexChildrenActivity with that
 * entry.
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
import android.widget.GridView;

import com.brivevex.R;
import com.brivevex.adapter.knowledge.KnowledgeIndexListAdapter;
import com.brivevex.asynctask.knowledge.GetKnowledgeIndexTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.knowledge.KnowledgeIndex;
import com.brivevex.parse.knowledge.KnowledgeIndexParse;

import java.util.ArrayList;

public class KnowledgeIndexActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Backs the grid adapter, so a grid position is an index into this list.
	 */
	private ArrayList<KnowledgeIndex> knowledgeIndexList = new ArrayList<KnowledgeIndex>();
	private Dialog progressDialog = null;
	private static String tag=KnowledgeIndexActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = SystemTools.createLoadingDialog(this);
		this.setContentView(R.layout.activity_knowledge_index);
		findViewById(R.id.iv_activity_knowledge_index_back)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						KnowledgeIndexActivity.this.finish();
					}
				});

		GetKnowledgeIndexTask task = new GetKnowledgeIndexTask(mHandler, this);
		task.execute();

	}

	/**
	 * Receives the task's parse result under the key "result" and cancels the loading dialog first
	 * on every path.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.cancel();
			final KnowledgeIndexActivity activity = KnowledgeIndexActivity.this;
			KnowledgeIndexParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				// A null list on success leaves the grid without an adapter, so nothing is shown
				// and no item can be tapped.
				if (result.getKnowledgeIndexList() != null) {
					// addAll appends, so a second success would add its entries after the first
					// set rather than replace them.
					knowledgeIndexList.addAll(result.getKnowledgeIndexList());

					GridView gv_knowledge_index_list = (GridView) findViewById(R.id.gv_knowledge_index);
					KnowledgeIndexListAdapter adapter = new KnowledgeIndexListAdapter(
							activity, knowledgeIndexList);

					gv_knowledge_index_list.setAdapter(adapter);
					gv_knowledge_index_list.setOnItemClickListener(activity);

				}
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(),
						result.getResultMsg(), activity);
				Log.d(tag, result.getResultMsg());
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		KnowledgeIndex knowledgeIndex = knowledgeIndexList.get(position);
		Intent intent = new Intent(this, KnowledgeIndexChildrenActivity.class);
		// The key "knowledgeIndex" is the one KnowledgeIndexChildrenActivity reads in its
		// onCreate.
		intent.putExtra("knowledgeIndex", knowledgeIndex);
		startActivity(intent);
	}

}
