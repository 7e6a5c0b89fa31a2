/*
 * Acts as a hub screen whose tiles open the consultation list, tests, Q&A community and knowledge
 * pages, while tapping the round user photo opens the personal center. The photo is set in
 * onResume rather than onCreate, so a picture changed in the personal center shows on return. It
 * reads login state, cached bitmap and profile from ApplicationTools.
 */
package com.brivevex.activity.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brivevex.R;
import com.brivevex.activity.ConsultantListActivity;
import com.brivevex.activity.knowledge.KnowledgeIndexActivity;
import com.brivevex.activity.qa.QAQuestionListActivity;
import com.brivevex.activity.test.TestsActivity;
import com.brivevex.activity.user.PersonalCenterActivity;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.redefine.CircularImage;

public class DoctorMainActivity extends Activity {

	private CircularImage ivUserPhoto;
	/**
	 * Here default_user is the image used when a download fails.
	 */
	ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask.getInstance(
			R.drawable.head_loading, R.drawable.default_user, true);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_main);
		
		//点击返回
        findViewById(R.id.iv_activity_doctor_main_back).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
        
      //我的咨询
        findViewById(R.id.ll_activity_doctor_main_cloud).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(DoctorMainActivity.this, ConsultantListActivity.class);
				startActivity(intent);
			}
		});
        
        //我的测试
        findViewById(R.id.ll_activity_doctor_main_test).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(DoctorMainActivity.this, TestsActivity.class);
				startActivity(intent);
			}
		});
        
        //问答社区
        findViewById(R.id.ll_activity_doctor_main_qa).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(DoctorMainActivity.this, QAQuestionListActivity.class);
				startActivity(intent);
			}
		});
        
        //科普
        findViewById(R.id.ll_activity_doctor_main_knowledge).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(DoctorMainActivity.this, KnowledgeIndexActivity.class);
				startActivity(intent);
			}
		});
        
      //初始化页面
		ivUserPhoto = (CircularImage)findViewById(R.id.iv_activity_doctor_main_user_photo);
		
        //个人信息修改
        ivUserPhoto.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(DoctorMainActivity.this, PersonalCenterActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        //设置用户头像
        if(ApplicationTools.hasLogin){
        	if(ApplicationTools.userBitmap != null){
        		ivUserPhoto.setImageBitmap(ApplicationTools.userBitmap);
        	}else{
        		if(!(ApplicationTools.userProfile.getSecHeadPicture().equals(""))){
        			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
        					R.drawable.loading_animation);
        			ivUserPhoto.startAnimation(hyperspaceJumpAnimation);
        			imageUpdateTask.addImageView(
        					ApplicationTools.userProfile.getSecHeadPicture(),
        					ivUserPhoto, null, "");
        		}else{
        			ivUserPhoto.setBackgroundResource(R.drawable.default_user);
        		}
        	}
        }else{
        	ivUserPhoto.setImageResource(R.drawable.anonymous);
        }
        
	}
	
}
