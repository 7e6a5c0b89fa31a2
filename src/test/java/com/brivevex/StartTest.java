/*
 * Exercises the app's start under Robolectric: the launcher's access-key fetch and update check,
 * the new-feature pages, login and anonymous entry, and the daily life index. Tests launch
 * InitActivity or the login screen, follow the intents each screen starts, and compare
 * preferences, the ApplicationTools statics and the server's store with what the screens did.
 * Host.newProcess separates launches within one test that must start over.
 */
package com.brivevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivevex.activity.InitActivity;
import com.brivevex.activity.secret.SecretListActivity;
import com.brivevex.activity.user.LoginActivity;
import com.brivevex.activity.user.NewFeatureActivity;
import com.brivevex.activity.user.PublishLifeIndexActivity;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.DBHelper;
import com.brivevex.service.FriendService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Host;
import standin.Store;

/** The launcher, the update, the new-feature pages, login, anonymous use and the daily index. */
public class StartTest extends AppTest {

	@Test
	public void firstRunFetchesTheAccessKeyAndShowsTheNewFeatures() throws Exception {
		// On a first run the launcher fetches an access key and saves the server's key for the
		// stored userId under hasInit. It also fills the progress bar to 100 and goes on to the
		// new-feature pages.
		InitActivity init = Host.launch(InitActivity.class);
		next(init, NewFeatureActivity.class);
		String key = server.store.keys.get(prefs().getString("userId", ""));
		assertNotNull(key);
		assertEquals(key, prefs().getString("hasInit", ""));
		assertEquals(100, ((ProgressBar) init.findViewById(R.id.activity_init_loading)).getProgress());
	}

	@Test
	public void laterStartsLogInSilentlyWithTheSavedCredentials() throws Exception {
		// Logging in saves the password as its MD5 hash rather than as typed.
		login(toLogin(), "13800000002", "tom123");
		assertEquals(Store.md5("tom123"), prefs().getString("password", ""));
		// After newProcess, the launcher logs in with the saved account and hash, ends on the
		// daily index, and sets hasLogin and the user profile.
		Host.newProcess();
		next(Host.launch(InitActivity.class), PublishLifeIndexActivity.class);
		assertTrue(ApplicationTools.hasLogin);
		assertEquals("tom", ApplicationTools.userProfile.getUserAccount());

		// without a saved password the start ends on the login screen
		prefs().edit().putString("password", "").commit();
		Host.newProcess();
		next(Host.launch(InitActivity.class), LoginActivity.class);
	}

	@Test
	public void aNewerClientIsOfferedAndDownloaded() throws Exception {
		// A client record with a higher code and an APK path is offered as an update. External
		// storage is mounted so that the download can go ahead.
		server.store.clients.add(new JSONObject().put("id", 2).put("clientType", "2").put("clientCode", "4")
				.put("clientVersion", "2.0").put("clientDesc", "更快更稳").put("clientUrl", "update/brivevex.apk"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		InitActivity init = Host.launch(InitActivity.class);
		assertTrue(Host.waitFor(() -> dialog() != null
				&& dialog().findViewById(R.id.tv_dialog_version_app_version) != null, WAIT));
		Dialog update = dialog();
		assertEquals("2.0", ((TextView) update.findViewById(R.id.tv_dialog_version_app_version)).getText().toString());
		assertEquals("更快更稳", ((TextView) update.findViewById(R.id.tv_dialog_version_app_desc)).getText().toString());
		// Confirming downloads the package and starts an ACTION_VIEW intent with the APK MIME
		// type.
		update.findViewById(R.id.bt_dialog_version_submit).performClick();
		Intent install = Host.started(init, WAIT);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// cancel goes on to the next screen
		Host.newProcess();
		init = Host.launch(InitActivity.class);
		// The version check runs in the background, so the test waits until the dialog shows with
		// its cancel button.
		assertTrue(Host.waitFor(() -> dialog() != null && dialog().isShowing()
				&& dialog().findViewById(R.id.bt_dialog_version_cancel) != null, WAIT));
		dialog().findViewById(R.id.bt_dialog_version_cancel).performClick();
		next(init, NewFeatureActivity.class);

		// so does the back key
		Host.newProcess();
		init = Host.launch(InitActivity.class);
		assertTrue(Host.waitFor(() -> dialog() != null && dialog().isShowing()
				&& dialog().findViewById(R.id.bt_dialog_version_cancel) != null, WAIT));
		// Cancelling the dialog, as the back key does, also moves on to a next screen.
		dialog().cancel();
		assertNotNull(Host.next(init, WAIT));
	}

	@Test
	public void theSplashGoesOnOnceWithoutAKeyAfterAPauseOrOnASecondLaunch() throws Exception {
		// without an access key the start goes on, and the key is asked for at the next start
		server.down.add("userAction.do/getAccessKey");
		next(Host.launch(InitActivity.class), NewFeatureActivity.class);
		assertEquals("", prefs().getString("hasInit", ""));
		server.down.clear();

		// launched again in the same process, it waits for its checks again
		ActivityController<InitActivity> again = Robolectric.buildActivity(InitActivity.class).setup();
		// After 300 ms a fresh instance has still started nothing, because its checks are pending.
		Thread.sleep(300);
		Host.idle();
		assertNull(shadowOf(again.get()).getNextStartedActivity());
		// paused and resumed on the way, it opens the next screen once
		again.pause().resume();
		assertNotNull(Host.started(again.get(), WAIT));
		Thread.sleep(500);
		Host.idle();
		assertNull(shadowOf(again.get()).getNextStartedActivity());
		assertNotNull(prefs().getString("hasInit", null));
	}

	@Test
	public void theNewFeaturePagesEndInTheLoginScreen() throws Exception {
		NewFeatureActivity features = next(Host.launch(InitActivity.class), NewFeatureActivity.class);
		ViewPager pages = (ViewPager) features.findViewById(R.id.vp_activity_new_feature_pages);
		// There are five pages with five indicator dots, and the go button appears only on the
		// last page, index 4.
		assertEquals(5, pages.getAdapter().getCount());
		assertEquals(5, ((ViewGroup) features.findViewById(R.id.ll_activity_new_feature_indicator)).getChildCount());
		View go = features.findViewById(R.id.bt_activity_new_feature_go_head);
		assertEquals(View.GONE, go.getVisibility());
		pages.setCurrentItem(4);
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();
		next(features, LoginActivity.class);
		// Leaving the pages records version "1.0" in preferences.
		assertEquals("1.0", prefs().getString("version", ""));
	}

	@Test
	public void loginChecksItsFieldsAndEntersTheDailyIndex() throws Exception {
		LoginActivity login = toLogin();
		// Each row gives a login name, a password and the R.string field name of the expected
		// toast, looked up by reflection. The four rows are an empty name, a malformed name, an
		// empty password and a password that is too short.
		String[][] refused = { { "", "tom123", "toast_loginname_null" }, { "tom", "tom123", "toast_loginname_invalid_format" },
				{ "13800000002", "", "toast_password_null" }, { "13800000002", "12", "toast_password_invalid_format" } };
		for (String[] r : refused) {
			type(login, R.id.et_activity_login_login_name, r[0]);
			type(login, R.id.et_activity_login_password, r[1]);
			click(login, R.id.bt_activity_login_submit);
			assertEquals(text(R.string.class.getField(r[2]).getInt(null)), toast());
		}
		type(login, R.id.et_activity_login_login_name, "13800000002");
		type(login, R.id.et_activity_login_password, "wrong99");
		click(login, R.id.bt_activity_login_submit);
		// A wrong password is checked by the server, whose error text is shown as the toast, and
		// the user stays logged out.
		assertTrue(Host.waitFor(() -> "用户名或密码错误".equals(toast()), WAIT));
		assertFalse(ApplicationTools.hasLogin);

		// An email address is accepted as the login name. Login adds two energy points, bringing
		// the profile's energy to 122, and starts FriendService.
		login(login, "tom@example.com", "tom123");
		assertEquals(text(R.string.toast_add_energy) + "2" + text(R.string.toast_num_energy), toast());
		assertEquals(122, ApplicationTools.userProfile.getEnergyValue());
		assertEquals(FriendService.class.getName(),
				shadowOf(login).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aGuestWithANicknameGoesOnAnonymously() throws Exception {
		LoginActivity login = toLogin();
		click(login, R.id.bt_activity_login_anonymity);
		Dialog nickname = dialog();
		TextView input = (TextView) nickname.findViewById(R.id.et_dialog_nickname_input_nickname);
		input.setText("一二三四五六七");
		nickname.findViewById(R.id.bt_dialog_nickname_submit).performClick();
		// A seven-character nickname is refused. A two-character one is saved, and the guest goes
		// on to the daily index without being logged in.
		assertEquals(text(R.string.toast_nikename_invalid_format), toast());
		input.setText("小雨");
		nickname.findViewById(R.id.bt_dialog_nickname_submit).performClick();
		next(login, PublishLifeIndexActivity.class);
		assertEquals("小雨", prefs().getString("nickname", ""));
		assertFalse(ApplicationTools.hasLogin);
	}

	@Test
	public void theDailyIndexIsStoredSentAndAskedOnceADay() throws Exception {
		PublishLifeIndexActivity daily = login(toLogin(), "13800000001", "lily123");
		click(daily, R.id.bt_activity_public_lifeindex_submit);
		// Submitting without a rating is refused.
		assertEquals(text(R.string.toast_happyindex_noselect), toast());

		((RatingBar) daily.findViewById(R.id.rb_activity_public_lifeindex_lifeindex)).setRating(3.5f);
		((Spinner) daily.findViewById(R.id.sp_activity_public_lifeindex_pressevent)).setSelection(18);
		// Idling lets the spinner selection reach its listener before submitting.
		Host.idle();
		click(daily, R.id.bt_activity_public_lifeindex_submit);
		Intent list = Host.started(daily, WAIT);
		assertEquals(SecretListActivity.class.getName(), list.getComponent().getClassName());
		// The server receives the rating as "3.5" and the event position as "18". The local
		// database holds 3.5 at x 1 of life series 1 and a count of one at event 18.
		String[] sent = server.store.lifeIndexes.get(0);
		assertEquals("3.5", sent[1]);
		assertEquals("18", sent[2]);
		DBHelper db = DBHelper.getInstance(daily);
		assertEquals(3.5, db.getLifeIndexDataset().getSeriesAt(1).getY(1), 0.001);
		assertEquals(1, db.getEventIndexDataset().getSeriesAt(0).getY(18), 0.001);

		// the same day, the daily index is skipped
		Activity again = Host.launch(PublishLifeIndexActivity.class);
		assertEquals(SecretListActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
