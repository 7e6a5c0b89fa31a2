/*
 * Shows one of two statistics charts, chosen by the "type" intent extra: a line chart of
 * life-index data when it is "1", otherwise a bar chart of event-index data. Both datasets come
 * from the DBHelper singleton. They are paired with renderers built by getRenderer or by
 * getBarDemoRenderer, which finishes its setup in setChartSettings.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.common.DBHelper;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class StaticActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_static_show);
		String type = getIntent().getStringExtra("type");
		LinearLayout llChart = (LinearLayout) findViewById(R.id.ll_activity_static_show_chart);
		TextView tvTitle = (TextView) findViewById(R.id.tv_activity_static_show_title);
		// Any value other than "1" falls through to the bar chart.
		if (type.equals("1")) {
			tvTitle.setText(R.string.tip_happy_index_line_chart);
			GraphicalView mChartView = ChartFactory.getLineChartView(this, DBHelper.getInstance(this).getLifeIndexDataset(), getRenderer());
			llChart.addView(mChartView, new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		} else {
			tvTitle.setText(R.string.tip_press_statistics_chart);
			GraphicalView mChartView = ChartFactory.getBarChartView(this, DBHelper.getInstance(this).getEventIndexDataset(), getBarDemoRenderer(), BarChart.Type.DEFAULT);
			llChart.addView(mChartView, new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		findViewById(R.id.iv_activity_static_show_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StaticActivity.this.finish();
			}
		});
	}
	
	/**
	 * Styles the line chart with white labels and axes on black and a fixed Y range of 0 to 6. It
	 * adds two series renderers that achartengine applies to the dataset's series in order: a
	 * plain red line first, then a green line with filled circle points.
	 */
	public XYMultipleSeriesRenderer getRenderer() {// 这里是获取渲染
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(15);// 设置说明文字大小
		renderer.setLabelsTextSize(15);// 设置标签文字的大小
		renderer.setLegendTextSize(20);// 设置图例说明文字的大小
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setAxesColor(Color.WHITE);
		renderer.setMarginsColor(Color.BLACK);// 背景颜色
		renderer.setXTitle("天");// 设置X轴说明
		renderer.setYTitle("幸福指数");// 设置Y轴说明
		renderer.setShowGrid(true);
		renderer.setYAxisMin(0);// 设置Y轴最小值
		renderer.setYAxisMax(6);// 设置Y轴最大值

		
		 XYSeriesRenderer r = new XYSeriesRenderer();
		 r.setColor(Color.RED); //设置颜色  
		  r.setLineWidth(2.5f); //设置线宽  
		  renderer.addSeriesRenderer(r);  
		  //设置第二条线  
		  XYSeriesRenderer r2 = new XYSeriesRenderer();  
		  r2.setColor(Color.GREEN); //设置颜色  
		  r2.setFillPoints(true);  
		  r2.setPointStyle(PointStyle.CIRCLE); //设置点的样式  
		 r2.setLineWidth(2.5f); //设置线宽  
		  renderer.addSeriesRenderer(r2);
		return renderer;
	}

    /**
     * Builds one blue series renderer that prints each bar's value; the axis, label and range
     * settings come from setChartSettings.
     */
    public XYMultipleSeriesRenderer getBarDemoRenderer() {
    	XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();    
      SimpleSeriesRenderer r = new SimpleSeriesRenderer();    
      r.setColor(Color.BLUE);   
      r.setDisplayChartValues(true);
      renderer.addSeriesRenderer(r);
      setChartSettings(renderer);  
      return renderer;
    }
    
	/**
	 * Sets the bar chart's colours, titles, grid and X axis, replacing numeric X labels with
	 * letters.
	 */
	private void setChartSettings(XYMultipleSeriesRenderer renderer) {
		renderer.setLabelsColor(Color.WHITE);
		renderer.setAxesColor(Color.WHITE);
		renderer.setMarginsColor(Color.BLACK);
		renderer.setAxisTitleTextSize(15);// 设置说明文字大小
		renderer.setLabelsTextSize(15);// 设置标签文字的大小
		renderer.setLegendTextSize(20);// 设置图例说明文字的大小
		renderer.setXTitle("事件类型");// 设置X轴说明
		renderer.setYTitle("合计次数");// 设置Y轴说明
		renderer.setShowGrid(true);
	    // Passing 0 turns off automatic numeric X labels, so only the text labels added below are
	    // drawn.
	    renderer.setXLabels(0);
		String[] labels = new String[] { "a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t"};

		// Places the labels at x = 1 through 20: i = 1 puts "a" at x = 1 and i = 20 puts "t" at x
		// = 20.
		for (int i = 1; i <= labels.length; i++) {
		  renderer.addTextLabel(i, labels[i - 1]);
		}
		// An X range of 0 to 21 leaves one unit of space beyond the first and last labelled
		// positions.
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(21);
	}
}
