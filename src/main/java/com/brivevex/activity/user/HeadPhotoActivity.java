/*
 * Lets the user pick a picture from the document picker or the camera, pan and pinch-zoom it under
 * a fixed square frame, then crops the framed square and returns it to the caller as JPEG bytes.
 * onCreate shows a default drawable and opens the source dialog at once, and onActivityResult
 * swaps in the chosen bitmap. onTouch keeps the ImageView's transform in the matrix fields, and
 * processPhoto reads that transform back to map the frame onto oriBitmap, which the rotate button
 * may have replaced with a turned copy.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;

import java.io.ByteArrayOutputStream;

public class HeadPhotoActivity extends Activity implements View.OnTouchListener {
    /**
     * ivImage is the movable picture; ivPhotoBox is the square frame, and its width sets both
     * sides of the crop.
     */
    private ImageView ivImage,ivPhotoBox;  
    private RelativeLayout rlImage;
    private TextView tvDebug;
    /**
     * Source bitmap for cropping; replaced by a picked picture or a rotated copy.
     */
    private Bitmap oriBitmap;
    private ImageView ivResult;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_photo);
        ivImage = (ImageView) findViewById(R.id.iv_activity_head_photo);
        ivPhotoBox = (ImageView) findViewById(R.id.iv_activity_head_photo_box);
       
        oriBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_feature_04); 
        
        ivImage.setImageBitmap(oriBitmap);
        ivImage.setOnTouchListener(this);
        rlImage = (RelativeLayout) findViewById(R.id.rl_activity_head_photo);
        
        tvDebug = (TextView) findViewById(R.id.tv_activity_head_photo_debug);
        ivResult = (ImageView) findViewById(R.id.iv_activity_head_photo_result);
        //旋转90度
        findViewById(R.id.iv_activity_head_photo_round).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		    	Matrix roundMatrix = new Matrix();  
		    	roundMatrix.postRotate(90);
		    	// Each tap builds a new bitmap turned a further 90 degrees clockwise from the
		    	// current one.
		    	oriBitmap = Bitmap.createBitmap(oriBitmap,0,0, oriBitmap.getWidth() , oriBitmap.getHeight(), roundMatrix, true);
		    	ivImage.setImageBitmap(oriBitmap);        
			}
		});
        
        //确认
        findViewById(R.id.bt_activity_head_photo_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				processPhoto();
			}
		});
        
        //重试
        findViewById(R.id.bt_activity_head_photo_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSelectSource(false);
			}
		});
        
        //取消
        findViewById(R.id.bt_activity_head_photo_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
        // With first set to true, choosing an option other than the first two closes the screen.
        showSelectSource(true);
    }
    
    private void showSelectSource(final boolean first) {
        CharSequence[] items = getResources().getStringArray(R.array.array_photo_source);
        AlertDialog dlg = new AlertDialog.Builder(this)
        .setTitle(R.string.title_select_type).setItems(items, new DialogInterface.OnClickListener() { 
        	public void onClick(DialogInterface dialog, int item) { 
        		// Indices follow the order of R.array.array_photo_source: 1 starts the camera, 0
        		// the picker for any openable image, and any other index finishes only on the
        		// first showing.
        		if(item==1){
        		    Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");  
        		    startActivityForResult(getImageByCamera, ApplicationTools.REQUEST_CAMERA);
        		}else if(item == 0){
        			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
	                getImage.addCategory(Intent.CATEGORY_OPENABLE);
	                getImage.setType("image/*");
	                startActivityForResult(getImage, ApplicationTools.REQUEST_ALLBUM);
        		}else{
        			if(first)
        				finish();
        		}
           }
        }).create();
        dlg.show();
    }
    /**
     * 系统图片操作
     */
    private void processPhoto(){
        float[] values = new float[9];  
        // values[0] is the x scale and values[2] and values[5] the x and y translation; below they
        // serve as a uniform scale and the picture's on-screen offset.
        ivImage.getImageMatrix().getValues(values); 
        String debug = ""; 
        
        debug += "LinearLayout width"+rlImage.getWidth()+"\n";
        debug += "LinearLayout height"+rlImage.getHeight()+"\n";
        for(int i=0;i<9;i++){
        	debug += values[i]+"\n";
        }
         
        Rect rect=ivImage.getDrawable().getBounds();  
        debug += "rect.width"+rect.width()+"\n";
        debug += "rect.height"+rect.height()+"\n";
        debug += "rect.left"+rect.left+"\n";
        debug += "rect.top"+rect.top+"\n";
        Log.d("", debug);
        
        tvDebug.setText(debug);
        
        int boxWidth = ivPhotoBox.getWidth();
        
        float imageSize = values[0];
        float imageLeft = values[2];
        float imageTop = values[5];

        float imageWidth  = rect.width();
        float imageHeight =  rect.height();
    
        float slideWidth = boxWidth;
        float slideHeight = boxWidth;
        
        // The frame is centred in rlImage, so subtracting the picture's offset gives the frame's
        // left edge inside the scaled bitmap: a 720-pixel layout, 400-pixel frame and offset of
        // -100 give 360 - 200 + 100 = 260.
        int slideLeft = rlImage.getWidth()/2 - boxWidth/2 - (int)imageLeft;
        int slideTop = rlImage.getHeight()/2 - boxWidth/2 - (int)imageTop;
        //先放大，选择，再裁剪
        Matrix processmatrix = new Matrix();  
        processmatrix.postScale(imageSize, imageSize);
        // Scales the area of oriBitmap given by the drawable bounds by the on-screen scale, so its
        // pixels line up with the screen pixels under the frame.
        Bitmap processedBitmap = Bitmap.createBitmap(oriBitmap,0, 0, (int)imageWidth , (int)imageHeight, processmatrix, true);
        // A frame reaching outside the scaled picture is refused with a toast and the screen stays
        // open, so the user can move the picture and confirm again.
        if(slideLeft < 0 || slideTop <0 || slideLeft + slideWidth > processedBitmap.getWidth() || slideTop + slideHeight > processedBitmap.getHeight()){
        	SystemTools.showToast(this, R.string.toast_photo_slide_retry);
        	return;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(processedBitmap,slideLeft, slideTop, (int)slideWidth , (int)slideHeight);
        ivResult.setImageBitmap(resultBitmap);  
        //先获取图片大小，来计算一个合适的压缩比例
        ByteArrayOutputStream baos0 = new ByteArrayOutputStream();
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos0);
        int size = 6144000;
        // Quality is 6144000 divided by the size of a full-quality encode, capped at 100: 200000
        // bytes give 30, 50000 bytes give 122 and so 100, and anything over 6144000 bytes gives 0.
        int compressRadio = size/baos0.toByteArray().length;
        if(compressRadio >= 100)
        	compressRadio = 100;
  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, compressRadio, baos);
        Intent intent = new Intent(this,UserProfileActivity.class);
        intent.putExtra("photo", baos.toByteArray());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    /**
     * 
     * 功能描述:要回填值 <br/>
     *
     * <hr>
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        byte[] mContent;
        ContentResolver resolver = getContentResolver();
        // Needs non-null data; any failure while reading or decoding is swallowed and the previous
        // picture stays.
        if (requestCode == ApplicationTools.REQUEST_ALLBUM && data!=null)
        {
            try
            {
                Uri originalUri = data.getData();
                mContent = SystemTools.readStream(resolver.openInputStream(Uri.parse(originalUri
                        .toString())));
                oriBitmap = SystemTools.getPicFromBytes(mContent);
                ivImage.setImageBitmap(oriBitmap);
                ivImage.invalidate();
            }
            catch (Exception e)
            {
            }
        }else if(requestCode == ApplicationTools.REQUEST_CAMERA){
        	try {
       	        // The camera's small bitmap under the data extra is re-encoded as full-quality
       	        // JPEG and decoded again; if no data comes back, the exception is printed and the
       	        // previous picture stays.
       	        Bundle extras = data.getExtras();
       	        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
       	        ((Bitmap) extras.get("data")).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);      
       	        mContent = jpeg.toByteArray();
       	        oriBitmap = SystemTools.getPicFromBytes(mContent);
       	        ivImage.setImageBitmap(oriBitmap);
       	        ivImage.invalidate();
       	  } catch (Exception e) {
       	     e.printStackTrace();
       	  }
        }
    }
    
    //图片状态 
	  Matrix matrix = new Matrix(); 
	  /**
	   * matrix is the live transform of ivImage; savedMatrix holds it at the start of a gesture,
	   * and every move rebuilds matrix from it.
	   */
	  Matrix savedMatrix = new Matrix(); 
	  // 这3个点所对应的动作标识： 
	  static final int NONE = 0; // 初始状态 
	  static final int DRAG = 1; // 拖动 
	  static final int ZOOM = 2; // 缩放 
	  /**
	   * start is the first finger's down point, mid the two-finger midpoint, and oldDist the
	   * finger distance when the second finger landed.
	   */
	  int mode = NONE; 
	  //拖动事件 
	  PointF start = new PointF(); 
	  // 缩放事件 
	  PointF mid = new PointF(); 
	  float oldDist;  
	  
	  
	  @Override 
	  public boolean onTouch(View v, MotionEvent event) { 
	   ImageView myImageView = (ImageView) v; 
	   // With the MATRIX scale type the view applies setImageMatrix instead of refitting the
	   // picture.
	   myImageView.setScaleType(ImageView.ScaleType.MATRIX);  
	   switch (event.getAction() & MotionEvent.ACTION_MASK) { 
	   case MotionEvent.ACTION_DOWN: 
	    // Copying the view's current matrix means each gesture starts from wherever the picture
	    // sits, including its first layout fit.
	    matrix.set(myImageView.getImageMatrix()); 
	    savedMatrix.set(matrix); 
	    start.set(event.getX(), event.getY()); 
	    mode = DRAG; 
	    break; 
	   case MotionEvent.ACTION_POINTER_DOWN: 
	    oldDist = spacing(event); 
	    // A second finger within 10 pixels is ignored, which keeps oldDist from being a tiny
	    // divisor.
	    if (oldDist > 10f) { 
	     savedMatrix.set(matrix); 
	     midPoint(mid, event); 
	     mode = ZOOM; 
	    } 
	    break; 
	   case MotionEvent.ACTION_UP:
	   case MotionEvent.ACTION_POINTER_UP: 
	   // Lifting either finger ends the gesture; after a pinch, the remaining finger does nothing
	   // until a new down event.
	   mode = NONE; 
	   break; 
	   case MotionEvent.ACTION_MOVE: 
	    if (mode == DRAG) { 
	     // Offsets are measured from the down point and applied to savedMatrix, not added up per
	     // move, so the picture tracks the finger exactly.
	     float dx = event.getX() - start.x;
	     float dy = event.getY() - start.y;
	     Log.d("", dx+"---"+dy);
	     matrix.set(savedMatrix);
	     matrix.postTranslate(dx, dy);
	    } else if (mode == ZOOM) { 
	     float newDist = spacing(event); 
	     if (newDist > 10f) { 
	      matrix.set(savedMatrix); 
	      // Scale is relative to the pinch start: fingers going from 100 to 150 pixels apart give
	      // 1.5, applied about the midpoint.
	      float scale = newDist / oldDist; 
	      matrix.postScale(scale, scale, mid.x, mid.y);
	     } 
	    } 
	    break; 
	   } 
	    
	   myImageView.setImageMatrix(matrix); 
	   // The view only receives the rest of a gesture's events if it consumes them.
	   return true; // indicate event was handled 
	  } 
	  /**
	   * Needs at least two pointers; offsets of 30 and 40 give 50.
	   */
	  private float spacing(MotionEvent event) { 
	   float x = event.getX(0) - event.getX(1); 
	   float y = event.getY(0) - event.getY(1); 
	   return FloatMath.sqrt(x * x + y * y); 
	  } 
	  private void midPoint(PointF point, MotionEvent event) { 
	   float x = event.getX(0) + event.getX(1); 
	   float y = event.getY(0) + event.getY(1); 
	   point.set(x / 2, y / 2); 
	  } 
	   
	}
