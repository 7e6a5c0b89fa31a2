/*
 * Drives the account screens end to end under Robolectric against a local server object:
 * registration by SMS code, password recovery, the personal center and its sub-screens, profile
 * editing, head photo upload and password change. Each test reaches its screen through inherited
 * helpers and the ones at the end of this class, then clicks and types as a user would. It then
 * asserts toasts, started intents, shared preferences and the server's store, which records sent
 * SMS, users, uploaded files, suggestions and calls. Host.waitFor with WAIT is used wherever a
 * result follows a server round trip, while checks made before any request are asserted at once.
 */
package com.brivevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivevex.activity.secret.SecretListActivity;
import com.brivevex.activity.user.AboutMeActivity;
import com.brivevex.activity.user.HeadPhotoActivity;
import com.brivevex.activity.user.LoginActivity;
import com.brivevex.activity.user.ModifyPasswordActivity;
import com.brivevex.activity.user.MoreAppsActivity;
import com.brivevex.activity.user.PersonalCenterActivity;
import com.brivevex.activity.user.RegisterActivity;
import com.brivevex.activity.user.RetrievePasswordActivity;
import com.brivevex.activity.user.StaticActivity;
import com.brivevex.activity.user.SuggestionActivity;
import com.brivevex.activity.user.UserProfileActivity;
import com.brivevex.common.ApplicationTools;
import com.brivevex.service.FriendService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import standin.Host;
import standin.Store;

/** Register, retrieve the password, the personal center and the screens it opens. */
public class AccountTest extends AppTest {

	@Test
	public void registeringTakesACodeBySmsAndChecksEachStep() throws Exception {
		RegisterActivity register = open(toLogin(), R.id.bt_activity_login_register, RegisterActivity.class);
		// A number of only 7 digits is refused locally with a toast.
		type(register, R.id.et_activity_register_mobile, "1380000");
		click(register, R.id.bt_activity_register_step1);
		assertEquals(text(R.string.toast_mobile_invalid_format), toast());
		type(register, R.id.et_activity_register_mobile, "13900000009");
		click(register, R.id.bt_activity_register_step1);
		// A valid number shows step 2 and turns the step-1 button into a countdown whose label
		// ends in "s)". Pressing the button again during the countdown only shows the wait toast.
		assertTrue(Host.waitFor(() -> register.findViewById(R.id.ll_activity_register_step2).getVisibility() == View.VISIBLE, WAIT));
		assertTrue(((Button) register.findViewById(R.id.bt_activity_register_step1)).getText().toString().endsWith("s)"));
		click(register, R.id.bt_activity_register_step1);
		assertTrue(toast().startsWith(text(R.string.toast_wait_time)));

		// a wrong code is refused by the server and sends the user back to step 1
		String code = lastSms("13900000009").replaceAll("[^0-9]", "");
		// Five digits fail the local format check before anything is sent.
		type(register, R.id.et_activity_register_confirm_code, "12345");
		click(register, R.id.bt_activity_register_step2);
		assertEquals(text(R.string.toast_coce_invalid_format), toast());
		// Picks a six-digit code that surely differs from the real one: 000000, or 000001 if the
		// real code is 000000.
		type(register, R.id.et_activity_register_confirm_code, code.equals("000000") ? "000001" : "000000");
		click(register, R.id.bt_activity_register_step2);
		fillAccount(register, "xiaoyu", "rain123", "rain123");
		assertTrue(Host.waitFor(() -> "验证码错误".equals(toast()), WAIT));
		assertEquals(View.VISIBLE, register.findViewById(R.id.ll_activity_register_step1).getVisibility());

		// the code arrives by SMS and fills itself in
		receiveSms(lastSms("13900000009"));
		// Receiving the SMS fills the code field with exactly the digits that were sent.
		assertEquals(code, ((EditText) register.findViewById(R.id.et_activity_register_confirm_code)).getText().toString());
		click(register, R.id.bt_activity_register_step2);
		// Each bad field gets its own local toast: an account starting with a digit, a 4-character
		// password, and a confirmation that differs.
		fillAccount(register, "1xiaoyu", "rain123", "rain123");
		assertEquals(text(R.string.toast_account_invalid_format), toast());
		fillAccount(register, "xiaoyu", "rain", "rain");
		assertEquals(text(R.string.toast_password_invalid_format), toast());
		fillAccount(register, "xiaoyu", "rain123", "rain456");
		assertEquals(text(R.string.toast_confirmpassword_invalid), toast());
		fillAccount(register, "xiaoyu", "rain123", "rain123");
		// Success finishes the screen, stores the mobile number as the saved username, and leaves
		// the server holding Store.md5 of the password rather than the password itself.
		assertTrue(Host.waitFor(register::isFinishing, WAIT));
		assertEquals(text(R.string.toast_register_sucess), toast());
		assertEquals("13900000009", prefs().getString("username", ""));
		assertEquals(Store.md5("rain123"), server.store.user("xiaoyu").pwdHash);
	}

	@Test
	public void aForgottenPasswordIsResetBySms() throws Exception {
		// Recovery starts from the login screen, which is reused at the end to log in with the new
		// password.
		LoginActivity login = toLogin();
		RetrievePasswordActivity retrieve = open(login, R.id.bt_activity_login_retrive_password, RetrievePasswordActivity.class);
		type(retrieve, R.id.et_activity_retrieve_password_mobile, "13800000002");
		click(retrieve, R.id.bt_activity_retrieve_password_step1);
		assertTrue(Host.waitFor(() -> retrieve.findViewById(R.id.ll_activity_retrieve_password_step2).getVisibility() == View.VISIBLE, WAIT));
		receiveSms(lastSms("13800000002"));
		click(retrieve, R.id.bt_activity_retrieve_password_submit);
		assertTrue(Host.waitFor(retrieve::isFinishing, WAIT));
		assertEquals("13800000002", prefs().getString("username", ""));
		// After submitting, the last SMS to the number carries the new password, and its digits
		// log in.
		String password = lastSms("13800000002").replaceAll("[^0-9]", "");
		login(login, "13800000002", password);
	}

	@Test
	public void thePersonalCenterFollowsTheLoginAndOpensItsScreens() throws Exception {
		PersonalCenterActivity center = center(enter("13800000001", "lily123"));
		assertEquals("1.0", ((TextView) center.findViewById(R.id.tv_activity_personal_center_version)).getText().toString());
		assertEquals(View.VISIBLE, center.findViewById(R.id.ll_activity_personal_center_loginbox).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.bt_activity_personal_center_login).getVisibility());
		// Each row pairs a clickable row id with the activity it must start.
		// getNextStartedActivity takes started intents off a queue, so each click is checked
		// against its own intent.
		Object[][] rows = { { R.id.ll_activity_personal_center_happy_index, StaticActivity.class },
				{ R.id.ll_activity_personal_center_aboutus, AboutMeActivity.class },
				{ R.id.ll_activity_personal_center_suggestion, SuggestionActivity.class },
				{ R.id.ll_activity_personal_center_profile, UserProfileActivity.class },
				{ R.id.ll_activity_personal_center_password, ModifyPasswordActivity.class },
				{ R.id.ll_activity_personal_center_more_application, MoreAppsActivity.class } };
		for (Object[] row : rows) {
			click(center, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}

		// logout
		click(center, R.id.bt_activity_personal_center_logout);
		// Logging out calls the server, clears the stored password, drops the login flag, stops
		// FriendService and swaps the two boxes. The default "x" proves the password key holds an
		// empty string rather than being absent.
		assertTrue(server.calls.contains("userLogOut"));
		assertEquals(text(R.string.toast_logout), toast());
		assertEquals("", prefs().getString("password", "x"));
		assertFalse(ApplicationTools.hasLogin);
		assertEquals(FriendService.class.getName(), shadowOf(center).getNextStoppedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, center.findViewById(R.id.ll_activity_personal_center_nologinbox).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.bt_activity_personal_center_logout).getVisibility());
		click(center, R.id.bt_activity_personal_center_login);
		// The default 0 ensures that the login screen is started with fromInside set to 1 and that
		// the extra is not left out.
		assertEquals(1, shadowOf(center).getNextStartedActivity().getIntExtra("fromInside", 0));
	}

	@Test
	public void aGuestSetsANicknameInThePersonalCenter() throws Exception {
		// As a guest, with no mobile or password given to enter, a five-character nickname is
		// refused with the dialog still open. A two-character one is saved to preferences and
		// closes the dialog.
		PersonalCenterActivity center = center(enter(null, null));
		click(center, R.id.ll_activity_personal_center_set_nickname);
		Dialog nickname = dialog();
		((TextView) nickname.findViewById(R.id.et_dialog_nickname_input_nickname)).setText("心理咨询师");
		nickname.findViewById(R.id.bt_dialog_nickname_submit).performClick();
		assertEquals(text(R.string.toast_nikename_invalid_format), toast());
		((TextView) nickname.findViewById(R.id.et_dialog_nickname_input_nickname)).setText("阿雨");
		nickname.findViewById(R.id.bt_dialog_nickname_submit).performClick();
		assertFalse(nickname.isShowing());
		assertEquals("阿雨", prefs().getString("nickname", ""));
	}

	@Test
	public void checkingForUpdatesOffersANewerClient() throws Exception {
		PersonalCenterActivity center = center(enter("13800000001", "lily123"));
		click(center, R.id.ll_activity_personal_center_update_version);
		// With the server's current client list, the check reports the latest version.
		assertTrue(Host.waitFor(() -> text(R.string.toast_latestversion).equals(toast()), WAIT));

		// Adding a client record with version 3.0 makes the next check offer it. Accepting opens a
		// view intent on the media base plus the record's clientUrl.
		server.store.clients.add(new JSONObject().put("id", 3).put("clientType", "2").put("clientCode", "4")
				.put("clientVersion", "3.0").put("clientDesc", "新功能").put("clientUrl", "update/brivevex.apk"));
		click(center, R.id.ll_activity_personal_center_update_version);
		assertTrue(Host.waitFor(() -> dialog().findViewById(R.id.bt_dialog_version_submit) != null, WAIT));
		assertEquals("3.0", ((TextView) dialog().findViewById(R.id.tv_dialog_version_app_version)).getText().toString());
		dialog().findViewById(R.id.bt_dialog_version_submit).performClick();
		Intent download = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.mediaBase + "update/brivevex.apk", download.getDataString());
	}

	@Test
	public void aboutUsDialsTheServiceNumber() throws Exception {
		PersonalCenterActivity center = center(enter(null, null));
		AboutMeActivity about = open(center, R.id.ll_activity_personal_center_aboutus, AboutMeActivity.class);
		click(about, R.id.bt_activity_about_me_phone);
		// ACTION_DIAL opens the dialer with the service number filled in rather than calling it.
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + text(R.string.tip_service_phone_number), dial.getDataString());
	}

	@Test
	public void aSuggestionOfTenToFourHundredCharactersIsSent() throws Exception {
		PersonalCenterActivity center = center(enter(null, null));
		SuggestionActivity suggestion = open(center, R.id.ll_activity_personal_center_suggestion, SuggestionActivity.class);
		type(suggestion, R.id.et_activity_add_suggestion_content, "太短了");
		// The counter updates as text is typed, so 3 characters show "3". That length is refused,
		// while the 17-character text below is sent and stored first on the server.
		assertEquals("3", ((TextView) suggestion.findViewById(R.id.tv_activity_add_suggestion_content_current_length)).getText().toString());
		click(suggestion, R.id.bt_activity_add_suggestion_submit);
		assertEquals(text(R.string.toast_suggestion_content_invalidformat), toast());
		type(suggestion, R.id.et_activity_add_suggestion_content, "希望能增加夜间模式，晚上看着更舒服");
		click(suggestion, R.id.bt_activity_add_suggestion_submit);
		assertTrue(Host.waitFor(suggestion::isFinishing, WAIT));
		assertEquals(text(R.string.toast_add_suggestion_success), toast());
		assertEquals("希望能增加夜间模式，晚上看着更舒服", server.store.suggestions.get(0));
	}

	@Test
	public void rateShareAndMoreApps() throws Exception {
		PersonalCenterActivity center = center(enter(null, null));
		// Rating opens the market page for the app's package, and sharing sends the about-us text
		// with ACTION_SEND.
		click(center, R.id.ll_activity_personal_center_go_market);
		assertEquals("market://details?id=com.brivevex", shadowOf(center).getNextStartedActivity().getDataString());
		click(center, R.id.ll_activity_personal_center_remark);
		Intent share = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(text(R.string.tip_aboutus), share.getStringExtra(Intent.EXTRA_TEXT));

		MoreAppsActivity more = open(center, R.id.ll_activity_personal_center_more_application, MoreAppsActivity.class);
		// The three rows and URLs are matched by index, and each click is checked against the next
		// started intent.
		int[] rows = { R.id.llDoctor, R.id.llMagzine, R.id.llTest };
		String[] urls = { ApplicationTools.app_doctor_url, ApplicationTools.app_magazine_url, ApplicationTools.app_test_url };
		for (int i = 0; i < rows.length; i++) {
			click(more, rows[i]);
			assertEquals(urls[i], shadowOf(more).getNextStartedActivity().getDataString());
		}
		click(more, R.id.iv_activity_more_apps_back);
		assertTrue(more.isFinishing());
	}

	@Test
	public void theProfileIsCheckedSavedAndEarnsEnergy() throws Exception {
		PersonalCenterActivity center = center(enter("13800000002", "tom123"));
		UserProfileActivity profile = open(center, R.id.ll_activity_personal_center_profile, UserProfileActivity.class);
		// The profile opens filled from the logged-in user: the account, energy 122, male, and
		// birth month "10".
		assertEquals("tom", ((TextView) profile.findViewById(R.id.tv_activity_user_profile_account)).getText().toString());
		assertEquals("122", ((TextView) profile.findViewById(R.id.tv_activity_user_profile_energy)).getText().toString());
		assertTrue(((RadioButton) profile.findViewById(R.id.rb_activity_user_profile_male)).isChecked());
		assertEquals("10", ((Spinner) profile.findViewById(R.id.sp_activity_user_profile_birth_month)).getSelectedItem());

		// Year 1900 and a seven-character nickname are each refused locally before any save.
		type(profile, R.id.et_activity_user_profile_birth_year, "1900");
		click(profile, R.id.bt_activity_user_profile_save);
		assertEquals(text(R.string.toast_year_invalid_format), toast());
		type(profile, R.id.et_activity_user_profile_birth_year, "1989");
		type(profile, R.id.et_activity_user_profile_nickname, "一二三四五六七");
		click(profile, R.id.bt_activity_user_profile_save);
		assertEquals(text(R.string.toast_nikename_invalid_format), toast());
		// Then come a valid nickname, female, and spinner index 2, which the save stores as month
		// 03 in 1989-03-01.
		type(profile, R.id.et_activity_user_profile_nickname, "大汤");
		((RadioButton) profile.findViewById(R.id.rb_activity_user_profile_female)).setChecked(true);
		((Spinner) profile.findViewById(R.id.sp_activity_user_profile_birth_month)).setSelection(2);
		click(profile, R.id.bt_activity_user_profile_save);
		assertTrue(Host.waitFor(profile::isFinishing, WAIT));
		// Saving adds 5 energy, so 122 + 5 = 127, reported in one toast built from three strings
		// and the amount. The server stores female as sex "0".
		assertEquals(text(R.string.toast_user_profile_updated) + text(R.string.toast_add_energy) + "5" + text(R.string.toast_num_energy), toast());
		assertEquals("大汤", ApplicationTools.userProfile.getNikeName());
		assertEquals("1989-03-01", ApplicationTools.userProfile.getBirthDate());
		assertEquals(127, ApplicationTools.userProfile.getEnergyValue());
		Store.User tom = server.store.user("tom");
		assertEquals("0", tom.sex);
		assertEquals("1989-03-01", tom.birth);
	}

	@Test
	public void aNewHeadPhotoIsCroppedAndUploaded() throws Exception {
		PersonalCenterActivity center = center(enter("13800000002", "tom123"));
		UserProfileActivity profile = open(center, R.id.ll_activity_personal_center_profile, UserProfileActivity.class);
		profile.findViewById(R.id.rl_activity_user_profile_user_photo).performClick();
		// The photo screen is launched with the same intent the profile started, so its result can
		// be fed back to the profile below.
		Intent toPhoto = shadowOf(profile).getNextStartedActivityForResult().intent;
		HeadPhotoActivity photo = Host.launch(HeadPhotoActivity.class, toPhoto);
		// The picker lists three choices, and item 1 starts the camera.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A 400×300 camera shot comes back as the "data" extra; after the round button, the shown
		// picture is 300 wide, the shorter side.
		Bitmap taken = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		taken.eraseColor(Color.RED);
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", taken));
		click(photo, R.id.iv_activity_head_photo_round);
		android.widget.ImageView image = (android.widget.ImageView) photo.findViewById(R.id.iv_activity_head_photo);
		assertEquals(300, image.getDrawable().getIntrinsicWidth());
		// moved too far, the square leaves the picture
		drag(image, 300, 0);
		click(photo, R.id.bt_activity_head_photo_confirm);
		assertEquals(text(R.string.toast_photo_slide_retry), toast());
		// A drag of (0, 300) brings the square back inside, and confirming returns the JPEG bytes
		// as the "photo" extra.
		drag(image, 0, 300);
		click(photo, R.id.bt_activity_head_photo_confirm);
		assertTrue(photo.isFinishing());
		byte[] jpeg = shadowOf(photo).getResultIntent().getByteArrayExtra("photo");
		assertNotNull(jpeg);

		shadowOf(profile).receiveResult(toPhoto, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
		// The profile uploads those bytes. The server stores them unchanged under a path in head/
		// that starts with the account name, and the picture URL is that path under the media
		// base.
		assertTrue(Host.waitFor(() -> ApplicationTools.userBitmap != null, WAIT));
		Store.User tom = server.store.user("tom");
		assertTrue(tom.picture.startsWith(server.mediaBase + "head/tom-"));
		assertArrayEquals(jpeg, server.store.files.get(tom.picture.substring(server.mediaBase.length())));

		// a cancelled pick uploads nothing; a failed upload is told and lets go of the screen
		Dialog loading = dialog();
		shadowOf(profile).receiveResult(toPhoto, Activity.RESULT_CANCELED, null);
		// The latest dialog is still the same object, so the cancel opened no new one.
		assertSame(loading, dialog());
		// Marking the upload servlet as down makes the next upload fail.
		server.down.add("servlet/uploadSecImageservlet");
		shadowOf(profile).receiveResult(toPhoto, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
		assertTrue(Host.waitFor(() -> text(R.string.toast_upload_head_fail).equals(toast()), WAIT));
		assertFalse(dialog().isShowing());
	}

	@Test
	public void changingThePasswordChecksTheOldOne() throws Exception {
		PersonalCenterActivity center = center(enter("13800000002", "tom123"));
		ModifyPasswordActivity modify = open(center, R.id.ll_activity_personal_center_password, ModifyPasswordActivity.class);
		// A confirmation mismatch and a 3-character old password are refused locally, and a wrong
		// old password is refused by the server with its own text. Only the right old password
		// saves.
		passwords(modify, "tom123", "newtom1", "newtom2");
		assertEquals(text(R.string.toast_confirmpassword_invalid), toast());
		passwords(modify, "tom", "newtom1", "newtom1");
		assertEquals(text(R.string.toast_password_invalid_format), toast());
		passwords(modify, "tom999", "newtom1", "newtom1");
		assertTrue(Host.waitFor(() -> "原密码错误".equals(toast()), WAIT));
		passwords(modify, "tom123", "newtom1", "newtom1");
		assertTrue(Host.waitFor(modify::isFinishing, WAIT));
		assertEquals(text(R.string.toast_password_update_sucess), toast());
		// Both the preferences and the server hold Store.md5 of the new password, not its text.
		assertEquals(Store.md5("newtom1"), prefs().getString("password", ""));
		assertEquals(Store.md5("newtom1"), server.store.user("tom").pwdHash);
	}

	// ---- helpers

	static PersonalCenterActivity center(SecretListActivity list) throws Exception {
		// Opens the personal center from the list screen's drawer menu and returns that new
		// activity.
		click(list, R.id.ll_drawer_left_menu_profile);
		return next(list, PersonalCenterActivity.class);
	}

	/**
	 * Clicks a view and returns the activity the click started, typed as screen.
	 */
	static <T extends Activity> T open(Activity from, int id, Class<T> screen) throws Exception {
		click(from, id);
		return next(from, screen);
	}

	/**
	 * All three account fields are filled before each submit, so earlier values never carry over
	 * between checks.
	 */
	static void fillAccount(RegisterActivity register, String account, String password, String confirm) {
		type(register, R.id.et_activity_register_user_account, account);
		type(register, R.id.et_activity_register_new_password, password);
		type(register, R.id.et_activity_register_confirm_password, confirm);
		click(register, R.id.bt_activity_register_submit);
	}

	static void passwords(ModifyPasswordActivity modify, String old, String password, String confirm) {
		type(modify, R.id.et_activity_modify_password_old_password, old);
		type(modify, R.id.et_activity_modify_password_new_password, password);
		type(modify, R.id.et_activity_modify_password_confirm_password, confirm);
		click(modify, R.id.bt_activity_modify_password_save);
	}

	/**
	 * Scans every recorded SMS and keeps the last one sent to that number; it returns null if none
	 * was sent.
	 */
	String lastSms(String mobile) {
		String text = null;
		for (String[] sms : server.store.sms) {
			if (sms[0].equals(mobile))
				text = sms[1];
		}
		return text;
	}

	/** The phone receives an SMS with the text (a GSM deliver PDU in UCS-2). */
	static void receiveSms(String text) throws Exception {
		// Fixed header bytes come first, then one byte counting the body's bytes, then the text in
		// UTF-16BE. A 6-digit code gives 12 bytes, so the length byte is 12.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0x00, 0x04, 0x0b, (byte) 0x91, 0x31, 0x08, 0x00, 0x00, 0x00, (byte) 0xf0, 0x00, 0x08,
				0x62, 0x21, 0x51, 0x21, 0x43, 0x65, 0x00 });
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body);
		// The PDU is broadcast as the platform's SMS_RECEIVED action in a "pdus" array.
		// Host.idle() runs before returning, so the app has handled it by the time the caller
		// asserts.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		Host.idle();
	}
}
