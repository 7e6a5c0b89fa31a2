/*
 * Shows one image from the "url" extra full screen, lets the user pan it with one finger and
 * pinch-zoom it with two, and toggles the menu bar on a tap without movement. onTouch keeps the
 * gesture state in fields: matrix is what the view draws, savedMatrix is a snapshot taken when a
 * drag or pinch begins, start and mid are the anchor points, and oldDist is the starting finger
 * spacing. Each move rebuilds matrix from savedMatrix plus the offset or scale measured from that
 * anchor, so changes do not pile up event by event. spacing and midPoint read pointers 0 and 1, so
 * they are only called while two fingers are down.
 */
package com.brivevex.activity;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.brivevex.R;
import com.brivevex.asynctask.ImageBatchUpdateTask;

/**
 * Full-screen viewer for one image. A single tap toggles the menu bar, a one-finger drag pans the
 * image and a two-finger pinch scales it, all through the view's image matrix.
 */
public class ViewImageActivity extends Activity implements OnTouchListener {
	private LinearLayout llMenu;
	/**
	 * The transform given to the image view after every handled event; savedMatrix is its copy at
	 * the start of the current drag or pinch.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when the pinch began and the divisor of the scale; a pinch only starts when
	 * it is above 10 px, so the division never sees a value near zero.
	 */
	float oldDist;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Moves are ignored while NONE, so after one finger of a pinch lifts, the remaining finger
	 * does not pan until a new first-finger down.
	 */
	int mode = NONE;
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(R.drawable.head_loading, R.drawable.head_fail, true);
	/**
	 * Set to false by any real move or pinch and read and reset on ACTION_UP.
	 */
	private Boolean isClick = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before setContentView so the layout is built for a window without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret_image);
		final String imageUrl = getIntent().getStringExtra("url");
		llMenu = (LinearLayout) findViewById(R.id.ll_activity_secret_image_menu);
		ImageView ivImage = (ImageView) findViewById(R.id.iv_activity_secret_image);
		// 显示动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(this,
				R.drawable.loading_animation);
		ivImage.startAnimation(loadingAnimation);
		// The "url" extra is the whole address of the image.
		imageUpdateTask.addImageView(imageUrl, ivImage, null, "");
		ivImage.setOnTouchListener(this);
		findViewById(R.id.iv_activity_secret_image_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView myImageView = (ImageView) v;
		// setImageMatrix only takes effect with the MATRIX scale type, so it is set on every
		// touch.
		myImageView.setScaleType(ScaleType.MATRIX);
		// Masking drops the pointer-index bits, so a second finger's down or up matches
		// ACTION_POINTER_DOWN or ACTION_POINTER_UP whatever its index.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 手指压下屏幕
		case MotionEvent.ACTION_DOWN:
			// Starting from the view's current matrix keeps the image where the previous scale
			// type drew it, so the first drag does not jump.
			matrix.set(myImageView.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Below 10 px the distance ratio is unstable, so a pinch only starts once the fingers
			// are farther apart.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;
			// isClick stays true unless a move or pinch happened since the last up, so this up
			// counts as a tap.
			if (isClick) {
				Log.d("", "return false");
				if (llMenu.getVisibility() == View.VISIBLE)
					llMenu.setVisibility(View.GONE);
				else
					llMenu.setVisibility(View.VISIBLE);
				// Returning here skips setImageMatrix, which loses nothing because matrix has not
				// changed since it was last applied.
				return true;
			} else {
				Log.d("", "Move and Zoom");
				// Reset so the next gesture starts out as a possible tap.
				isClick = true;
				break;
			}
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				Log.d("", dx + "---" + dy);
				// A move event with zero offset is not movement, so the gesture can still count as
				// a tap.
				if (dx == 0 && dy == 0)
					break;
				isClick = false;
				// Offsets are measured from the down point, so each move re-applies to savedMatrix
				// instead of adding up.
				matrix.set(savedMatrix);
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM) {
				isClick = false;
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// For example, fingers 100 px apart at start and 150 px now give a scale of
					// 1.5 around the midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// Reached by every case except a tap, so the view always shows the current matrix,
		// including right after a down.
		myImageView.setImageMatrix(matrix); // display the transformation on
											// screen
		return true; // indicate event was handled
	}

	/**
	 * 手指为两点时可以调用此方法进行距离计算
	 */
	private float spacing(MotionEvent event) {
		// Offsets between pointer 0 and pointer 1 on each axis.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Straight-line distance between pointers 0 and 1; needs two pointers down.
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 手指为两点时可以调用此方法计算中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// For example, (100,200) and (300,400) give (200,300).
		point.set(x / 2, y / 2);
	}
}
