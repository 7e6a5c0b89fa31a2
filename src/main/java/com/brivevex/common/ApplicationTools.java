/*
 * Static helpers shared across the app: endpoint URLs built from a configurable base, the result
 * codes carried by BaseParse, a device id and counters kept in SharedPreferences, and blocking
 * HTTP calls. postResponseJSONFromURLV2 and getResponseTextFromURLV2 each build a fresh client but
 * share one static cookie store, so the server session carries from call to call. Each writes a
 * status code into the BaseParse it is given, and handleError turns that code into a toast. login
 * sends stored or given credentials through the JSON helper and saves them on success. On failure
 * it calls loginOut, which clears the static user state and posts a logout.
 */
package com.brivevex.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brivevex.R;
import com.brivevex.entity.user.UserProfileInfo;
import com.brivevex.parse.BaseParse;
import com.brivevex.parse.user.UserProfileParse;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds only static state, so every caller in the process sees the same login flags, user profile
 * and cookie store.
 */
public class ApplicationTools {

	/* 存储 */
	public static final String GLOBALSP = "kelvin";

	/* 新idea服务的路径 (setting: the system property brivevex.base_url) */
	public static final String new_base_http_url = System.getProperty(
			"brivevex.base_url", "http://client.service.example/");

	public static final String new_user_http_url = new_base_http_url
			+ "userAction.do?";

	public static final String new_knowledge_http_url = new_base_http_url
			+ "kbmsAction.do?";

	public static final String new_secret_http_url = new_base_http_url
			+ "secretAction.do?";

	public static final String new_consultor_http_url = new_base_http_url
			+ "consultorAction.do?";

	public static final String new_problem_http_url = new_base_http_url
			+ "problemAction.do?";

	public static final String new_test_http_url = new_base_http_url
			+ "psychologyTestAction.do?";

	/* 服务器返回ICON时的路径前缀 (setting: the system property brivevex.image_base) */
	public static final String imageBase = System.getProperty(
			"brivevex.image_base", "http://media.service.example/");

	private static final String tag = ApplicationTools.class.getName();

	public static Bitmap userBitmap;

	public static final String keyUrl = "getAccessKey";

	/**
	 * Mutable and public, so any caller may change it for every later use.
	 */
	public static float image_quality = 1;

	// 上传文件路径
	public static final String new_upload_file_url = new_base_http_url
			+ "servlet/uploadFileservlet";

	public static final String new_upload_sec_image_url = new_base_http_url
			+ "servlet/uploadSecImageservlet";

	// 系统基本文件路径
	public static final String base_sdcard_path = Environment
			.getExternalStorageDirectory().getPath() + "/service.example/secret/";

	public static final String image_cache_path = base_sdcard_path + "cache/";

	public static final String voice_cache_path = base_sdcard_path + "voice/";

	public static final String charset_utf_8 = "UTF-8";

	/**
	 * Both timeouts are in milliseconds and apply to every request: 10 s to connect and 10 s of
	 * socket inactivity.
	 */
	private static final int CLIENT_CONNECTION_TIMEOUT = 10000;

	private static final int CLIENT_SO_TIMEOUT = 10000;

	/**
	 * The negative codes come from this class when transport or parsing fails; the positive ones
	 * are set from the server's reply.
	 */
	public static final int NETWORK_ERROR = -1;

	public static final int SERVICE_ERROR = -2;

	public static final int APPLICATION_ERROR = -3;

	public static final int OPERATION_SUCCESS = 1;

	public static final int OPERATION_FAILURE = 2;

	public static final int NO_LOGIN = 3;

	public static final int UPDATA_CLIENT = 15;

	public static final int LATEST_CLIENT = 14;

	public static final int REQUEST_ALLBUM = 0;

	public static final int REQUEST_CAMERA = 1;

	public static final float menuRatio = 0.78f;

	public static final int CHECKCODE_SENDNING_SUCCESS = 101;

	public static final int CHECKCODE_SENDNING_FAILURE = 102;

	public static final int EMAIL_SENDNING_SUCCESS = 103;

	public static final int EMAIL_SENDNING_FAILURE = 104;

	public static final int checkCodeWaitingNum = 40;

	public static final int FRIEND_LIMIT = 50;

	public static boolean noticeChecked = false;

	/**
	 * Set by login on success and cleared by loginOut; hasLogin and userBitmap are reset together
	 * with it.
	 */
	public static UserProfileInfo userProfile = null;

	public static boolean hasLogin = false;

	public static final String app_secret_id = "4";

	public static final String app_secret_url = "http://media.service.example/secret/MobileSecret.apk";
	
	public static final String app_secret_download_name = "MobileSecret.apk";

	public static final String app_magazine_url = "http://media.service.example/mobile/XRongMagazine.apk";

	public static final String app_doctor_url = "http://media.service.example/mobile/XRong.apk";

	public static final String app_test_url = "http://media.service.example/mobile/XRongTest.apk";

	/**
	 * mkdirs also creates the missing parent folders under base_sdcard_path; its boolean result is
	 * ignored, so a failure stays silent.
	 */
	public static void initSDCard() {
		// make initial directory
		File secret_cache_dir = new File(ApplicationTools.image_cache_path);
		if (!secret_cache_dir.exists()) {
			secret_cache_dir.mkdirs();
		}
		File voice_cache_dir = new File(ApplicationTools.voice_cache_path);
		if (!voice_cache_dir.exists()) {
			voice_cache_dir.mkdirs();
		}
	}

	/**
	 * The id is made once per install and then read back from preferences. An empty stored value
	 * counts as absent and triggers a new one.
	 */
	public static String getUserId(Context c) {
		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		String androidId = Settings.Secure.getString(c.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Timestamp time = new Timestamp(System.currentTimeMillis());
		SharedPreferences sp = c.getSharedPreferences(GLOBALSP, Context.MODE_PRIVATE);
		if (sp.getString("userId", "").equals("")) {
			SharedPreferences.Editor editor = sp.edit();
			// Mixing in the current time makes two calls on the same device give different ids, so
			// only the stored copy keeps the id stable. substring(2) drops the first two
			// characters of the hash.
			String s = MD5.getMD5(imei + androidId + time).substring(2);
			editor.putString("userId", s);
			editor.commit();
			return s;
		} else {
			return sp.getString("userId", "");
		}
	}

	/**
	 * Once userId is removed, the next getUserId makes a new id. Once hasInit is removed, login's
	 * access value falls back to "0".
	 */
	public static void resetUserId(Context c) {
		SharedPreferences sp = c.getSharedPreferences(GLOBALSP, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("publishDate");
		editor.remove("hasInit");
		editor.remove("userId");
		editor.remove("keycode");
		editor.remove("version");
		editor.remove("nickname");
		editor.commit();
	}

	private final static int TODAY_COMMENT_LIMIT = 10;

	/**
	 * The counter is kept as a string. Stored "9" gives true and "10" gives false. A non-numeric
	 * value makes Integer.valueOf throw.
	 */
	public static Boolean getSubmitNumStatus(Context c) {
		SharedPreferences sp = c.getSharedPreferences(GLOBALSP, Context.MODE_PRIVATE);
		int num = Integer.valueOf(sp.getString("submitNum", "0"));
		if (num < TODAY_COMMENT_LIMIT)
			return true;
		else
			return false;
	}

	/**
	 * Read, increment and write happen with no lock, and nothing here resets the counter.
	 */
	public static void setSubmitNumStatus(Context c) {
		SharedPreferences sp = c.getSharedPreferences(GLOBALSP, Context.MODE_PRIVATE);
		int num = Integer.valueOf(sp.getString("submitNum", "0"));
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("submitNum", (num + 1) + "");
		editor.commit();
	}

	/**
	 * Starts null. The first request keeps its client's cookie store here, and later requests put
	 * that same store on their own new clients.
	 */
	private static CookieStore mCookieStore = null;

	public static CookieStore getCookie() {
		return mCookieStore;
	}

	public static boolean isNetworkConnected(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as connected.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
			return true;
		return false;
	}

	/**
	 * Clears the local session first, then calls logOut, which blocks on a network call.
	 */
	public static void loginOut(Context context) {
		userProfile = null;
		hasLogin = false;
		userBitmap = null;
		logOut(context);
	}

	public static void postResponseJSONFromURLV2(String URL,
			List<BasicNameValuePair> parameters, BaseParse result) {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT,
				CLIENT_CONNECTION_TIMEOUT);

		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				CLIENT_SO_TIMEOUT);

		HttpPost httppost = new HttpPost(URL);
		// Sharing the store sends the session cookies from earlier calls. Without it, each new
		// client would start with no cookies.
		if (mCookieStore != null) {
			httpclient.setCookieStore(mCookieStore);
		} else {
			mCookieStore = httpclient.getCookieStore();
		}
		HttpEntity entity = null;
		try {
			// With null parameters the POST is sent with no body.
			if (parameters != null)
				entity = new UrlEncodedFormEntity(parameters, charset_utf_8);
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			Log.d(ApplicationTools.tag, URL + "--"
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());
				JSONObject object = (JSONObject) new JSONTokener(strResult)
						.nextValue();
				// The parsed object is stored before the code is checked, so failure results still
				// carry the server's data.
				result.setDataParser(object);
				// Code "0" means success and "-9999" means not logged in. Any other code makes
				// "msg" the error text. A missing "code" or "msg" throws and ends as
				// NETWORK_ERROR.
				String status = object.getString("code");
				if (status.equals("0"))
					result.setResultStatus(OPERATION_SUCCESS);
				else if (status.equals("-9999"))
					result.setResultStatus(NO_LOGIN);
				else {
					result.setResultMsg(object.getString("msg"));
					result.setResultStatus(OPERATION_FAILURE);
				}
			} else {
				// Any HTTP status other than 200 gives SERVICE_ERROR, and the body is not read.
				result.setResultStatus(SERVICE_ERROR);
			}
		} catch (Exception e) {
			// Timeouts, bad JSON and a top-level value that is not an object all end up here as
			// NETWORK_ERROR.
			result.setResultStatus(NETWORK_ERROR);
		}
	}

	public static void getResponseTextFromURLV2(String URL, BaseParse result) {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT,
				CLIENT_CONNECTION_TIMEOUT);

		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				CLIENT_SO_TIMEOUT);
		HttpGet httpget = new HttpGet(URL);
		if (mCookieStore != null) {
			httpclient.setCookieStore(mCookieStore);
		} else {
			mCookieStore = httpclient.getCookieStore();
		}
		try {
			HttpResponse httpResponse = httpclient.execute(httpget);
			Log.d(ApplicationTools.tag, URL + "--"
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is decoded as UTF-8, while the JSON helper above does not name a
				// charset.
				String strResult = EntityUtils.toString(
						httpResponse.getEntity(), charset_utf_8);
				result.setTxtParser(strResult);
				result.setResultStatus(OPERATION_SUCCESS);
				// A body of exactly "NOSESSION" changes the status just set from success to
				// NO_LOGIN.
				if (result.getTxtParser().equals("NOSESSION"))
					result.setResultStatus(NO_LOGIN);
			} else {
				result.setResultStatus(SERVICE_ERROR);
			}
		} catch (Exception e) {
			result.setResultStatus(NETWORK_ERROR);
		}
	}

	/**
	 * OPERATION_SUCCESS and unknown codes show nothing. Only OPERATION_FAILURE shows the server's
	 * own message instead of a resource string.
	 */
	public static void handleError(int msgId, String msg, Context context) {
		switch (msgId) {
		case OPERATION_FAILURE:
			SystemTools.showToast(context, msg);
			break;
		case NETWORK_ERROR:
			SystemTools.showToast(context, R.string.toast_network_error);
			break;
		case SERVICE_ERROR:
			SystemTools.showToast(context, R.string.toast_service_error);
			break;
		case APPLICATION_ERROR:
			SystemTools.showToast(context, R.string.toast_application_error);
			break;
		case NO_LOGIN:
			SystemTools.showToast(context, R.string.toast_no_login);
			break;
		default:
			break;
		}
	}

	public static UserProfileParse login(Context context, String username,
			String password) {
		UserProfileParse result = new UserProfileParse();
		// A null username means auto-login from saved credentials. The saved password is already
		// hashed, so it is sent as stored.
		if (username == null) {
			SharedPreferences settings =
					context.getSharedPreferences(
							ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
			username =
					settings.getString("username", "");
			password =
					settings.getString("password", "");
			// With no saved password the method returns NO_LOGIN at once, with no request and no
			// loginOut.
			if ("".equals(password)) {
				result.setResultStatus(ApplicationTools.NO_LOGIN);
				Log.d("autoLogin", "sp no password!");
				return result;
			}
		} else {
			// only the hash is kept and sent
			password = MD5.getMD5(password.trim());
		}
		List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
		formParams.add(new BasicNameValuePair("method", "userLogin"));
		formParams.add(new BasicNameValuePair("loginName", username));
		formParams
				.add(new BasicNameValuePair("loginPwd", password));
		// access is the hash of the hasInit flag (default "0") joined with the username, such as
		// "0" + "alice".
		String access = context
				.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE)
				.getString("hasInit", "0");
		formParams.add(new BasicNameValuePair("access",
				MD5.getMD5(access + username)));
		formParams.add(new BasicNameValuePair("mobileId",
				ApplicationTools.getUserId(context)));
		ApplicationTools.postResponseJSONFromURLV2(new_user_http_url,
				formParams, result);
		Log.d(tag, result.getResultStatus() + "");
		// Success needs both the code and a parsed object before the profile is read from the
		// JSON.
		if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS
				&& result.getDataParser() != null) {
			result.setUserProfileFromJSON();
			Log.d("autoLogin", "login sucess!");

			SharedPreferences settings = context.getSharedPreferences(
					ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			// Reads the account before it is overwritten below, so the broadcast fires only when
			// no account was stored before this login.
			String userAccount =
					settings.getString("useraccount", "");
			if("".equals(userAccount)){
				Intent sendIntent =
						new Intent("cn.xrong.secret.friend.service.conn_unusual");
				context.sendBroadcast(sendIntent);
			}

			editor.putString("username", username);
			editor.putString("useraccount", result.getUserProfile()
					.getUserAccount());
			editor.putString("password", password);

			editor.commit();
		} else {
			Log.d("autoLogin", "login failed!");
			// Any failed login, including a network error, also clears the local session and posts
			// a logout.
			loginOut(context);
		}
		Log.d(tag, result.toString());
		return result;
	}

	/**
	 * Sends only the method name. The server identifies the session from the shared cookie store.
	 */
	public static BaseParse logOut(Context context) {
		List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
		formParams.add(new BasicNameValuePair("method", "userLogOut"));
		BaseParse result = new BaseParse();
		ApplicationTools.postResponseJSONFromURLV2(new_user_http_url,
				formParams, result);
		Log.d(tag, result.toString());
		return result;
	}

}
