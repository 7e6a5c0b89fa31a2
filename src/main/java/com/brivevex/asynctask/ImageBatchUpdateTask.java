/*
 * Keeps one long-running polling task that fills ImageViews once their images finish downloading.
 * addImageView either applies an already finished download at once, or registers the view under
 * the key "file#viewKey", shows the loading image and starts at most one ImageDownloadTask per
 * file name. The background loop wakes every 500 ms and checks each registered key against its
 * download. It publishes "success" or "fail", and onProgressUpdate then sets the drawable or the
 * failure image, drops the key and notifies any Handler given for it. Finish stops the loop and
 * clears the shared instance, so the next getInstance starts a fresh task.
 */
package com.brivevex.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageBatchUpdateTask extends AsyncTask<Object, String, String> {
	
	private static String tag = ImageBatchUpdateTask.class.getName();
	
	private final int interval = 500;
	private int loadingImageId;
	private int failImageId;
	private boolean overideOld;
	private Map<String, ImageDownloadTask> imageDownloadtasks;
	private Map<String,ImageView> imageViews;
	private Map<String,Handler> handlerMap;
	private volatile boolean isFinished ;
	
	private static ImageBatchUpdateTask instance;
	
	/**
	 * Creates and starts the task only on the first call after construction or Finish. Every call,
	 * including later ones, overwrites the loading image, failure image and override flag on the
	 * shared instance, so the last caller's settings apply to all pending views.
	 */
	public static ImageBatchUpdateTask getInstance(int loadingImageId, int failImageId, boolean overideOld) {
		if(ImageBatchUpdateTask.instance == null) {
			ImageBatchUpdateTask.instance = new ImageBatchUpdateTask();
			// executeOnExecutor places the endless loop on the thread pool, so it does not block
			// tasks queued through execute() on the default serial executor, such as the
			// ImageDownloadTask downloads started below.
			ImageBatchUpdateTask.instance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		ImageBatchUpdateTask.instance.loadingImageId = loadingImageId;
		ImageBatchUpdateTask.instance.failImageId = failImageId;
		ImageBatchUpdateTask.instance.overideOld = overideOld;
		return ImageBatchUpdateTask.instance;
	}
	
	public ImageBatchUpdateTask() {
		this.imageDownloadtasks = new HashMap<String, ImageDownloadTask>();
		this.imageViews = new HashMap<String,ImageView>();
		this.handlerMap = new HashMap<String,Handler>();
		this.isFinished = false;
	}
	
	public void addImageView(String imageFileName, ImageView imageView, Handler mHandler, String viewKey) {
		// imageViews is always locked before imageDownloadtasks. Any new code that takes both
		// locks must use the same order to avoid deadlock.
		synchronized(this.imageViews) {
			synchronized(this.imageDownloadtasks) {
				// A view already waiting under the same file and viewKey is ignored unless
				// overideOld is set; in that case it is handled again and its entry replaced.
				if(!this.imageViews.containsKey(imageFileName + "#" +viewKey)  || this.overideOld) {
					ImageDownloadTask imageDownloadTask = this.imageDownloadtasks.get(imageFileName);
					// A finished download is applied immediately without registering the view, so
					// the polling loop never sees it and its Handler gets no message.
					if(imageDownloadTask  != null && imageDownloadTask.getIsSuccess() != null &&imageDownloadTask.getIsSuccess() == true) {
						imageView.setImageDrawable(imageDownloadTask.getImage());
						imageView.clearAnimation();
					} else if(imageDownloadTask != null && imageDownloadTask.getIsSuccess() != null && imageDownloadTask.getIsSuccess() == false) {
						imageView.setImageResource(this.failImageId);
						imageView.clearAnimation();
					} else {
						imageView.setImageResource(this.loadingImageId);
						this.imageViews.put(imageFileName + "#" +viewKey, imageView);
						if(mHandler != null) {
							this.handlerMap.put(imageFileName + "#" + viewKey , mHandler);
						}
						// Downloads are keyed by file name alone, so several views with different
						// viewKeys share one ImageDownloadTask. A failed task stays in the map, so
						// later calls for that file show the failure image and no new download
						// starts.
						if(!imageDownloadtasks.containsKey(imageFileName)) {
							ImageDownloadTask downloadTask = new ImageDownloadTask(imageFileName);
							downloadTask.execute();
							imageDownloadtasks.put(imageFileName, downloadTask);
						}
					}
				}
			}
		}
	}
	
	@Override
	protected String doInBackground(Object... arg0) {
		while(!isFinished) {
			synchronized(this.imageViews){
				Iterator<String> imageViewItr = this.imageViews.keySet().iterator();
				while(imageViewItr.hasNext()){
					String imageFileName = imageViewItr.next();
					// Keys are split at "#" to recover the file name; for example "a.png#row3"
					// gives "a.png".
					ImageDownloadTask imageDownloadTask = this.imageDownloadtasks.get(imageFileName.split("#")[0]);
					if(imageDownloadTask == null) {
						Log.e(tag, "downloadTask == null | imageUrl = " + imageFileName);
					} else if(imageDownloadTask.getIsSuccess() == null) {
						// still downloading
					} else if(imageDownloadTask.getIsSuccess() && imageDownloadTask.getImage() != null) {
						// publishProgress only queues the update, and the key is removed later on
						// the UI thread. If that has not happened before the next pass, the key is
						// published again, and onProgressUpdate then finds no view and returns.
						this.publishProgress("success",imageFileName);
					} else {
						this.publishProgress("fail",imageFileName);
					}
				}
			}
			try{
				// Polling pauses 500 ms between passes. An interrupt is only logged, and the loop
				// keeps running until isFinished is set.
				Thread.sleep(this.interval);
			}catch (InterruptedException ex) {
				Log.w(tag,"unexpected InterruptedException");
				Log.w(tag, Log.getStackTraceString(ex));
			}
		}
		return "";
	}
	
	@Override
	protected void onProgressUpdate(String... progress){
		String resultStr = progress[0];
		String receiveImgUrl = progress[1];
		synchronized(this.imageViews) {
			ImageView imageView = this.imageViews.get(receiveImgUrl);
			if(imageView == null) {
				return;
			} else {
				if(resultStr.equals("success")) {
					ImageDownloadTask imageDownloadTask = imageDownloadtasks.get(receiveImgUrl.split("#")[0]);
					imageView.clearAnimation();
					imageView.setImageDrawable(imageDownloadTask.getImage());
				} else {
					imageView.clearAnimation();
					imageView.setImageResource(this.failImageId);
				}
				// Removing the key ends polling for this view. A Handler receives an empty message
				// with what 0 only if one was registered for the same key.
				this.imageViews.remove(receiveImgUrl);
				Handler mHandler = this.handlerMap.get(receiveImgUrl);
				if(mHandler != null ) {
					mHandler.sendEmptyMessage(0);
					this.handlerMap.remove(receiveImgUrl);
				}
			}
		}
	}

	@Override
    protected void onPostExecute(String result) {
		// Runs once the loop exits after Finish, dropping all downloads, views and handlers held
		// by this instance.
		this.imageDownloadtasks.clear();
		this.imageViews.clear();
		this.handlerMap.clear();
	}
	
	public boolean isFinished() {
		return this.isFinished;
	}
	
	/**
	 * Clearing instance right away lets getInstance create a new task while this one may still be
	 * finishing its last pass. The two tasks own separate maps.
	 */
	public void Finish() {
		this.isFinished = true;
		ImageBatchUpdateTask.instance = null;
	}
}
