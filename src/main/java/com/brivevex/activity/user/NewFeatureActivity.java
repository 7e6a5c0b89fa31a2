/*
 * Shows a first-run guide. It saves the app's current version name under "version" in GLOBALSP,
 * then shows five pages in a ViewPager with a row of dot indicators. Page changes move the
 * highlighted dot, and reaching the last page shows the go-ahead button, which opens LoginActivity
 * and closes this screen. Pressing back here stops FriendService and ends the process.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.brivevex.R;
import com.brivevex.adapter.user.NewFeaturePageAdapter;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.service.FriendService;

import java.util.ArrayList;

/**
 *  启动时候显示用户新增的功能的页面
 * 
 */
public class NewFeatureActivity extends Activity{
	//进入登录界面的按钮
	private Button btGoHead;
	private ImageView[] dots;  //小圆点的集合
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SharedPreferences sp = getSharedPreferences(ApplicationTools.GLOBALSP, Activity.MODE_PRIVATE);
		
		// If the package info cannot be read, the exception is printed and softVer keeps its
		// initial value, which is what gets stored.
		String softVer = "";
		try {
			softVer =  SystemTools.getPackageInfo(this).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//存储版本信息
		SharedPreferences.Editor editor = sp.edit();
		// Each time this screen is created, it overwrites the stored version with the current one.
		editor.putString("version", softVer);
		editor.commit();
		
		//加载新功能界面
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated without a parent and becomes the content view. The ViewPager is
        // later looked up inside it.
        ViewGroup main = (ViewGroup) inflater.inflate(R.layout.activity_new_feature,null);
		setContentView(main);
		//找到各个小页面需要加载的内容信息
		ArrayList<View> pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.new_feature_00, null));
		pageViews.add(inflater.inflate(R.layout.new_feature_01, null));
		pageViews.add(inflater.inflate(R.layout.new_feature_02, null));
		pageViews.add(inflater.inflate(R.layout.new_feature_03, null));
		pageViews.add(inflater.inflate(R.layout.new_feature_04, null));
		
		//设置进入按钮内容
		btGoHead = (Button)findViewById(R.id.bt_activity_new_feature_go_head);
		//为按钮加上监控事件
		btGoHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goNextActivity();
			}
		});
		
		//设置小圆点
		//添加小圆点 加载到相应的布局当中
		ViewGroup llIndicator = (ViewGroup)findViewById(R.id.ll_activity_new_feature_indicator);
		// There is one dot per page, so the five pages give dots at indices 0 to 4.
		dots = new ImageView[pageViews.size()];
		
		for(int i=0; i<pageViews.size(); i++){
			ImageView imageView = new ImageView(this);
			// Each dot is 20 by 20 pixels, with 20 pixels of padding on its left and right.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20,20));
			imageView.setPadding(20, 0, 20, 0);
			if(i == 0){
				//第一页显示为高亮
				imageView.setBackgroundResource(R.drawable.page_indicator_focused);
			}
			else {    
				//其它显示为灰色
				imageView.setBackgroundResource(R.drawable.page_indicator);
			}
			llIndicator.addView(imageView);
			dots[i] = imageView;
		}
		
		//设置ViewPager
		ViewPager vpNewFeature = (ViewPager)main.findViewById(R.id.vp_activity_new_feature_pages);
		vpNewFeature.setAdapter(new NewFeaturePageAdapter(pageViews));
		//滑动监控的监听事件
		vpNewFeature.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// For example, selecting position 2 sets dots 0, 1, 3 and 4 to the plain image and
				// dot 2 to the focused one.
				for(int i = 0;i<dots.length;i++){
					if(position != i){
						dots[i].setBackgroundResource(R.drawable.page_indicator);
					}
					else {
						dots[position].setBackgroundResource(R.drawable.page_indicator_focused);
					}
				}
				// With five pages the button appears at position 4. Nothing hides it again if the
				// user swipes back.
				if(position == dots.length -1){
				    //切换到最后一个页面的时候显示进入按钮
					btGoHead.setVisibility(Button.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * 进入登录页面
	 */
	private void goNextActivity() {
		//按钮触发点击事件，跳转登录界面
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		// Finishing removes this guide from the back stack, so pressing back from LoginActivity
		// does not return here.
		finish();
	}
	
	/**
	 * 停止服务并退出进程
	 */
	@Override
	public void onBackPressed() {
		// Stopping FriendService and then calling System.exit(0) ends the whole process, not just
		// this activity.
		Intent intent = new Intent(this, FriendService.class);
		stopService(intent);
		System.exit(0);
	}
}
