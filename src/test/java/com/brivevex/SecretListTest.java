/*
 * Exercises the secret list screen: signing in or entering as a guest, reading rows, switching
 * kinds from the drawer and tags from the type dialog, voting, opening rows, the full-screen image
 * viewer with its gestures, and leaving the app. Rows are read at data indexes through the wrapped
 * adapter and the activity's private secretList, while ListView clicks use positions one higher
 * because of the header. Server state is seeded and checked through server.store and server.calls,
 * and the phone's day marks through DBHelper.
 */
package com.brivevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.activity.ViewImageActivity;
import com.brivevex.activity.doctor.DoctorInitActivity;
import com.brivevex.activity.secret.SecretCommentListActivity;
import com.brivevex.activity.secret.SecretListActivity;
import com.brivevex.activity.user.PersonalCenterActivity;
import com.brivevex.adapter.SecretListAdapter;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.DBHelper;
import com.brivevex.entity.SecretInfo;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import standin.Host;

/** The secret list, its drawer, its rows and the image viewer. */
public class SecretListTest extends AppTest {

	@Test
	public void theListLoadsPagesAndRefreshes() throws Exception {
		// an author who left the sex unset takes no row away
		server.store.user("lily").sex = "";
		SecretListActivity list = enter("13800000001", "lily123");
		assertEquals(10, rows(list).getCount());
		// newest comments first: the failed exam was commented on minutes ago
		assertEquals("考试又挂了，不敢告诉爸妈", secret(list, 0).getSecContent());

		View row = rows(list).getView(1, null, listView(list));
		// The content keeps the [emoji_1] code in its text and carries one ImageSpan, so the emoji
		// is drawn as an image without changing the string.
		CharSequence content = ((TextView) row.findViewById(R.id.secret_content)).getText();
		assertEquals("今天终于鼓起勇气辞职了[emoji_1]", content.toString());
		assertEquals(1, ((Spanned) content).getSpans(0, content.length(), ImageSpan.class).length);
		// Each field of row 1 is read from a fresh view: nickname, relative time, vote and comment
		// counts, account, energy level and the visible image.
		assertEquals("莉莉", text(row, R.id.secret_nickname));
		assertEquals("1小时前", text(row, R.id.secret_time));
		assertEquals("3", text(row, R.id.sec_good));
		assertEquals("1", text(row, R.id.secret_comment));
		assertEquals("lily", text(row, R.id.tv_secret_item_user_account));
		assertEquals("Lv2", text(row, R.id.tv_secret_item_energy_current_level));
		assertEquals(View.VISIBLE, row.findViewById(R.id.secret_image).getVisibility());

		// pull up at the end: the next page follows
		ListView lv = listView(list);
		lv.setSelection(lv.getCount() - 1);
		Host.idle();
		drag(lv, 400, 100);
		// The count grows from 10 to 13, so the second page brings three rows.
		assertTrue(Host.waitFor(() -> rows(list).getCount() == 13, WAIT));
		// pull down at the top: the first page again
		lv.setSelection(0);
		Host.idle();
		// Dragging from 50 down to 400 at the top refreshes. pressEnds then lets the pressed-state
		// delay pass, so a click queued by the drag would already have started a screen before the
		// check below.
		drag(lv, 50, 400);
		pressEnds();
		assertTrue(Host.waitFor(() -> rows(list).getCount() == 10, WAIT));
		assertNull("the pull opened the row under the finger", shadowOf(list).getNextStartedActivity());
		// a plain tap there still opens the row
		drag(lv, 50, 50);
		pressEnds();
		assertEquals(SecretCommentListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDrawerSwitchesKindsAndTheTitleFollows() throws Exception {
		SecretListActivity list = enter("13800000001", "lily123");
		// Each kind reloads the list and changes its title: new puts the resignation secret first,
		// hot the exam one, and mine shows lily's three.
		kind(list, R.id.ll_drawer_left_menu_secret_new);
		assertEquals(text(R.string.title_newsecret), text(list, R.id.tv_activity_secret_list_title));
		assertEquals("今天终于鼓起勇气辞职了[emoji_1]", secret(list, 0).getSecContent());
		kind(list, R.id.ll_drawer_left_menu_secret_hot);
		assertEquals(text(R.string.title_hotsecret), text(list, R.id.tv_activity_secret_list_title));
		assertEquals("考试又挂了，不敢告诉爸妈", secret(list, 0).getSecContent());
		kind(list, R.id.ll_drawer_left_menu_secret_my);
		assertEquals(text(R.string.title_mysecret), text(list, R.id.tv_activity_secret_list_title));
		assertEquals(3, rows(list).getCount());
		// mine offers the secrets I commented on
		chooseType(list, 1);
		// Entry 1 of the type dialog narrows mine to a single secret.
		assertTrue(Host.waitFor(() -> rows(list).getCount() == 1, WAIT));
		assertEquals("考试又挂了，不敢告诉爸妈", secret(list, 0).getSecContent());
	}

	@Test
	public void aGuestsCommentedListComesFromTheSecretsMarkedOnThePhone() throws Exception {
		SecretListActivity list = enter(null, null);
		// A guest's mine list starts empty; with no day marks on the phone, choosing entry 1 must
		// add nothing to server.calls.
		kind(list, R.id.ll_drawer_left_menu_secret_my);
		assertEquals(0, rows(list).getCount());
		int asked = server.calls.size();
		chooseType(list, 1);
		assertEquals("no marks, no request", asked, server.calls.size());

		DBHelper.getInstance(list).setCurrentDaySecretCommentStatus("7");
		DBHelper.getInstance(list).setCurrentDaySecretCommentStatus("2");
		chooseType(list, 1);
		// Marks for 7 and 2 make entry 1 fetch exactly those two secrets.
		assertTrue(Host.waitFor(() -> rows(list).getCount() == 2, WAIT));
		assertEquals("考试又挂了，不敢告诉爸妈", secret(list, 0).getSecContent());
		// the marks are paged by the secret's number
		DBHelper.getInstance(list).setCurrentDaySecretCommentStatus("10");
		// getCommentlist orders the marks by number, largest first, each after a comma; given 10
		// it returns only the marks below 10, that is ,7,2.
		assertEquals(",10,7,2", DBHelper.getInstance(list).getCommentlist(""));
		assertEquals(",7,2", DBHelper.getInstance(list).getCommentlist("10"));
	}

	@Test
	public void theTagDialogNarrowsTheList() throws Exception {
		SecretListActivity list = enter("13800000001", "lily123");
		click(list, R.id.iv_activity_secret_list_more_type);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		// The tag dialog offers ten entries; entry 2 is 情感, which sets the subtitle and narrows
		// the list to two secrets.
		assertEquals(10, types.getListView().getAdapter().getCount());
		shadowOf(types).clickOnItem(2);
		assertEquals("情感", text(list, R.id.tv_activity_secret_list_subtitle));
		assertTrue(Host.waitFor(() -> rows(list).getCount() == 2, WAIT));
		assertEquals("其实我一直喜欢隔壁班的那个女生", secret(list, 0).getSecContent());
	}

	@Test
	public void sealedAndBurnedSecretsStayClosed() throws Exception {
		SecretListActivity list = enter("13800000001", "lily123");
		kind(list, R.id.ll_drawer_left_menu_secret_new);
		// open taps the row and returns its toast; the sealed, forever-sealed and burned secrets
		// each answer with their own message instead of opening.
		assertEquals("封印秘密，未到启封时间，不能点评!", open(list, "封印一年的秘密，到时候再看"));
		assertEquals("永无天日封印秘密，不能点评!", open(list, "永远不打开的秘密"));
		assertEquals("秘密烧毁，不能查看!", open(list, "说完就烧掉的秘密"));
		// an unsealed one opens like any other
		open(list, "这个秘密已经到了启封的时间");
		// The unsealed secret starts the comment list with the secret passed as a parcelable
		// extra.
		Intent comments = shadowOf(list).getNextStartedActivity();
		assertEquals(SecretCommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("这个秘密已经到了启封的时间",
				((SecretInfo) comments.getParcelableExtra("secret")).getSecContent());
	}

	@Test
	public void votesCountOncePerSecretADayAndAGuestHasTen() throws Exception {
		SecretListActivity list = enter(null, null);
		View row = rows(list).getView(1, null, listView(list));
		// A guest's up vote on row 1 raises its count from 3 to 4 and sets the day's vote total in
		// preferences to 1.
		row.findViewById(R.id.ll_secret_good).performClick();
		assertTrue(Host.waitFor(() -> "4".equals(secret(list, 1).getSecGood()), WAIT));
		assertEquals("1", prefs().getString("submitNum", ""));
		// A second vote of either kind on the same secret is refused on the phone with a toast.
		row.findViewById(R.id.ll_secret_bad).performClick();
		assertEquals(text(R.string.toast_simplecomment_twice), toast());
		// the server keeps its own count of the day's votes
		DBHelper.getInstance(list).clearCommentLimit();
		// With the local limit cleared, the vote reaches the server, and the server's refusal text
		// is shown.
		row.findViewById(R.id.ll_secret_bad).performClick();
		assertTrue(Host.waitFor(() -> "今天已经评价过了".equals(toast()), WAIT));

		// Setting the stored total to 10 makes any further vote, here on row 2, stop at the daily
		// limit.
		prefs().edit().putString("submitNum", "10").commit();
		rows(list).getView(2, null, listView(list)).findViewById(R.id.ll_secret_bad).performClick();
		assertEquals(text(R.string.toast_day_limit), toast());
	}

	@Test
	public void aRowsImageOpensFullScreenWithZoomAndDrag() throws Exception {
		SecretListActivity list = enter("13800000001", "lily123");
		rows(list).getView(1, null, listView(list)).findViewById(R.id.secret_image).performClick();
		Intent view = shadowOf(list).getNextStartedActivity();
		// Tapping the row's image starts the viewer with the media URL of that picture; the viewer
		// loads it asynchronously, and the wait requires the drawable to be 160 wide.
		assertEquals(server.mediaBase + "secret_sea.png", view.getStringExtra("url"));
		ViewImageActivity viewer = Host.launch(ViewImageActivity.class, view);
		ImageView image = (ImageView) viewer.findViewById(R.id.iv_activity_secret_image);
		assertTrue(Host.waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 160, WAIT));

		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		float x = m[Matrix.MTRANS_X];
		// A vertical drag from 100 to 150 must leave the horizontal translation unchanged while
		// moving the image vertically.
		drag(image, 100, 150);
		image.getImageMatrix().getValues(m);
		assertEquals(x, m[Matrix.MTRANS_X], 0.01);
		assertNotEquals(0, m[Matrix.MTRANS_Y]);
		long t = SystemClock.uptimeMillis();

		// two fingers apart: zoomed
		image.getImageMatrix().getValues(m);
		float scale = m[Matrix.MSCALE_X];
		// Two pointers, ids 0 and 1, start 100 apart on the same row; moving the second from 200
		// to 300 makes the distance 200, so the scale must double.
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		c[0].x = 100; c[0].y = 100; c[1].x = 200; c[1].y = 100;
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		// The pointer index 1 goes into the action's index bits, shifted by 8, to mark the second
		// finger going down.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		c[1].x = 300;
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		image.getImageMatrix().getValues(m);
		assertEquals(scale * 2, m[Matrix.MSCALE_X], 0.01);
	}

	@Test
	public void theDrawerHeaderShowsTheUserAndLeadsOn() throws Exception {
		SecretListActivity list = enter("13800000001", "lily123");
		// The header shows the account and nickname, loads the photo until it is 64 wide, and sets
		// a sex icon.
		assertEquals("lily", text(list, R.id.tv_drawer_left_menu_user_account));
		assertEquals("莉莉", text(list, R.id.tv_drawer_left_menu_user_nickname));
		ImageView photo = (ImageView) list.findViewById(R.id.iv_drawer_left_menu_user_photo);
		assertTrue(Host.waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 64, WAIT));
		assertNotNull(((ImageView) list.findViewById(R.id.iv_drawer_left_menu_user_photo_sex)).getDrawable());

		click(list, R.id.ll_drawer_left_menu_profile);
		assertEquals(PersonalCenterActivity.class.getName(), started(list));
		click(list, R.id.iv_drawer_left_menu_doctor);
		assertEquals(DoctorInitActivity.class.getName(), started(list));
		// friends need a live chat session
		click(list, R.id.ll_drawer_left_menu_secret_friend);
		// Without a chat session, the friends entry toasts a conflict and starts the personal
		// centre instead.
		assertEquals(text(R.string.toast_chat_conflict), toast());
		assertEquals(PersonalCenterActivity.class.getName(), started(list));
	}

	@Test
	public void aGuestsDrawerShowsTheNicknameAndNeedsALoginForFriends() throws Exception {
		SecretListActivity list = enter(null, null);
		// A guest sees a nickname but an empty account, and the friends entry asks for a login.
		assertEquals("小雨", text(list, R.id.tv_drawer_left_menu_user_nickname));
		assertEquals("", text(list, R.id.tv_drawer_left_menu_user_account));
		click(list, R.id.ll_drawer_left_menu_secret_friend);
		assertEquals(text(R.string.toast_need_logined), toast());
	}

	@Test
	public void exitClearsTheCacheAndTheMarksAndEndsTheApp() throws Exception {
		SecretListActivity list = enter(null, null);
		// A file is put into the image cache and a day mark for 7 is set; back then opens the exit
		// dialog.
		File cached = new File(ApplicationTools.image_cache_path, "cached.png");
		assertTrue(cached.createNewFile());
		DBHelper.getInstance(list).setCurrentDaySecretCommentStatus("7");
		list.onBackPressed();
		assertEquals(text(R.string.tip_exit_title),
				((TextView) dialog().findViewById(R.id.tv_dialog_common_title)).getText().toString());
		// exits wraps the confirm click; afterwards the cached file must be gone and the mark for
		// 7 is read back as set.
		assertTrue(exits(() -> dialog().findViewById(R.id.bt_dialog_common_confirm).performClick()));
		assertFalse(cached.exists());
		assertTrue(DBHelper.getInstance(list).getCurrentDaySecretCommentStatus("7"));
	}

	@Test
	public void aLoggedInUserExitsFromTheOptionsMenu() throws Exception {
		SecretListActivity list = enter("13800000001", "lily123");
		// The options menu is built on a RoboMenu; item 1 is exit, and selecting it shows the
		// common dialog with the exit intro.
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		assertEquals(text(R.string.tip_exit_application), menu.findItem(1).getTitle().toString());
		list.onOptionsItemSelected(menu.findItem(1));
		assertEquals(text(R.string.tip_exit_intro),
				((TextView) dialog().findViewById(R.id.tv_dialog_common_desc)).getText().toString());
	}

	// ---- helpers

	/** The time a list shows a row pressed passes: a tap's click follows. */
	static void pressEnds() {
		// Advancing the main looper by the pressed-state duration lets a queued tap turn into a
		// click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	static ListView listView(SecretListActivity list) {
		return (ListView) list.findViewById(R.id.mv_activity_secret_list_list);
	}

	static SecretListAdapter rows(SecretListActivity list) {
		// Unwraps the header adapter, so indexes are data rows, one lower than ListView positions.
		return (SecretListAdapter) ((HeaderViewListAdapter) listView(list).getAdapter()).getWrappedAdapter();
	}

	@SuppressWarnings("unchecked")
	static SecretInfo secret(SecretListActivity list, int i) {
		// Checked reflection errors become IllegalStateException, so secret can be called inside
		// Host.waitFor lambdas.
		try {
			java.lang.reflect.Field f = SecretListActivity.class.getDeclaredField("secretList");
			f.setAccessible(true);
			return ((List<SecretInfo>) f.get(list)).get(i);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(SecretListActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks a kind in the drawer and waits for its list. */
	void kind(SecretListActivity list, int id) throws Exception {
		click(list, R.id.iv_activity_secret_list_menu);
		click(list, id);
		// The wait result is ignored, so a dialog still showing after WAIT does not fail here.
		Host.waitFor(() -> !dialog().isShowing(), WAIT);
	}

	/** Picks an entry of the type dialog and waits for its list. */
	static void chooseType(SecretListActivity list, int item) throws Exception {
		click(list, R.id.iv_activity_secret_list_more_type);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.waitFor(() -> !dialog().isShowing(), WAIT);
	}

	/** Taps the secret with this text in the list; the toast it shows, if any. */
	static String open(SecretListActivity list, String content) {
		// Clearing earlier toasts keeps an old message from being read as this tap's result.
		org.robolectric.shadows.ShadowToast.reset();
		for (int i = 0; i < rows(list).getCount(); i++) {
			if (secret(list, i).getSecContent().equals(content)) {
				// Position i + 1 skips the header row, and Host.idle runs the click's work before
				// the toast is read.
				listView(list).performItemClick(null, i + 1, 0);
				Host.idle();
				return toast();
			}
		}
		// The test fails when no row has exactly this content.
		throw new AssertionError("no row " + content);
	}

	static String started(SecretListActivity list) {
		// getNextStartedActivity removes the intent it returns, so successive calls see successive
		// starts.
		return shadowOf(list).getNextStartedActivity().getComponent().getClassName();
	}
}
