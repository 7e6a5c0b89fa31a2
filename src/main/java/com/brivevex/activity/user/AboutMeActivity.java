/*
 * Shows a static screen with no title bar. Its back control closes the screen. Its phone button
 * opens the dialer with the service number from string resources already filled in; ACTION_DIAL
 * only prefills the number and the user still places the call.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.brivevex.R;

/**
 * 
 * 关于我们
 * 
 * 
 */
public class AboutMeActivity extends Activity {
	/** get the name of this class for Log */
	private static String tag = AboutMeActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one after content is
		// added throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载布局文件
		setContentView(R.layout.activity_about_us);
		// 返回上一个界面
		findViewById(R.id.iv_activity_about_us_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		findViewById(R.id.bt_activity_about_me_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dialIntent =  new Intent(Intent.ACTION_DIAL, 
					      Uri.parse("tel:" + getResources().getString(R.string.tip_service_phone_number))    ); 
			    AboutMeActivity.this.startActivity(dialIntent);                                                
			}
		});
	}
}
