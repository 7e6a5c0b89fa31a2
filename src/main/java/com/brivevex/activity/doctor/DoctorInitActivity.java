/*
 * Shows the doctor section's opening layout for SHOW_TIME ms, then starts DoctorMainActivity and
 * finishes, so Back does not return to this screen.
 */
package com.brivevex.activity.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brivevex.R;

/**
 * 心理医生启动页: shows the section's opening picture, then opens its home screen.
 */
public class DoctorInitActivity extends Activity {

	/* how long the opening picture shows, in ms */
	private static final int SHOW_TIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_init);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(DoctorInitActivity.this,
						DoctorMainActivity.class));
				finish();
			}
		}, SHOW_TIME);
	}
}
