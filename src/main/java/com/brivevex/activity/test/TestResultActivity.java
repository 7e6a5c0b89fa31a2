/*
 * Asks GetTestResultTask for the outcome of a test from the chosen option ids, and shows the
 * test's header while it waits. The handler then shows the result text and draws a pie chart of
 * how earlier results are spread. It also adds any awarded energy to the user profile.
 * getPieRenderer gives each slice a colour from a fixed six-colour cycle.
 */
package com.brivevex.activity.test;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.brivevex.R;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.asynctask.test.GetTestResultTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.test.Test;
import com.brivevex.entity.test.TestStatic;
import com.brivevex.parse.test.TestResultParse;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class TestResultActivity extends Activity {
	private static String tag = TestResultActivity.class.getName();
	
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask.getInstance(R.drawable.head_loading, R.drawable.default_user, true);
	
	private Dialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_test_result);
		
		Test test = this.getIntent().getExtras().getParcelable("test");
		ArrayList<String> answers = this.getIntent().getExtras().getStringArrayList("answers");
		
		ImageView ivPhoto = (ImageView)findViewById(R.id.iv_test_item_photo);
		// Queues the test's image for loading into the header photo view.
		imageUpdateTask.addImageView(test.getImage(), ivPhoto, null, "");
		
		((TextView)findViewById(R.id.tv_test_item_title)).setText(test.getName());
		((TextView)findViewById(R.id.tv_test_item_count)).setText(getResources().getString(R.string.tip_has_tested_account) + test.getCount());
		((TextView)findViewById(R.id.tv_test_item_intro)).setText("        " + test.getDesc());
		
		findViewById(R.id.iv_activity_test_result_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				onBackPressed();
			}
		});
		
		progressDialog = SystemTools.createLoadingDialog(this);
		GetTestResultTask task = new GetTestResultTask(handler, this);
		// The test and the answer ids go to the task together; its reply comes back to the handler
		// as a TestResultParse under "result".
		task.execute(test, answers);
	}
	
	private Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			// Closes the loading dialog whatever the outcome.
			progressDialog.cancel();
			Bundle bundle = msg.getData();
			TestResultParse result = bundle.getParcelable("result");
			switch (result.getResultStatus()) {
				case ApplicationTools.OPERATION_SUCCESS:
					// Without a result object, the text and chart are skipped, but the energy step
					// below still runs.
					if(result.getTestResult() != null){
						((TextView)findViewById(R.id.tv_activity_test_result_answer)).setText(result.getTestResult().getResult());
						((TextView)findViewById(R.id.tv_activity_test_result_desc)).setText(result.getTestResult().getResultDetail());
						
						ArrayList<TestStatic> testStatics = result.getTestResult().getTestStatics();
						// The chart is built only when there is at least one statistic.
						if(testStatics != null && testStatics.size() > 0){
							CategorySeries pieSeries = new CategorySeries("");
							// The sum of all counts is the denominator for each slice's label. If
							// every count is zero, the float division gives NaN instead of
							// throwing.
							int totalCount = 0;
							for(int i=0;i<testStatics.size();i++){
								totalCount += testStatics.get(i).getTestCount();
							}
							for(int i=0;i<testStatics.size();i++){
								// The pattern always prints two decimals and at least one integer
								// digit, e.g. 7.5 becomes "7.50".
								DecimalFormat fnum = new DecimalFormat("##0.00");
								// The count is turned into a float before dividing, so integer
								// division does not drop the fraction. For counts 3 and 1, the
								// total is 4 and the labels start "75.00%:" and "25.00%:".
								float percentage = (testStatics.get(i).getTestCount() * 1.0f) / totalCount * 100;
								// The slice value is the raw count, and the chart sizes slices
								// from these values. The percentage only appears in the label
								// text.
								pieSeries.add(fnum.format(percentage) + "%:" + testStatics.get(i).getResultEl(), testStatics.get(i).getTestCount());
							}
							
							LinearLayout llGraph = (LinearLayout) findViewById(R.id.ll_activity_test_result_graph);
							// The renderer gets one series renderer per slice, so the colour count
							// matches pieSeries.
							GraphicalView mChartView = ChartFactory.getPieChartView(TestResultActivity.this, pieSeries, getPieRenderer(pieSeries.getItemCount()));
							// Each successful reply appends another chart view to this layout.
							llGraph.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
						}
					}
					
					try {
						// Reading the value or parsing it with Integer.parseInt can throw. The
						// catch below keeps such a failure from affecting the result already
						// shown.
						String energy = result.getDataParser().getString("energy");
						
						// The comparison is against the string "0", and the credit and toast are
						// skipped when no user profile is loaded.
						if(!"0".equals(energy) && ApplicationTools.userProfile != null){
							ApplicationTools.userProfile.setEnergyValue(ApplicationTools.userProfile.getEnergyValue()+Integer.parseInt(energy));
							
							SystemTools.showToast(TestResultActivity.this, getResources().getString(R.string.toast_add_energy) + energy + getResources().getString(R.string.toast_num_energy));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;

				default:
					ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), TestResultActivity.this);
					Log.d(TestResultActivity.tag, result.getResultMsg());
					break;
			}
        }
	};
	
	/**
	 * Returns a renderer with one series renderer per slice. Colours repeat every six slices: with
	 * size 8, slices get r1 to r6, then r1 and r2. The same renderer object is reused for repeated
	 * colours.
	 */
	private DefaultRenderer getPieRenderer(int size) {  
        DefaultRenderer renderer = new DefaultRenderer();  
        renderer.setPanEnabled(true);
        renderer.setZoomButtonsVisible(false);
        renderer.setZoomEnabled(true);
        renderer.setChartTitleTextSize(20);  
        
        SimpleSeriesRenderer r1 = new SimpleSeriesRenderer();
        r1.setColor(Color.rgb(0xd5, 0x7e, 0xf9));
        SimpleSeriesRenderer r2 = new SimpleSeriesRenderer();  
        r2.setColor(Color.rgb(0x65, 0x9c, 0xf6));  
        SimpleSeriesRenderer r3 = new SimpleSeriesRenderer(); 
        r3.setColor(Color.rgb(0x42, 0xf9, 0xb6)); 
        SimpleSeriesRenderer r4 = new SimpleSeriesRenderer();
        r4.setColor(Color.rgb(0xbb, 0xf9, 0x42));
        SimpleSeriesRenderer r5 = new SimpleSeriesRenderer();  
        r5.setColor(Color.rgb(0xf9, 0xb6, 0x42));  
        SimpleSeriesRenderer r6 = new SimpleSeriesRenderer(); 
        r6.setColor(Color.rgb(0xf9, 0x6d, 0x42));
        
        for(int i=0;i<size;i++){
        	// For non-negative i, i%6 is always 0 to 5, so one of the six cases always matches.
        	switch (i%6) {
			case 0:
				renderer.addSeriesRenderer(r1);  
				break;
			case 1:
				renderer.addSeriesRenderer(r2);
				break;
			case 2:
				renderer.addSeriesRenderer(r3);
				break;
			case 3:
				renderer.addSeriesRenderer(r4);
				break;
			case 4:
				renderer.addSeriesRenderer(r5);
				break;
			case 5:
				renderer.addSeriesRenderer(r6);
				break;
			default:
				break;
			}
        }
        
        renderer.setLabelsTextSize(20);
        renderer.setLabelsColor(Color.BLACK);
        // The legend is hidden because each slice label already carries its percentage and result
        // text.
        renderer.setShowLegend(false);
        renderer.setAntialiasing(true);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setAxesColor(Color.WHITE);
        
        return renderer;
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
}
