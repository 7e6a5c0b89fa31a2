/*
 * Shows which of the 24 hours of a chosen date are open for the consultant whose id comes in the
 * intent extra. The date starts as today. Each change in the date picker reformats searchDate and
 * calls fetchAppointmentDate, which shows a loading dialog and runs ConsultantMoreTimeTask with
 * the id and date. mHandler receives the parsed result on the UI thread, recolours the hour
 * buttons and closes the dialog.
 */
package com.brivevex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.brivevex.R;
import com.brivevex.asynctask.ConsultantMoreTimeTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.ConsultantFreeTimeParse;

import java.util.ArrayList;
import java.util.Calendar;

public class ConsultantMoreTimeActivity extends Activity {

	private static final String tag = ConsultantMoreTimeActivity.class.getName();
	/**
	 * Per-hour status codes in the server's free-time list; any other value is drawn as
	 * unavailable.
	 */
	private static final String APPOINTMENT_AVAILABLE="1";
	private static final String APPOINTMENT_SELECTED="2";
	private Dialog dialog;
	private String consultantId;
	private String searchDate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultant_more_time);
		consultantId=getIntent().getStringExtra("consultantId");
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year=calendar.get(Calendar.YEAR);
		int monthOfYear=calendar.get(Calendar.MONTH);
		int dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar and DatePicker months are zero-based, so one is added before formatting; for
		// example, month index 0 is formatted as month 1.
		searchDate=SystemTools.formatDate(year, monthOfYear+1, dayOfMonth);
		DatePicker.OnDateChangedListener dateChangedListener= new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				searchDate=SystemTools.formatDate(year, monthOfYear+1, dayOfMonth);
				fetchAppointmentDate();

			}
		};
		
	// The picker starts on the same date as searchDate, so the first request matches what is
	// shown.
	final DatePicker picker=	(DatePicker)	findViewById(R.id.dp_activity_consultant_more_time_selector);
	picker.init(year, monthOfYear, dayOfMonth,dateChangedListener);
	findViewById(R.id.iv_activity_consultant_more_time_back).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConsultantMoreTimeActivity.this.finish();
			
		}
	});
	fetchAppointmentDate();
	}
	
	

	Handler mHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			ConsultantFreeTimeParse result = msg.getData().getParcelable("result");
			LinearLayout llTimes = (LinearLayout) findViewById(R.id.ll_activity_consultant_more_time_times);

			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				ArrayList<String> hours = result.getFreeTime();
				// Hour buttons are found by the string tags "0" to "23" inside llTimes, and hour i
				// takes entry i of the list, so the list must hold at least 24 entries.
				for (int i = 0; i < 24; i++) {
					Button btn = (Button) llTimes.findViewWithTag(i+"");
					if(APPOINTMENT_AVAILABLE.equals(hours.get(i))){
						btn.setBackgroundResource(R.drawable.clock_0);
					}else if(APPOINTMENT_SELECTED.equals(hours.get(i))){
						btn.setBackgroundResource(R.drawable.clock_ordered);
					}else {
						btn.setBackgroundResource(R.drawable.clock_unable);
					}
				}
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), ConsultantMoreTimeActivity.this);
				Log.d(tag, result.getResultMsg());
				break;
			}
			
			// Cancels the dialog from the latest fetchAppointmentDate call, on success and failure
			// alike.
			dialog.cancel();
			super.handleMessage(msg);
		}
	};
	
	
	public void fetchAppointmentDate(){
		// an earlier date's request is answered by then, or no longer waited for
		if (dialog != null) {
			dialog.cancel();
		}
		// The field is reassigned on every call, so mHandler closes only the most recent dialog.
		dialog=	SystemTools.createLoadingDialog(this);
		new ConsultantMoreTimeTask(mHandler, this).execute(consultantId,searchDate);
	}

}
