/*
 * Uploads a recorded voice file from the voice cache and sends its resulting URL, together with
 * the recording length, to a Handler as the "result" Parcelable. uploadVoice resolves the file,
 * startUpload sends its bytes to the upload endpoint with type "amr", and the returned server path
 * is rewritten into a full URL. The local file is deleted after every upload attempt.
 */
package com.brivevex.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.BaseParse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class UploadVoiceTask extends AsyncTask<Object, Object, BaseParse> {

	private Context context;
	private Handler handler;
    private final static String tag = UploadVoiceTask.class.getName();

    public UploadVoiceTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected BaseParse doInBackground(Object... params) {
    	BaseParse base = null;
    	boolean isNetworkConnected = ApplicationTools.isNetworkConnected(context);
		
		if (!isNetworkConnected) {
			base = new BaseParse();
			base.setResultStatus(ApplicationTools.NETWORK_ERROR);
		} else {
			// params[0] must be the file name inside voice_cache_path, as a String, and params[1]
			// the duration as an Integer, which is unboxed to int.
			base = uploadVoice((String)params[0], (Integer)params[1]);
		}
    	return base;
    }

    @Override
    protected void onPostExecute(BaseParse result) {
        Message msg = handler.obtainMessage();
        msg.getData().putParcelable("result", result);
        handler.sendMessage(msg);
    }
	
	private BaseParse uploadVoice(String file,final int time) {
		
		BaseParse base = new BaseParse();
		
		String filePath = ApplicationTools.voice_cache_path;
    	// The file name is appended directly to voice_cache_path, with no separator added.
    	File loadfile = new File(filePath+file);
    	if(!loadfile.exists()){
    		// A missing file is also reported as NETWORK_ERROR, so callers cannot tell it apart
    		// from being offline or from a failed upload.
    		base.setResultStatus(ApplicationTools.NETWORK_ERROR);
    		
    	}else{
    		String voiceUrl = startUpload(loadfile);
    		if(voiceUrl!=null){
    			base.setResultStatus(ApplicationTools.OPERATION_SUCCESS);
    			// Every "Media/" in the returned path is removed before imageBase is prefixed, and
    			// the duration is appended after "#". For example, "Media/v/a.amr" with time 7
    			// becomes imageBase + "v/a.amr#7".
    			voiceUrl = ApplicationTools.imageBase+voiceUrl.replaceAll("Media/", ""); 
    			base.setResultMsg(voiceUrl+"#"+time);
    		}else{
    			base.setResultStatus(ApplicationTools.NETWORK_ERROR);
    		}
    		// Deletion happens on both success and failure, so a failed upload cannot be retried
    		// from the same file.
    		loadfile.delete();
    	}
    	return base;
	}
	
	@SuppressWarnings("resource")
	private String startUpload(File file) {

		Log.d(UploadVoiceTask.tag, file.getAbsolutePath());
    	InputStream is = null;
    	String result_url = null;
    	try {
    		is = new FileInputStream(file.getAbsolutePath());
    		result_url = SystemTools.uploadFile(SystemTools.readStream(is),
    				ApplicationTools.new_upload_file_url,
    				"amr");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result_url;
    }

}
