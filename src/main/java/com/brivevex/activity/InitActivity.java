/*
 * Runs the splash screen. It records display density, gets an access key if none is stored, starts
 * FriendService and asks the server for the latest version, while a 50 ms timer moves a progress
 * bar forward. Three pieces of state decide when to move on: idx (progress), verTaskStatus (set by
 * verHandler or by the update dialog) and hasAuthed (set by accessKeyHandler, or at once when a
 * key is already stored). If a newer version exists, the user may download and install it.
 * Otherwise the screen opens the new-feature, main or login screen.
 */
package com.brivevex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.brivevex.R;
import com.brivevex.activity.user.LoginActivity;
import com.brivevex.activity.user.NewFeatureActivity;
import com.brivevex.activity.user.PublishLifeIndexActivity;
import com.brivevex.asynctask.user.CheckAccessKeyTask;
import com.brivevex.asynctask.user.CheckVersionTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.user.VersionInfo;
import com.brivevex.parse.BaseParse;
import com.brivevex.parse.user.VersionParse;
import com.brivevex.service.FriendService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class InitActivity extends Activity {

	private final String tag = InitActivity.class.getName();

	private ProgressBar pbLoading;

	/**
	 * Static, so onCreate resets it; it is the tick count shown as progress, and the screen moves
	 * on once it passes 100.
	 */
	private static int idx = 0;
	/**
	 * Stays 0 until the version check answers, then becomes UPDATA_CLIENT or LATEST_CLIENT; while
	 * it is UPDATA_CLIENT, progress stops.
	 */
	private int verTaskStatus = 0;

	/**
	 * Guards the progress past 90; it is set on either outcome of the key request, or at once when
	 * a key is already stored.
	 */
	private Boolean hasAuthed = false;

	private Timer timer;
	private VersionInfo versionInfo;

	private Handler accessKeyHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			BaseParse result = msg.getData().getParcelable("result");

			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				try {
					String key = result.getDataParser().getJSONObject("data").getString("key");

					// Storing the key under hasInit makes isFirstLogin return false on later
					// starts.
					setFirstLogin(key);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				hasAuthed = true;
				break;

			default:
				ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), InitActivity.this);
				// the start goes on; the key is asked for again at the next start
				hasAuthed = true;

			}

		};
	};

	private Handler verHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			VersionParse result = msg.getData().getParcelable("result");

			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				versionInfo = result.getVersionInfo();

				try {

					// Compares the server's sequence number with the installed versionCode; for
					// example, appSeq 12 against versionCode 11 opens the update dialog and stops
					// progress until the user answers.
					if (versionInfo.getAppSeq() > SystemTools.getPackageInfo(InitActivity.this).versionCode) {
						verTaskStatus = ApplicationTools.UPDATA_CLIENT;
						showUpdataDialog();
					} else {
						verTaskStatus = ApplicationTools.LATEST_CLIENT;
					}

				} catch (Exception e) {
					e.printStackTrace();
					// If the comparison throws, the start goes on as if the app were up to date.
					verTaskStatus = ApplicationTools.LATEST_CLIENT;
				}
				break;

			default:
				ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), InitActivity.this);
				// Also reached by the failure messages that downLoadApk posts, so a failed
				// download frees the stopped progress bar.
				verTaskStatus = ApplicationTools.LATEST_CLIENT;
				break;

			}

		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏状态栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ApplicationTools.initSDCard();

		setContentView(R.layout.activity_init);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		ApplicationTools.image_quality = metric.density;

		pbLoading = (ProgressBar) findViewById(R.id.activity_init_loading);
		idx = 0;

		// 验证
		CheckAccessKeyTask checkAccessKeyTask = new CheckAccessKeyTask(accessKeyHandler, this);
		// When no key is stored, the user id is reset and a new key is requested; hasAuthed then
		// waits for accessKeyHandler.
		if (isFirstLogin()) {
			ApplicationTools.resetUserId(this);
			checkAccessKeyTask.execute();
		} else {
			hasAuthed = true;
		}

		Intent intent = new Intent(this, FriendService.class);
		startService(intent);

		// 检查软件更新
		CheckVersionTask checkVersionTask = new CheckVersionTask(verHandler, this);
		checkVersionTask.execute(ApplicationTools.app_secret_id);

	};

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		// The timer is created in onResume, so each pause and resume replaces it; idx is kept, so
		// progress picks up where it stopped.
		timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		timer = new Timer();
		timer.schedule(new TimerTask() {

			public void run() {

				// Example: with the version check still pending, idx reaches 90 after 90 ticks
				// (about 4.5 s) and waits there. Once LATEST_CLIENT and hasAuthed both hold, the
				// second rule adds one more step per tick, so 11 more ticks bring it to 101 and
				// the handler moves on.
				if (idx < 90 && (verTaskStatus == 0 || verTaskStatus == ApplicationTools.LATEST_CLIENT)) {
					idx++;
				}

				if (idx >= 90 && verTaskStatus == ApplicationTools.LATEST_CLIENT && hasAuthed) {
					idx++;
				}

				// Posts every tick, even when idx is unchanged; the timer thread touches no views
				// and leaves them to the UI-thread handler.
				process.sendEmptyMessage(idx);
			}

		}, 0, 50);

	}

	Handler process = new Handler() {
		public void handleMessage(Message msg) {
			// The timer is cancelled before navigating, so ticks stop once the next screen is
			// opened.
			if (msg.what > 100) {
				timer.cancel();
				goNextActivity();
			}
			pbLoading.setProgress(msg.what);
		};
	};

	/**
	 * 版本更新
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		final AlertDialog dialog = builer.create();
		// the back key or a touch outside declines the update, as the cancel button does
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				verTaskStatus = ApplicationTools.LATEST_CLIENT;
			}
		});
		dialog.show();

		// Sizing and content are applied after show(), at 90% of the display width and 40% of its
		// height.
		dialog.getWindow().setLayout((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9),
				(int) (getWindowManager().getDefaultDisplay().getHeight() * 0.4));

		dialog.getWindow().setContentView(R.layout.dialog_version);

		((TextView) dialog.getWindow().findViewById(R.id.tv_dialog_version_app_version)).setText(versionInfo
				.getAppVersion());

		((TextView) dialog.getWindow().findViewById(R.id.tv_dialog_version_app_desc)).setText(versionInfo
				.getAppDesc());

		dialog.getWindow().findViewById(R.id.bt_dialog_version_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				downLoadApk();
			}
		});

		dialog.getWindow().findViewById(R.id.bt_dialog_version_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				verTaskStatus = ApplicationTools.LATEST_CLIENT;
			}
		});
	}

	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();

		new Thread() {
			public void run() {
				try {
					// The download runs off the UI thread, and the progress dialog is updated from
					// this thread as bytes arrive.
					File file = getFileFromServer(versionInfo.getAppURL(), pd);
					sleep(3000);

					// A null file means external storage is not mounted; verHandler's default
					// branch shows the message and sets LATEST_CLIENT.
					if (file == null) {
						VersionParse parse = new VersionParse();
						parse.setResultStatus(ApplicationTools.OPERATION_FAILURE);
						parse.setResultMsg(getResources().getString(R.string.toast_no_storage));
						Message message = verHandler.obtainMessage();
						message.getData().putParcelable("result", parse);
						verHandler.sendMessage(message);

					} else if (!isOwnPackage(file)) {
						file.delete();
						VersionParse parse = new VersionParse();
						parse.setResultStatus(ApplicationTools.NETWORK_ERROR);
						Message message = verHandler.obtainMessage();
						message.getData().putParcelable("result", parse);
						verHandler.sendMessage(message);

					} else {
						installApk(file);
					}

					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					VersionParse parse = new VersionParse();
					parse.setResultStatus(ApplicationTools.NETWORK_ERROR);

					Message message = verHandler.obtainMessage();
					message.getData().putParcelable("result", parse);
					verHandler.sendMessage(message);

					e.printStackTrace();
				}
			}
		}.start();
	}

	private boolean isOwnPackage(File file) {
		PackageInfo archive = getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
		// getPackageArchiveInfo returns null when the file cannot be read as a package.
		return archive != null && getPackageName().equals(archive.packageName);
	}

	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Hands the file to the package installer, then finishes this screen; the pause that
		// follows cancels the timer, so the normal navigation does not run.
		startActivity(intent);
		finish();
	}

	/**
	 * Needs mounted external storage and returns null otherwise. It sets the dialog maximum to the
	 * reported content length, then copies the response 1 KB at a time into a fixed file in
	 * external storage, overwriting any earlier download.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), ApplicationTools.app_secret_download_name);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 获取当前下载量
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

	private void goNextActivity() {
		// When the stored version name differs from the installed one, the new-feature screen is
		// opened first.
		String preVersion = getSharedPreferences(ApplicationTools.GLOBALSP, MODE_PRIVATE).getString("version", "");
		String softVer = "";

		try {
			softVer = SystemTools.getPackageInfo(this).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!softVer.equals(preVersion)) {
			Intent intent = new Intent();
			intent.setClass(InitActivity.this, NewFeatureActivity.class);
			startActivity(intent);
		} else {
			// The static hasLogin flag chooses between the main screen and the login screen.
			if (ApplicationTools.hasLogin) {
				Intent intent = new Intent();
				intent.setClass(InitActivity.this, PublishLifeIndexActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(InitActivity.this, LoginActivity.class);
				startActivity(intent);
			}

		}
		// Finishing means Back cannot return to the splash screen.
		finish();
	}

	private void setFirstLogin(String key) {
		SharedPreferences sp = getSharedPreferences(ApplicationTools.GLOBALSP, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Replaces the "0" default that isFirstLogin checks for.
		editor.putString("hasInit", key);
		editor.commit();
	}

	private Boolean isFirstLogin() {
		SharedPreferences sp = getSharedPreferences(ApplicationTools.GLOBALSP, Activity.MODE_PRIVATE);
		String hasInit = sp.getString("hasInit", "0");
		// Any stored value other than "0" counts as already initialised.
		if ("0".equals(hasInit)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// Back stops FriendService and ends the whole process rather than only closing this
		// screen.
		Intent intent = new Intent(this, FriendService.class);
		stopService(intent);
		System.exit(0);
	}
}
