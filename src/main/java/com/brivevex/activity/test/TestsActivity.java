/*
 * Lists tests in a paged pull-to-refresh list, with a left drawer that picks the test type. The
 * fields currentPage, lastPage, refresh and scaleType are shared by updateListView, the handler
 * and finishUpdate. updateListView either resets paging and asks for page 1, or asks for the next
 * page while pages remain. The handler records the paging from the reply, then replaces or extends
 * testList, and always ends in finishUpdate. Tapping a test opens TestQuestionsActivity with that
 * test.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.brivevex.R;
import com.brivevex.adapter.test.LeftDrawerListAdapter;
import com.brivevex.adapter.test.TestListAdapter;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.asynctask.test.GettestsTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.test.Test;
import com.brivevex.parse.test.TestParse;
import com.brivevex.redefine.PullListView;
import com.brivevex.redefine.SimpleSideDrawer;

import java.sql.Timestamp;
import java.util.ArrayList;

public class TestsActivity extends Activity {
	
	private static String tag = TestsActivity.class.getName();
	
	private PullListView lvList;
	private SimpleSideDrawer mNav;
	private Dialog progressDialog = null;
	
	private ArrayList<Test> testList = new ArrayList<Test>();
	/**
	 * Starting at page 0 of 1 means the first request asks for page 1.
	 */
	private int currentPage = 0;
	private int lastPage = 1;
	/**
	 * Sent as the type argument of every request; the drawer replaces it when a type is chosen.
	 */
	private String scaleType = "";
	/**
	 * True when the next reply should replace testList; false when it should be appended.
	 */
	private boolean refresh = true;
	
	ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask.getInstance(R.drawable.head_loading, R.drawable.default_user, true);
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_tests);
		
		mNav = new SimpleSideDrawer(this);  
		mNav.setLeftBehindContentView(R.layout.test_drawer_left_menu);
		// The drawer menu width is a share of the display width, truncated to an int. For example,
		// 720 pixels and a ratio of 0.8 give 576.
		int menuWidth = (int)(this.getWindowManager().getDefaultDisplay().getWidth() * ApplicationTools.menuRatio);
		LinearLayout llSelf = (LinearLayout)findViewById(R.id.ll_drawer_left_menu_self);
		LinearLayout.LayoutParams paraRl = new LinearLayout.LayoutParams(menuWidth, LinearLayout.LayoutParams.FILL_PARENT);
		llSelf.setLayoutParams(paraRl);
		
		findViewById(R.id.iv_activity_tests_menu).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mNav.openLeftSide();
			}
		});
		
		final TextView tvTitle = (TextView)findViewById(R.id.tv_activity_tests_title);
		
		final ListView lvTypeList = (ListView)findViewById(R.id.lv_test_drawer_left_menu_type_list);
		LeftDrawerListAdapter drawerListAdapter = new LeftDrawerListAdapter(this);
		lvTypeList.setAdapter(drawerListAdapter);
		lvTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id) {
            	mNav.toggleLeftDrawer();
            	
            	// The tapped position indexes both arrays, so they must list the types in the same
            	// order as the drawer rows.
            	CharSequence[] testTypes = getResources().getStringArray(R.array.array_test_type_name);
            	CharSequence[] testIds = getResources().getStringArray(R.array.array_test_type_id);
            	
            	tvTitle.setText(testTypes[position]);
            	
            	progressDialog = SystemTools.createLoadingDialog(TestsActivity.this);
            	// The task requests page 1 directly, skipping updateListView. refresh is set to
            	// true so the handler replaces the list, and the reply's paging overwrites
            	// currentPage and lastPage.
            	scaleType = testIds[position] + "";
            	refresh = true;
            	GettestsTask task = new GettestsTask(handler, TestsActivity.this);
        		task.execute(scaleType, "1");
            }
        });
		
		lvList = (PullListView)findViewById(R.id.lv_activity_tests_list);
		TestListAdapter adapter = new TestListAdapter(this, testList);
		lvList.setAdapter(adapter);
		lvList.setPullLoadEnable(true);
		lvList.setXListViewListener(new PullListView.IXListViewListener(){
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
		
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// position is offset by the list's header view
				Test test = testList.get(position-1);
				
				Intent intent = new Intent(TestsActivity.this, TestQuestionsActivity.class);
				intent.putExtra("test", test);
				TestsActivity.this.startActivity(intent);
			}
			
		});
		
		// Initial load: a refresh that requests page 1 of the current scaleType.
		flushAll();
		
		findViewById(R.id.iv_test_drawer_left_menu_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				
			}
		});
	}
    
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
	
	private void flushAll(){
		refresh = true;
		updateListView();
	}
	
	private Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			TestParse result = data.getParcelable("result");
			
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				// A null list keeps both the current items and the previous paging values.
				if(result.getTestList() != null){
					lastPage = result.getLastPage();
					currentPage = result.getCurrentPage();
					if(refresh)
						testList.clear();
					testList.addAll(result.getTestList());
					lvList.invalidateViews();
					lvList.setSelection(0);
				}
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), TestsActivity.this);
				Log.d(tag, result.getResultMsg());
				break;
			}
			
			// Runs on success and on failure, so the pull indicators stop and the dialog closes
			// either way.
			finishUpdate();
		}
	};
	
	public void finishUpdate(){
		lvList.stopRefresh();
		lvList.stopLoadMore();
		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f...", and the first 19 characters keep it
		// to whole seconds.
		lvList.setRefreshTime(new Timestamp(System.currentTimeMillis()).toString().substring(0, 19));
		lvList.invalidateViews();
		if(refresh && testList.size() > 0)
			lvList.setSelection(0);
		// Closes the dialog most recently created by updateListView or by the drawer click.
		progressDialog.cancel();
	}
	
	/**
	 * Trace: after a refresh, page 0 of 1 requests page 1. If the reply sets page 1 of 3,
	 * load-more requests pages 2 and then 3. Once currentPage equals lastPage, no request is sent
	 * and finishUpdate just stops the indicator.
	 */
	protected void updateListView(){
		if(refresh){
			currentPage = 0;
			lastPage = 1;
		}
		
		if(currentPage < lastPage){
			progressDialog = SystemTools.createLoadingDialog(this);
			GettestsTask task = new GettestsTask(handler, this);
			task.execute(scaleType, (currentPage + 1) + "");
		}else{
			finishUpdate();
		}
	}
}
