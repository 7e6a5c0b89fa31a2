/*
 * Loads one image by URL through a file cache. The worker thread downloads the file only when no
 * cached file with the derived name exists, then reads it back as a Drawable. The outcome is
 * exposed through the three-state isSuccess that other code polls: null while running, then true
 * with the image or false, both set in onPostExecute.
 */
package com.brivevex.asynctask;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;

public class ImageDownloadTask extends AsyncTask<Object, Object, Drawable> {

	private String imageFileUrl;
	private volatile Drawable image;
	private final String tag = ImageDownloadTask.class.getName();
	/**
	 * Boolean rather than boolean, so that null can mean not finished yet. It is volatile because
	 * it is written on the UI thread and read from a polling thread.
	 */
	private volatile Boolean isSuccess = null;
	
	public ImageDownloadTask(String imageFileName) {
		imageFileUrl = imageFileName;
	}

	public Drawable getImage() {
		return image;
	}
	
	public Boolean getIsSuccess() {
		return isSuccess;
	}

	@Override
    protected Drawable doInBackground(Object... params) {
		Drawable retImg = null;
    	String imageFileName = SystemTools.parseFileName(this.imageFileUrl);
    	Boolean fileAlreadyExists = SystemTools.isCachedFileExists(imageFileName, ApplicationTools.image_cache_path);
    	if(!fileAlreadyExists) {
    		try {
    		    SystemTools.downloadFileToCache(imageFileName, imageFileUrl, ApplicationTools.image_cache_path);
    		} catch(Exception ex) {
    			Log.e(tag, "download image | fail in download | imageFileUrl = " + imageFileUrl);
    			Log.e(tag, Log.getStackTraceString(ex));
    			// A failed download returns null, which onPostExecute records as failure; a failed
    			// read of the cached file below ends the same way.
    			return retImg;
    		}
    	}
    	try {
    	    retImg =  SystemTools.getCachedImage(imageFileName, ApplicationTools.image_cache_path, ApplicationTools.image_quality);
    	    return retImg;
    	} catch(Exception ex) {
    		Log.e(tag,"download image | failed in read | imageFileUrl = " + imageFileUrl);
			Log.e(tag, Log.getStackTraceString(ex));
			return retImg;
    	}
    }

    @Override
    protected void onPostExecute(Drawable result) {
    	if(result == null) {
    		this.isSuccess = false;
    	} else {
    		this.isSuccess = true;
    		image = result;
    	}
    }

}
