/*
 * Asks the user once per day for a rating and a stress event. If today's date is already stored in
 * the shared preferences, onCreate goes straight to SecretListActivity and finishes without
 * showing a layout. Otherwise the rating bar and spinner listeners copy their values into
 * lifeIndex and eventIndex. Submit requires both to be positive, saves locally through DBHelper,
 * then sends them with LifeIndexTask, whose reply goes to publishHandler. On success the handler
 * stores today's date, so later launches that day skip the screen.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.brivevex.R;
import com.brivevex.activity.secret.SecretListActivity;
import com.brivevex.asynctask.LifeIndexTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.DBHelper;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.BaseParse;
import com.brivevex.service.FriendService;

import java.sql.Timestamp;

public class PublishLifeIndexActivity extends Activity {
	private Dialog progressDialog;
	/**
	 * Zero means no rating yet; submit requires a value above zero.
	 */
	private float lifeIndex = 0;
	/**
	 * Spinner position. Zero is the prompt entry, so it counts as no event chosen.
	 */
	private int eventIndex = 0;
	private RatingBar rbLifeIndex;
	/**
	 * Position 0 is the prompt and positions 1 to 20 are the entries lettered a to t; eventIndex
	 * stores that position.
	 */
	private static final String[] eventStr = { 
		"请选择你今天的压力事件                 ", "a:升迁或转职                                      ",
		"b:家人健康状况的突然改变          ","c:法律纠纷                                          ","d:生活水平的改变                             ","e:亲人或朋友去世                             "
		,"f:怀孕（配偶怀孕）                         ","g:工作要求或工作时间变化           ","h:社交活动转变                                  ","i:夫妻（情侣）吵架次数转变       "
		,"j:配偶开始或停止工作                     ","k:与上司闹矛盾                                  ","l:与同事相处不和谐                          ","m:过重大节日                                       "
		,"n:轻微违规（闯红灯、扰乱秩序）","o:贷款超过收入的一半                       ","p:结婚                                                      ","q:睡眠时间和习惯的改变                   "
		,"r:被解雇                                                  ","s:身体受伤或生病                                ","t:家庭成员增加                                     "
		};
	private ArrayAdapter<String> eventAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//判断是否已经发过了
		if(this.getPublishLifeIndex())
		{
			goMainActivity();
		}
		else
		{
			setContentView(R.layout.activity_publish_lifeindex);
			rbLifeIndex = (RatingBar)findViewById(R.id.rb_activity_public_lifeindex_lifeindex);
			// The views are only wired up in this branch; when the day is already done, no layout
			// is set before finishing.
			rbLifeIndex.setOnRatingBarChangeListener(rbChange);
			
			Spinner spPressEvent = (Spinner) findViewById(R.id.sp_activity_public_lifeindex_pressevent);
			eventAdapter = new ArrayAdapter<String>(PublishLifeIndexActivity.this,
					android.R.layout.simple_spinner_item, eventStr);
			// 设置下拉列表的风格
			eventAdapter
			.setDropDownViewResource(R.layout.spinner_dropdown_item);
			// 将adapter 添加到spinner中
			spPressEvent.setAdapter(eventAdapter);
			// 添加事件Spinner事件监听
			spPressEvent.setOnItemSelectedListener(eventSelected);
			findViewById(R.id.bt_activity_public_lifeindex_submit).setOnClickListener(publishClick);
		}
		
	}
	private void goMainActivity(){
		Intent intent = new Intent(this,SecretListActivity.class);
		startActivity(intent);
		finish();
	}
	private View.OnClickListener publishClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(eventIndex>0&&lifeIndex>0)
			{
				//点击了提交
				progressDialog = SystemTools.createLoadingDialog(PublishLifeIndexActivity.this);
				//先存到数据库中
				Long count = DBHelper.getInstance(PublishLifeIndexActivity.this).saveLifeIndex(eventIndex,lifeIndex,ApplicationTools.getUserId(PublishLifeIndexActivity.this));
				// A local save returning -1 only shows a toast; the server submission below still
				// goes ahead.
				if(count ==-1)
				{
					//存储失败
					SystemTools.showToast(PublishLifeIndexActivity.this, R.string.toast_lifeindex_local_store_failed);
				}
				LifeIndexTask task = new LifeIndexTask(publishHandler, PublishLifeIndexActivity.this);
				// Both values are sent as strings, for example rating 3.5 as "3.5" and event 4 as
				// "4".
				task.execute(lifeIndex+"",eventIndex+"");
			}
			else{
				SystemTools.showToast(PublishLifeIndexActivity.this, R.string.toast_happyindex_noselect);
			}
		}
		
	};
	private Handler publishHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			BaseParse result = msg.getData().getParcelable("result");
			switch(result.getResultStatus())
			{
				case ApplicationTools.OPERATION_SUCCESS:
					// The date is only recorded on success; on an error the screen stays open so
					// the user can submit again.
					publishLifeIndex();
					goMainActivity();
					break;
				default:
					ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), PublishLifeIndexActivity.this);
					break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	private AdapterView.OnItemSelectedListener eventSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {
			adapter.setVisibility(View.VISIBLE);
			eventIndex = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	/**
	 * 评分变化时记录当前评分
	 */
	private RatingBar.OnRatingBarChangeListener rbChange = new RatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Reads the rating from the field rather than the callback argument; both refer to the
			// same bar.
			lifeIndex = rbLifeIndex.getRating();
		}
	};
	/**
	 * 保存当天及时发表记录
	 */
	private void publishLifeIndex()
	{
		Timestamp time = new Timestamp(System.currentTimeMillis());
		
		SharedPreferences sp = getSharedPreferences(ApplicationTools.GLOBALSP, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Timestamp.toString starts with yyyy-mm-dd in the device's local time zone, so the first
		// 10 characters are the day's date. The same cut is used by getPublishLifeIndex.
		editor.putString("publishDate", time.toString().substring(0,10));
		// Stores submitNum as the string "0" alongside the date.
		editor.putString("submitNum", "0");
		editor.commit();
	}
	/**
	 * 判断当天是否已经发表过了
	 */
	private Boolean getPublishLifeIndex(){
		Timestamp time = new Timestamp(System.currentTimeMillis());
		
		SharedPreferences sp = getSharedPreferences(ApplicationTools.GLOBALSP, MODE_PRIVATE);
		// The default "0" never matches a date, so with no record the screen is shown.
		String publishDate = sp.getString("publishDate", "0");
		if(publishDate.equals(time.toString().substring(0,10)))
		{
			// 已经发布过
			return true;
		}
		else
		{
			// 还未发布过
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving this screen with back stops FriendService before the activity closes.
		Intent intent_stop = new Intent(this,FriendService.class);
		stopService(intent_stop);
		super.onBackPressed();
	}
	
	
}
