/*
 * Stateless helpers shared by the screens: toasts and the loading dialog, whole-string regex
 * checks on user input, HTTP upload and download with Apache HttpClient, and a small file cache.
 * The cache methods work as a chain: parseFileName turns a URL into a file name,
 * isCachedFileExists looks for it under a directory, downloadFileToCache fills it, and
 * getCachedImage decodes it. The network methods block the calling thread.
 */
package com.brivevex.common;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivevex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SystemTools {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the loading dialog and shows it; callers dismiss or cancel it.
	 */
	public static Dialog createLoadingDialog(Context context) {
		View view = View.inflate(context, R.layout.loading_dialog, null);
		ImageView progress = (ImageView) view
				.findViewById(R.id.iv_loading_dialog_progress);
		progress.startAnimation(AnimationUtils.loadAnimation(context,
				R.drawable.loading_animation));
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	/** This app's own package information (versionCode, versionName). */
	public static PackageInfo getPackageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
	}

	public static boolean isAccount(String account) {
		// A letter and then 3 to 15 letters, digits or underscores, 4 to 16 characters in all:
		// "a123" passes, "1abc" fails.
		return account != null && account.matches("[a-zA-Z][a-zA-Z0-9_]{3,15}");
	}

	public static boolean isPassword(String password) {
		return password != null && password.matches("[a-zA-Z0-9_]{6,16}");
	}

	/** The SMS confirmation code: six digits. */
	public static boolean isCode(String code) {
		return code != null && code.matches("[0-9]{6}");
	}

	public static boolean isMobileNO(String mobile) {
		// Eleven digits, a 1 and then 3 to 9: "13912345678" passes, "12912345678" fails.
		return mobile != null && mobile.matches("1[3-9][0-9]{9}");
	}

	public static boolean isEmail(String email) {
		return email != null
				&& email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isCardPassword(String password) {
		return password != null && password.matches("[0-9]{6}");
	}

	/** A non-empty run of digits ("" and "null" are not numeric). */
	public static boolean isNumeric(String text) {
		return text != null && text.matches("[0-9]+");
	}

	/** yyyy-MM-dd, month counted from 1. */
	public static String formatDate(int year, int month, int day) {
		// Values are padded but not checked, so a month of 13 prints as "13".
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	public static Bitmap getPicFromBytes(byte[] bytes) {
		if (bytes == null)
			return null;
		// decodeByteArray returns null when the bytes are not a picture it can decode.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static byte[] readStream(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The stream is closed here, so callers cannot read it again.
		in.close();
		return out.toByteArray();
	}

	/**
	 * Posts the bytes as the body, the file's extension as the ext parameter, with the login
	 * session; returns the reply's text, or null when the upload fails.
	 */
	public static String uploadFile(byte[] data, String url, String ext) {
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// Reuses the session cookies, so the server sees the logged-in user.
			if (ApplicationTools.getCookie() != null) {
				httpclient.setCookieStore(ApplicationTools.getCookie());
			}
			HttpPost post = new HttpPost(url + "?ext=" + ext);
			post.setEntity(new ByteArrayEntity(data));
			HttpResponse response = httpclient.execute(post);
			// A non-200 reply and any exception both give null, which callers treat as failure.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			return EntityUtils.toString(response.getEntity(),
					ApplicationTools.charset_utf_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void delete(File file) {
		// listFiles is null for a plain file, which ends the recursion; children go first because
		// a folder that is not empty cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** A cache file name for a URL: stable per URL, without '/', keeping the extension. */
	public static String parseFileName(String url) {
		// For example, ".../a/b.png" gives the hex MD5 of the whole URL followed by ".png"; a last
		// segment without a dot gives no extension.
		String last = url.substring(url.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		return MD5.getMD5(url) + (dot >= 0 ? last.substring(dot) : "");
	}

	public static boolean isCachedFileExists(String fileName, String dir) {
		return new File(dir + fileName).exists();
	}

	public static void downloadFileToCache(String fileName, String url,
			String dir) throws Exception {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			throw new Exception("download " + url + ": "
					+ response.getStatusLine());
		new File(dir).mkdirs();
		// Written under a ".part" name and renamed when complete, so isCachedFileExists only finds
		// finished downloads.
		File part = new File(dir + fileName + ".part");
		OutputStream out = new FileOutputStream(part);
		try {
			response.getEntity().writeTo(out);
		} finally {
			out.close();
		}
		part.renameTo(new File(dir + fileName));
	}

	/** The cached picture, at the given density. */
	public static Drawable getCachedImage(String fileName, String dir,
			float quality) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeFile(dir + fileName);
		if (bitmap == null)
			throw new Exception("not a picture: " + dir + fileName);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// Quality scales the default 160 dpi, so 1.0 gives 160 and 2.0 gives 320.
		drawable.setTargetDensity((int) (DisplayMetrics.DENSITY_DEFAULT * quality));
		return drawable;
	}
}
