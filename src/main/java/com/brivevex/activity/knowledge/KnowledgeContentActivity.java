/*
 * Shows the content of one leaf knowledge entry as four HTML pages in a WebView. It reads two
 * KnowledgeIndex extras, fetches the content with GetKnowledgeContentTask, and receives the result
 * back through the handler. On success the handler fills the titles, loads the first page and
 * lights the first indicator. Each tap on the indicator group then moves to the next page in a
 * cycle. knowledgeContent is written by the handler and read by onClick, so pages can switch only
 * after a successful result.
 */
package com.brivevex.activity.knowledge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.asynctask.knowledge.GetKnowledgeContentTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.knowledge.KnowledgeContent;
import com.brivevex.entity.knowledge.KnowledgeIndex;
import com.brivevex.parse.knowledge.KnowledgeContentParse;

public class KnowledgeContentActivity extends Activity implements View.OnClickListener {
	private Dialog progressDialog = null;
	private KnowledgeContent knowledgeContent;
	private KnowledgeIndex knowledgeIndexOne;
	private KnowledgeIndex knowledgeIndexTwo;
	/**
	 * Index of the page on screen, from 0 to 3. It starts at 0 to match getContent1, which the
	 * handler loads first, and only onClick changes it.
	 */
	private int mode = 0;
	private static String tag=KnowledgeContentActivity.class.getName();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = SystemTools.createLoadingDialog(this);

		this.setContentView(R.layout.activity_knowledge_content);
		knowledgeIndexOne = getIntent().getExtras()
				.getParcelable("knowledgeIndexOne");
		knowledgeIndexTwo = getIntent().getExtras()
				.getParcelable("knowledgeIndexTwo");
		findViewById(R.id.iv_activity_knowledge_content_back)
				.setOnClickListener(this);

		// The task is started only when the first extra is present. Its argument is the class
		// number of the second, leaf entry.
		if (knowledgeIndexOne != null) {

			GetKnowledgeContentTask task = new GetKnowledgeContentTask(handler,
					this);
			task.execute(knowledgeIndexTwo.getClassNumber());
		}

	}

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and can touch
	 * views. It reads the parse result the message carries under the key "result".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// The dialog is cancelled before the status is checked, so it closes on both the
			// success path and the error path.
			progressDialog.cancel();
			final KnowledgeContentActivity activity = KnowledgeContentActivity.this;
			KnowledgeContentParse result = msg.getData().getParcelable(
					"result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
			
					knowledgeContent = result.getKnowledgeContent();
					// A successful reply with no content leaves the views as laid out and does not
					// register the indicator listener.
					if (knowledgeContent != null) {
						TextView tv_index_classname = (TextView) findViewById(R.id.tv_activity_knowledge_index_class_name);
						tv_index_classname.setText(knowledgeIndexOne
								.getClassName());
						TextView tv_classname = (TextView) findViewById(R.id.tv_activity_knowledge_content_classname);
						// The second-level name is shown inside 【】 brackets, and the first-level
						// name goes in the header.
						tv_classname.setText("【"
								+ knowledgeIndexTwo.getClassName() + "】");
						WebView wv_content = (WebView) findViewById(R.id.wv_activity_knowledge_content);
						// The "" + prefix makes a null getContent1 load the text "null" instead of
						// passing null. The base URL and history URL are both null, and the data
						// is HTML in UTF-8.
						wv_content.loadDataWithBaseURL(null, "" + knowledgeContent
								.getContent1(), "text/html", "UTF-8", null);
						wv_content.setBackgroundColor(getResources().getColor(
								R.color.app_trans));
						wv_content
								.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
						wv_content.getSettings().setDefaultFontSize(18);
						wv_content.getSettings().setJavaScriptEnabled(false);
						LinearLayout ll_indicator_group = (LinearLayout) findViewById(R.id.ll_indicator_group);
						// The indicator group gets its click listener only here, after
						// knowledgeContent has been set, so onClick's page switching follows a
						// successful load.
						ll_indicator_group.setOnClickListener(activity);
						ImageView iv_indicator_one = (ImageView) findViewById(R.id.iv_indicator_one);
						iv_indicator_one
								.setImageResource(R.drawable.knowledge_indicator_on);
					}
					break;
				default:
					ApplicationTools.handleError(result.getResultStatus(),
							result.getResultMsg(), KnowledgeContentActivity.this);
					Log.d(tag, result.getResultMsg());
					break;
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_knowledge_content_back:
			this.finish();
			break;
		case R.id.ll_indicator_group:

			WebView wv_content = (WebView) findViewById(R.id.wv_activity_knowledge_content);
			ImageView iv_indicator_one = (ImageView) findViewById(R.id.iv_indicator_one);
			ImageView iv_indicator_two = (ImageView) findViewById(R.id.iv_indicator_two);
			ImageView iv_indicator_three = (ImageView) findViewById(R.id.iv_indicator_three);
			ImageView iv_indicator_four = (ImageView) findViewById(R.id.iv_indicator_four);
			TextView tv_indicator = (TextView) findViewById(R.id.tv_indicator);
			// Advances with wraparound. From mode 3, (3 + 1) % 4 gives 0, so the fourth tap
			// returns to page one.
			mode = (mode + 1) % 4;
			switch (mode % 4) {
			// Each case turns off the previous page's indicator and lights its own. Case 0 turns
			// off indicator four because it follows case 3.
			case 0:

				wv_content.loadDataWithBaseURL(null, knowledgeContent
						.getContent1(), "text/html", "UTF-8", null);
				iv_indicator_four
						.setImageResource(R.drawable.knowledge_indicator_off);
				iv_indicator_one
						.setImageResource(R.drawable.knowledge_indicator_on);
				tv_indicator.setText(getString(R.string.tip_indicator_one));
				break;
			case 1:
				
				wv_content.loadDataWithBaseURL(null, knowledgeContent
						.getContent2(), "text/html", "UTF-8", null);
				iv_indicator_one
						.setImageResource(R.drawable.knowledge_indicator_off);
				iv_indicator_two
						.setImageResource(R.drawable.knowledge_indicator_on);
				tv_indicator.setText(getString(R.string.tip_indicator_two));
				break;
			case 2:
				wv_content.loadDataWithBaseURL(null, knowledgeContent
						.getContent3(), "text/html", "UTF-8", null);
				iv_indicator_two
						.setImageResource(R.drawable.knowledge_indicator_off);
				iv_indicator_three
						.setImageResource(R.drawable.knowledge_indicator_on);
				tv_indicator.setText(getString(R.string.tip_indicator_three));
				break;
			case 3:
				wv_content.loadDataWithBaseURL(null, knowledgeContent
						.getContent4(), "text/html", "UTF-8", null);
				iv_indicator_three
						.setImageResource(R.drawable.knowledge_indicator_off);
				iv_indicator_four
						.setImageResource(R.drawable.knowledge_indicator_on);
				tv_indicator.setText(getString(R.string.tip_indicator_four));
				break;
			// Not reached, since mode is always kept in the range 0 to 3.
			default:
				break;
			}
			break;
		default:
			break;
		}

	}
}
