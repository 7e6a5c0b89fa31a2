/*
 * Lets the user pick a photo from the gallery or camera, draw coloured strokes on it, erase or
 * undo them, pan and zoom it, and rotate it, then returns the result to the caller as JPEG bytes.
 * The picture is held in layers: backBitmap stays clean, transBitmap gathers strokes on a
 * transparent overlay, and drawBitmap, the one on screen, is rebuilt as back plus overlay after
 * every change. The tool buttons swap between two touch listeners. The drawing one maps view
 * coordinates to bitmap pixels through the ImageView's matrix, and the pan/zoom one edits that
 * matrix. Each stroke is also kept on its own layer so undo can cut it back out of the overlay,
 * and loading, clearing or rotating replaces the bitmaps together, rebuilds transCanvas and
 * empties that history.
 */
package com.brivevex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.activity.secret.SecretPublishActivity;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AddImageActivity extends Activity {
	private final String tag = AddImageActivity.class.getName();

	private ImageView ivImage;
	private RelativeLayout rlImage;
	private TextView tvDebug;
	private ImageView ivDebug;
	private ImageView ivRed;
	private ImageView ivGreen;
	private ImageView ivBlue;
	private ImageView ivBlack;
	private ImageView ivWhite;
	private LinearLayout llColor;
	private ImageView ivZoom;
	private ImageView ivLine1;
	private ImageView ivLine2;
	private ImageView ivLine3;
	private LinearLayout llLine;
	private ImageView ivDraw;
	private ImageView ivDel;
	/**
	 * Bitmap decoded from the chosen source; back and draw layers are derived from it when a
	 * picture is loaded.
	 */
	private Bitmap originBitmap;
	/**
	 * Clean background that every recomposition of drawBitmap starts from, so erasing strokes
	 * never removes picture pixels.
	 */
	private Bitmap backBitmap;
	/**
	 * Transparent overlay holding every stroke drawn so far; it must match drawBitmap's size
	 * because it is drawn at 0,0.
	 */
	private Bitmap transBitmap;
	private Bitmap drawBitmap;
	/**
	 * Canvas over transBitmap; it has to be recreated whenever transBitmap is replaced, or strokes
	 * would go to the old bitmap.
	 */
	private Canvas transCanvas;
	/**
	 * Canvas over the newest history layer, replaced on each ACTION_DOWN of the drawing listener.
	 */
	Canvas tempCanvas;

	// These matrices will be used to move and zoom image
	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken at the start of a gesture; each move resets matrix to it and applies the
	 * total offset, so deltas never pile up.
	 */
	Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	// Remember some things for zooming
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when the zoom began; later spacings are divided by it to get the scale.
	 */
	float oldDist;

	/**
	 * Window flags are set before the content view is attached so the layout is shown full screen.
	 * A bundled drawable seeds all layers so there is an image to show before the source dialog
	 * returns, and drawing is the initial touch mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 全屏设置，隐藏窗口所有装饰
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret_add_image);

		ivImage = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image);
		// copy with true gives a mutable ARGB_4444 bitmap; every layer takes its width and height
		// from it.
		originBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.new_feature_04).copy(
				Bitmap.Config.ARGB_4444, true);
		drawBitmap = Bitmap.createBitmap(originBitmap);
		backBitmap = Bitmap.createBitmap(originBitmap);
		// A freshly created bitmap is fully transparent, so the overlay starts with no strokes.
		transBitmap = Bitmap.createBitmap(drawBitmap.getWidth(), drawBitmap.getHeight(),
				Config.ARGB_4444);
		transCanvas = new Canvas(transBitmap);
		ivImage.setImageBitmap(drawBitmap);
		ivImage.setOnTouchListener(drawLinePointDelTouchListener);

		rlImage = (RelativeLayout) this.findViewById(R.id.rl_activity_secret_add_image);

		tvDebug = (TextView) this.findViewById(R.id.tv_activity_secret_add_image_debug);
		ivDebug = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image_debug);

		this.findViewById(R.id.iv_activity_secret_add_image_confirm).setOnClickListener(
				commonClickListener);
		this.findViewById(R.id.iv_activity_secret_add_image_retry).setOnClickListener(
				commonClickListener);
		this.findViewById(R.id.iv_activity_secret_add_image_cancel).setOnClickListener(
				commonClickListener);
		this.findViewById(R.id.iv_activity_secret_add_image_back).setOnClickListener(
				commonClickListener);

		this.findViewById(R.id.iv_activity_secret_add_image_round).setOnClickListener(
				managerClickListener);
		ivZoom = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image_zoom);
		ivZoom.setOnClickListener(managerClickListener);
		ivDraw = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image_draw);
		ivDraw.setOnClickListener(managerClickListener);
		this.findViewById(R.id.iv_activity_secret_add_image_clear).setOnClickListener(
				managerClickListener);
		ivDel = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image_del);
		ivDel.setOnClickListener(managerClickListener);
		this.findViewById(R.id.iv_activity_secret_add_image_backstep).setOnClickListener(
				managerClickListener);
		this.findViewById(R.id.iv_activity_secret_add_image_color)
				.setOnClickListener(managerClickListener);
		this.findViewById(R.id.iv_activity_secret_add_image_line).setOnClickListener(
				managerClickListener);

		llColor = (LinearLayout) this.findViewById(R.id.ll_activity_secret_add_image_color);
		llColor.setOnClickListener(managerClickListener);
		ivBlack = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image_black);
		ivBlack.setOnClickListener(colorClickListener);
		ivWhite = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image_white);
		ivWhite.setOnClickListener(colorClickListener);
		ivRed = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image_red);
		ivRed.setOnClickListener(colorClickListener);
		ivGreen = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image_green);
		ivGreen.setOnClickListener(colorClickListener);
		ivBlue = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image_blue);
		ivBlue.setOnClickListener(colorClickListener);

		llLine = (LinearLayout) this.findViewById(R.id.ll_activity_secret_add_image_line);
		llLine.setOnClickListener(managerClickListener);
		ivLine1 = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image_line1);
		ivLine1.setOnClickListener(lineClickListener);
		ivLine2 = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image_line2);
		ivLine2.setOnClickListener(lineClickListener);
		ivLine3 = (ImageView) this.findViewById(R.id.iv_activity_secret_add_image_line3);
		ivLine3.setOnClickListener(lineClickListener);

		// Passing true makes any item other than the first two finish the activity, since nothing
		// has been picked yet.
		this.showSelectSource(true);
	}

	/**
	 * Item 0 opens a picker for any image type and item 1 the camera; both answer through
	 * onActivityResult with their request codes. Any other item finishes the activity only when
	 * first is true, so from the retry button it just closes the dialog.
	 */
	private void showSelectSource(final boolean first) {
		CharSequence[] items = getResources().getStringArray(R.array.array_photo_source);
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.title_select_type)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 1) {
							Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							AddImageActivity.this.startActivityForResult(getImageByCamera, ApplicationTools.REQUEST_CAMERA);
						} else if (item == 0) {
							Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("image/*");
							AddImageActivity.this.startActivityForResult(getImage, ApplicationTools.REQUEST_ALLBUM);
						} else {
							if (first) {
								AddImageActivity.this.finish();
							}
						}
					}
				}).create();
		dlg.show();
	}

	private void processPhoto() {
		// The first encoding at quality 100 only measures size; its byte count sets the quality of
		// the second.
		ivDebug.setImageBitmap(drawBitmap);
		ByteArrayOutputStream baos0 = new ByteArrayOutputStream();
		drawBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos0);
		// Integer math: 6*1024*1000 = 6,144,000 divided by the byte count. A 122,880-byte JPEG
		// gives 50, anything up to 61,440 bytes reaches 100 or more and is capped at 100, and
		// anything over 6,144,000 bytes gives 0.
		int compressRadio = 6 * 1024 * 1000 / baos0.toByteArray().length;
		if (compressRadio >= 100)
			compressRadio = 100;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		drawBitmap.compress(Bitmap.CompressFormat.JPEG, compressRadio, baos);

		// The second encoding goes back as the "photo" extra with RESULT_OK; setResult comes
		// before finish so the caller receives it.
		Intent intent = new Intent(this, SecretPublishActivity.class);
		intent.putExtra("photo", baos.toByteArray());
		AddImageActivity.this.setResult(RESULT_OK, intent);
		AddImageActivity.this.finish();
	}

	/**
	 * Both branches rebuild the whole layer set from the new picture: old bitmaps are recycled,
	 * back and draw layers are re-derived, and a new transparent overlay is made. Failures in the
	 * album branch are dropped without logging.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = this.getContentResolver();
		if (requestCode == ApplicationTools.REQUEST_ALLBUM && data != null) {
			try {
				Uri originalUri = data.getData(); // 获得图片的uri

				// The new image is read and decoded before anything is recycled, so a failed read
				// or a file that is no picture leaves the current bitmaps in place.
				byte[] mContent = SystemTools.readStream(resolver.openInputStream(Uri.parse(originalUri
						.toString())));
				Bitmap picked = SystemTools.getPicFromBytes(mContent).copy(Bitmap.Config.ARGB_4444, true);
				originBitmap.recycle();
				drawBitmap.recycle();
				backBitmap.recycle();
				transBitmap.recycle();
				originBitmap = picked;
				Log.d(tag, originBitmap.getWidth() + "====" + originBitmap.getHeight());
				drawBitmap = Bitmap.createBitmap(originBitmap);
				backBitmap = Bitmap.createBitmap(originBitmap);
				transBitmap = Bitmap.createBitmap(drawBitmap.getWidth(), drawBitmap.getHeight(),
						Config.ARGB_4444);
				// History layers have the old picture's size, so they are recycled and the list
				// emptied; undo cannot reach strokes from a previous picture.
				for (int i = 0; i < tempBitMapList.size(); i++) {
					tempBitMapList.get(i).recycle();
				}
				tempBitMapList.clear();
				// The old canvas still points at the recycled overlay, so a new one is bound to
				// the new transBitmap.
				transCanvas = new Canvas(transBitmap);
				ivImage.setImageBitmap(drawBitmap);
				ivImage.invalidate();
			} catch (Exception e) {
			}
		} else if (requestCode == ApplicationTools.REQUEST_CAMERA) {
			try {

				// A null data intent or a missing "data" extra throws here and ends in the catch,
				// which only prints the trace.
				Bundle extras = data.getExtras();

				// The camera's bitmap is JPEG-encoded at full quality and then decoded from those
				// bytes through SystemTools.getPicFromBytes.
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				((Bitmap) extras.get("data")).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);

				byte[] mContent = jpeg.toByteArray();

				originBitmap.recycle();
				drawBitmap.recycle();
				backBitmap.recycle();
				transBitmap.recycle();
				originBitmap = SystemTools.getPicFromBytes(mContent).copy(Bitmap.Config.ARGB_4444, true);
				Log.d(tag, originBitmap.getWidth() + "====" + originBitmap.getHeight());
				drawBitmap = Bitmap.createBitmap(originBitmap);
				backBitmap = Bitmap.createBitmap(originBitmap);
				transBitmap = Bitmap.createBitmap(drawBitmap.getWidth(), drawBitmap.getHeight(),
						Config.ARGB_4444);
				for (int i = 0; i < tempBitMapList.size(); i++) {
					tempBitMapList.get(i).recycle();
				}
				tempBitMapList.clear();
				transCanvas = new Canvas(transBitmap);
				ivImage.setImageBitmap(drawBitmap);
				ivImage.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Undo: cuts the newest stroke layer out of the overlay and rebuilds the shown bitmap. With an
	 * empty history it only updates the debug text.
	 */
	private void backStep() {
		tvDebug.setText("tempBitMapList:" + tempBitMapList.size());
		if (tempBitMapList.size() > 0) {

			Canvas canvas = new Canvas(drawBitmap);
			Paint paint = new Paint();
			// DST_OUT keeps the destination where the source is clear and removes it where the
			// source is opaque. An overlay pixel under a fully opaque stroke pixel becomes
			// transparent, while layer pixels with alpha 0 leave the overlay unchanged.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setColor(color);
			paint.setStrokeWidth(strokeWidth);
			transCanvas.drawBitmap(tempBitMapList.get(tempBitMapList.size() - 1), 0, 0, paint);
			// Background first, overlay on top, so the picture shows through wherever the stroke
			// was removed.
			canvas.drawBitmap(backBitmap, 0, 0, null);
			canvas.drawBitmap(transBitmap, 0, 0, null);

			// Removing the newest entry makes the next undo target the stroke before it.
			tempBitMapList.remove(tempBitMapList.size() - 1);
			ivImage.invalidate();
		}
	}

	private OnClickListener commonClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			default:

				break;
			case R.id.iv_activity_secret_add_image_retry:
				AddImageActivity.this.showSelectSource(false);
				break;
			case R.id.iv_activity_secret_add_image_confirm:
				processPhoto();
				break;
			case R.id.iv_activity_secret_add_image_back:
			case R.id.iv_activity_secret_add_image_cancel:
				AddImageActivity.this.finish();
				break;
			}
		}
	};

	private OnClickListener managerClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			default:

				break;
			case R.id.iv_activity_secret_add_image_backstep:
				backStep();
				break;
			case R.id.iv_activity_secret_add_image_zoom: {
				// Zoom, draw and erase act as a radio group: the chosen button gets app_bg_white,
				// the others app_trans, and the image's touch listener is swapped to match.
				ivDel.setBackgroundColor(getResources().getColor(R.color.app_trans));
				ivDraw.setBackgroundColor(getResources().getColor(R.color.app_trans));
				ivZoom.setBackgroundColor(getResources().getColor(R.color.app_bg_white));
				ivImage.setOnTouchListener(manageTouchListener);
				break;
			}
			case R.id.iv_activity_secret_add_image_draw: {
				ivDel.setBackgroundColor(getResources().getColor(R.color.app_trans));
				ivDraw.setBackgroundColor(getResources().getColor(R.color.app_bg_white));
				ivZoom.setBackgroundColor(getResources().getColor(R.color.app_trans));
				del = false;
				ivImage.setOnTouchListener(drawLinePointDelTouchListener);
				break;
			}
			case R.id.iv_activity_secret_add_image_del: {
				ivDel.setBackgroundColor(getResources().getColor(R.color.app_bg_white));
				ivDraw.setBackgroundColor(getResources().getColor(R.color.app_trans));
				ivZoom.setBackgroundColor(getResources().getColor(R.color.app_trans));
				// Erase reuses the drawing listener; only the del flag changes how its paint
				// blends.
				del = true;
				ivImage.setOnTouchListener(drawLinePointDelTouchListener);
				break;
			}
			case R.id.iv_activity_secret_add_image_clear:
				// The shown bitmap is re-derived from the clean background, and a new empty
				// overlay drops every stroke. History is emptied because its layers no longer have
				// anything in the overlay to remove.
				drawBitmap = Bitmap.createBitmap(backBitmap);
				transBitmap = Bitmap.createBitmap(drawBitmap.getWidth(), drawBitmap.getHeight(),
						Config.ARGB_8888);
				tempBitMapList.clear();
				transCanvas = new Canvas(transBitmap);
				ivImage.setImageBitmap(drawBitmap);
				ivImage.invalidate();
				break;
			case R.id.iv_activity_secret_add_image_color: {
				// Colour and line popups toggle: a second press hides what the first showed.
				if (llColor.getVisibility() == View.VISIBLE) {
					llColor.setVisibility(View.GONE);
				} else {
					llColor.setVisibility(View.VISIBLE);
				}
				break;
			}
			case R.id.iv_activity_secret_add_image_line: {
				if (llLine.getVisibility() == View.VISIBLE) {
					llLine.setVisibility(View.GONE);
				} else {
					llLine.setVisibility(View.VISIBLE);
				}
				break;
			}
			case R.id.iv_activity_secret_add_image_round: {
				// rotate all layers by 90 degrees and drop the undo history
				Matrix m = new Matrix();
				m.postRotate(90);
				
				// Turning by 90 swaps width and height, so 640x480 becomes 480x640. The old
				// history layers and overlay canvas no longer fit, which is why both are replaced
				// below.
				backBitmap = Bitmap.createBitmap(backBitmap,0,0
						,backBitmap.getWidth(),backBitmap.getHeight(),m,true);
				drawBitmap = Bitmap.createBitmap(drawBitmap,0,0
						,drawBitmap.getWidth(),drawBitmap.getHeight(),m,true);
				transBitmap = Bitmap.createBitmap(transBitmap,0,0
						,transBitmap.getWidth(),transBitmap.getHeight(),m,true);
				
				for (int i = 0; i < tempBitMapList.size(); i++) {
					tempBitMapList.get(i).recycle();
				}
				tempBitMapList.clear();
				transCanvas = new Canvas(transBitmap);
				ivImage.setImageBitmap(drawBitmap);

				break;
			}
			}

		}
	};

	private OnClickListener colorClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// All swatch highlights are cleared and the popup hidden before the picked one is
			// marked, so exactly one swatch stays highlighted after a match.
			ivBlack.setBackgroundColor(getResources().getColor(R.color.app_trans));
			ivWhite.setBackgroundColor(getResources().getColor(R.color.app_trans));
			ivRed.setBackgroundColor(getResources().getColor(R.color.app_trans));
			ivGreen.setBackgroundColor(getResources().getColor(R.color.app_trans));
			ivBlue.setBackgroundColor(getResources().getColor(R.color.app_trans));
			llColor.setVisibility(View.GONE);

			switch (arg0.getId()) {
			default:
				break;
			case R.id.iv_activity_secret_add_image_white: {
				color = Color.WHITE;
				ivWhite.setBackgroundColor(getResources().getColor(R.color.app_bg_white));
				break;
			}
			case R.id.iv_activity_secret_add_image_black: {
				color = Color.BLACK;
				ivBlack.setBackgroundColor(getResources().getColor(R.color.app_bg_white));
				break;
			}
			case R.id.iv_activity_secret_add_image_red: {
				color = Color.RED;
				ivRed.setBackgroundColor(getResources().getColor(R.color.app_bg_white));
				break;
			}
			case R.id.iv_activity_secret_add_image_green: {
				color = Color.GREEN;
				ivGreen.setBackgroundColor(getResources().getColor(R.color.app_bg_white));
				break;
			}
			case R.id.iv_activity_secret_add_image_blue: {
				color = Color.BLUE;
				ivBlue.setBackgroundColor(getResources().getColor(R.color.app_bg_white));
				break;
			}
			}

			// Picking a colour always leaves erase or zoom mode and returns to drawing with the
			// draw button highlighted, even when the id matched no case.
			del = false;
			ivImage.setOnTouchListener(drawLinePointDelTouchListener);
			ivDel.setBackgroundColor(getResources().getColor(R.color.app_trans));
			ivDraw.setBackgroundColor(getResources().getColor(R.color.app_bg_white));
			ivZoom.setBackgroundColor(getResources().getColor(R.color.app_trans));
		}
	};

	private OnClickListener lineClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Widths are in bitmap pixels because the paint draws on the bitmaps, so a width looks
			// thicker on screen when zoomed in. Choosing a width does not change the current tool.
			ivLine1.setBackgroundColor(getResources().getColor(R.color.app_trans));
			ivLine2.setBackgroundColor(getResources().getColor(R.color.app_trans));
			ivLine3.setBackgroundColor(getResources().getColor(R.color.app_trans));
			llLine.setVisibility(View.GONE);

			switch (arg0.getId()) {
			default:
				break;
			case R.id.iv_activity_secret_add_image_line1: {
				strokeWidth = 3;
				ivLine1.setBackgroundColor(getResources().getColor(R.color.app_bg_white));
				break;
			}
			case R.id.iv_activity_secret_add_image_line2: {
				strokeWidth = 6;
				ivLine2.setBackgroundColor(getResources().getColor(R.color.app_bg_white));
				break;
			}
			case R.id.iv_activity_secret_add_image_line3: {
				strokeWidth = 9;
				ivLine3.setBackgroundColor(getResources().getColor(R.color.app_bg_white));
				break;
			}
			}

		}
	};

	/**
	 * Latest move position in view coordinates; it is the end of the segment being drawn.
	 */
	private float clickX = 0;
	private float clickY = 0;

	/**
	 * Start of the next segment; it moves to the last end after every segment, so move events form
	 * one connected line.
	 */
	private float startX = 0;
	private float startY = 0;
	/**
	 * Position of ACTION_DOWN, used only to tell a tap from a drag on ACTION_UP.
	 */
	private float oriX = 0;
	private float oriY = 0;

	/**
	 * The white default and width 3 match the first swatch choices until the user picks others.
	 */
	private int color = Color.WHITE;
	private float strokeWidth = 3;

	/**
	 * When true, the drawing listener clears strokes instead of painting them.
	 */
	private boolean del = false;

	/**
	 * Per-stroke layers used for undo, oldest first, never more than two.
	 */
	private ArrayList<Bitmap> tempBitMapList = new ArrayList<Bitmap>();

	private OnTouchListener drawLinePointDelTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// getAction() is compared unmasked, so a second finger's pointer-down and pointer-up
			// events match no branch and return false.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// History is capped before the new layer is added. With strokes A and B stored,
				// starting C recycles A and leaves [B, C], so at most two strokes can be undone.
				if (tempBitMapList.size() >= 2) {
					tempBitMapList.get(0).recycle();
					tempBitMapList.remove(0);
				}
				Bitmap temp = Bitmap.createBitmap(drawBitmap.getWidth(), drawBitmap.getHeight(),
						Bitmap.Config.ARGB_4444);
				tempCanvas = new Canvas(temp);
				tempBitMapList.add(temp);
				startX = event.getX();
				startY = event.getY();
				oriX = event.getX();
				oriY = event.getY();
				// Returning true on ACTION_DOWN is what makes the view deliver the following MOVE
				// and UP events to this listener.
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				clickX = event.getX();
				clickY = event.getY();
				drawLine(v);

				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A tap is recognised only when the up position equals the down position exactly;
				// then a dot is drawn, since a tap yields no segment.
				if (oriX == event.getX() && oriY == event.getY()) {
					drawPoint(v);
					return true;
				}

				return false;
			}
			return false;
		}
	};

	/**
	 * Draws one segment from the previous point to the current one on both the stroke's history
	 * layer and the overlay, then recomposes the shown bitmap. The debug text lists the container
	 * size, the nine matrix values and the drawable bounds.
	 */
	private void drawLine(View v) {
		float[] values = new float[9];
		ivImage.getImageMatrix().getValues(values);
		String debug="";
		debug+="LinearLayout width"+rlImage.getWidth()+"\n";
		debug+="LinearLayout height"+rlImage.getHeight()+"\n";
		for(float f:values){
			debug+=(f+"\n");
		}
		Rect rect = ivImage.getDrawable().getBounds();
		debug+="rect.width"+rect.width()+"\n";
		debug+="rect.height"+rect.height()+"\n";
		debug+="rect.left"+rect.left+"\n";
		debug+="rect.top"+rect.top+"\n";
		tvDebug.setText(debug);
		
		Canvas canvas = new Canvas(drawBitmap);
		Paint paint = new Paint();
		// In erase mode the empty history layer stays empty, while on the overlay the path is
		// cleared. Only drawn strokes are erased; the picture survives because drawBitmap is
		// rebuilt from backBitmap.
		if (del) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		// values[0] and values[4] are the X and Y scale and values[2] and values[5] the X and Y
		// translation, so (x - transX) / scaleX gives a bitmap pixel. With scale 2 and translation
		// 40, a touch at x 140 maps to (140 - 40) / 2 = 50. The skew entries are not used.
		tempCanvas.drawLine((float) ((startX - values[2])/values[0]),
				(float) ((startY - values[5])/values[4]),
				(float) ((clickX - values[2])/values[0]),
				(float) ((clickY - values[5])/values[4]), paint);
		transCanvas.drawLine((float) ((startX - values[2])/values[0]),
				(float) ((startY - values[5])/values[4]),
				(float) ((clickX - values[2])/values[0]),
				(float) ((clickY - values[5])/values[4]), paint);
		// The whole picture is recomposed on each move so erased overlay pixels show the
		// background again.
		canvas.drawBitmap(backBitmap, 0, 0, null);
		canvas.drawBitmap(transBitmap, 0, 0, null);
		startX = clickX;
		startY = clickY;
		v.invalidate();
	}

	/**
	 * Draws a dot at the tap position, mapped to bitmap pixels the same way as drawLine. A ring of
	 * radius w/4 with stroke width w/2 reaches from the centre to w/2, a solid dot as wide as a
	 * line. For w = 6 that is radius 1.5 and stroke 3, covering 0 to 3 around the centre.
	 */
	private void drawPoint(View v) {
		float[] values = new float[9];
		ivImage.getImageMatrix().getValues(values);
		String debug="";
		debug+="LinearLayout width"+rlImage.getWidth()+"\n";
		debug+="LinearLayout height"+rlImage.getHeight()+"\n";
		for(float f:values){
			debug+=(f+"\n");
		}
		Rect rect = ivImage.getDrawable().getBounds();
		debug+="rect.width"+rect.width()+"\n";
		debug+="rect.height"+rect.height()+"\n";
		debug+="rect.left"+rect.left+"\n";
		debug+="rect.top"+rect.top+"\n";
		tvDebug.setText(debug);
		
		Canvas canvas = new Canvas(drawBitmap);
		Paint paint = new Paint();
		if (del) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth / 2);
		tempCanvas.drawCircle((float) ((startX - values[2])/values[0]),
				(float) ((startY - values[5])/values[4]), strokeWidth / 4, paint);
		transCanvas.drawCircle((float) ((startX - values[2])/values[0]),
				(float) ((startY - values[5])/values[4]), strokeWidth / 4, paint);
		canvas.drawBitmap(backBitmap, 0, 0, null);
		canvas.drawBitmap(transBitmap, 0, 0, null);
		startX = clickX;
		startY = clickY;
		v.invalidate();
	}

	private OnTouchListener manageTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView myImageView = (ImageView) v;
			// MATRIX scale type is needed for setImageMatrix to take effect.
			myImageView.setScaleType(ScaleType.MATRIX);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Copying the current image matrix on the first touch starts panning from the fit
				// that layout computed, so the image does not jump to identity.
				matrix.set(myImageView.getImageMatrix());
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			// Masking with ACTION_MASK strips the pointer index so a second finger's pointer-down
			// matches here. A spacing of 10 px or less is ignored to avoid dividing by a tiny
			// start distance.
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			// Lifting either finger ends the gesture; a remaining finger does not pan until a new
			// ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					float dx = event.getX() - start.x;
					float dy = event.getY() - start.y;
					// The saved matrix plus the full offset from the start point gives the
					// position, not an increment per event.
					matrix.set(savedMatrix);
					matrix.postTranslate(dx, dy);
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// Scale is relative to the start spacing: fingers going from 100 px to 150
						// px apart scale by 1.5 about the start midpoint.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
			}

			// The matrix is applied on every event, including UP, so the view always shows the
			// last computed transform.
			myImageView.setImageMatrix(matrix);
			return true;
		}

		// Determine the space between the first two fingers
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		}

		// Calculate the mid point of the first two fingers
		private void midPoint(PointF point, MotionEvent event) {
			// Midpoint of pointers 0 and 1; it is fixed when the zoom starts and used as the scale
			// pivot.
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		originBitmap.recycle();
		drawBitmap.recycle();
		backBitmap.recycle();
		transBitmap.recycle();
		for (int i = 0; i < tempBitMapList.size(); i++) {
			tempBitMapList.get(i).recycle();
		}
		tempBitMapList.clear();
	}

}
