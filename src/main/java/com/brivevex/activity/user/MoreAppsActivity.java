/*
 * Lists three apps; tapping a row opens its address from ApplicationTools with ACTION_VIEW and
 * leaves the system to choose the app that handles it.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brivevex.R;
import com.brivevex.common.ApplicationTools;

/**
 * 更多应用: each row opens its app's download address.
 */
public class MoreAppsActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_apps);
		findViewById(R.id.iv_activity_more_apps_back).setOnClickListener(this);
		findViewById(R.id.llDoctor).setOnClickListener(this);
		findViewById(R.id.llMagzine).setOnClickListener(this);
		findViewById(R.id.llTest).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llDoctor:
			download(ApplicationTools.app_doctor_url);
			break;
		case R.id.llMagzine:
			download(ApplicationTools.app_magazine_url);
			break;
		case R.id.llTest:
			download(ApplicationTools.app_test_url);
			break;
		// Reached only by the back button, the one other view with this listener.
		default:
			finish();
			break;
		}
	}

	private void download(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
