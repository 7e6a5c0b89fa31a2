/*
 * Drives the app from its launcher through login or the guest flow and the daily index to the
 * secret list, so every subclass test starts from real screens. Before each test, Host.start
 * brings up a fresh server and keeps it in the server field, so tests can check its state. Screen
 * changes go through next, which waits up to WAIT for the following activity and asserts its exact
 * class. click and drag send input and then let pending work run with Host.idle. draw and count
 * turn a chart view into pixels that can be counted by colour.
 */
package com.brivevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivevex.activity.InitActivity;
import com.brivevex.activity.user.LoginActivity;
import com.brivevex.activity.secret.SecretListActivity;
import com.brivevex.activity.user.NewFeatureActivity;
import com.brivevex.activity.user.PublishLifeIndexActivity;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandIn;

/** The app run from its start as a user runs it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/* long enough for the splash (about 5 s) and a round trip */
	protected static final long WAIT = 20000;

	protected StandIn server;

	@Before
	public void startServer() throws Exception {
		server = Host.start();
	}

	/**
	 * Reads the "kelvin" preferences file in private mode (0); logout blanks its password key, and
	 * the chat conflict test reads that key back.
	 */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("kelvin", 0);
	}

	/** The screen the activity opens next. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		// Host.next gives null when nothing opened within WAIT, which the next assert turns into a
		// failure naming the screen that was left. The class check is exact, so a subclass of the
		// expected screen fails too.
		Activity next = Host.next(from, WAIT);
		assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
		assertEquals(screen, next.getClass());
		return screen.cast(next);
	}

	/** From the launcher to the login screen, paging through the new features on a first run. */
	protected static LoginActivity toLogin() throws Exception {
		Activity next = Host.next(Host.launch(InitActivity.class), WAIT);
		if (next instanceof NewFeatureActivity) {
			// On a first run the feature pages come before login. The pager is moved straight to
			// its last page before the go-ahead button is clicked, and the screen that the button
			// opens is then awaited.
			ViewPager pages = (ViewPager) next.findViewById(R.id.vp_activity_new_feature_pages);
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			next.findViewById(R.id.bt_activity_new_feature_go_head).performClick();
			next = Host.next(next, WAIT);
		}
		assertEquals(LoginActivity.class, next.getClass());
		return (LoginActivity) next;
	}

	/** Logs in from the login screen; the daily index opens. */
	protected static PublishLifeIndexActivity login(LoginActivity login, String name, String password) throws Exception {
		type(login, R.id.et_activity_login_login_name, name);
		type(login, R.id.et_activity_login_password, password);
		click(login, R.id.bt_activity_login_submit);
		return next(login, PublishLifeIndexActivity.class);
	}

	/** From the app's start, logged in (or as a guest with a nickname when name is null), past the daily index: the secret list. */
	protected static SecretListActivity enter(String name, String password) throws Exception {
		LoginActivity login = toLogin();
		PublishLifeIndexActivity daily;
		if (name == null) {
			// Guests type a nickname into the dialog that the anonymity button opens. dialog()
			// returns the latest dialog each time, so both lookups reach the same nickname dialog.
			click(login, R.id.bt_activity_login_anonymity);
			((TextView) dialog().findViewById(R.id.et_dialog_nickname_input_nickname)).setText("小雨");
			dialog().findViewById(R.id.bt_dialog_nickname_submit).performClick();
			daily = next(login, PublishLifeIndexActivity.class);
		} else {
			daily = login(login, name, password);
		}
		// the daily index is asked once a day
		if (!daily.isFinishing()) {
			((RatingBar) daily.findViewById(R.id.rb_activity_public_lifeindex_lifeindex)).setRating(4);
			((Spinner) daily.findViewById(R.id.sp_activity_public_lifeindex_pressevent)).setSelection(1);
			// Pending work from the new rating and selection runs before submit is clicked.
			// ChartCardTest expects these values back: a rating of 4 and one event at position 1.
			Host.idle();
			click(daily, R.id.bt_activity_public_lifeindex_submit);
		}
		SecretListActivity list = next(daily, SecretListActivity.class);
		// The list counts as loaded only once its view exists and holds more than two rows.
		Host.waitFor(() -> list.findViewById(R.id.mv_activity_secret_list_list) != null
				&& ((ListView) list.findViewById(R.id.mv_activity_secret_list_list)).getAdapter().getCount() > 2, WAIT);
		return list;
	}

	/** The app is closed and its saved password forgotten, so another user can log in. */
	protected static void logout() throws Exception {
		// The password is set to an empty string rather than removed. This is the same state
		// ChatTest checks after a login conflict.
		Host.newProcess();
		prefs().edit().putString("password", "").commit();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Every click is followed by Host.idle, so work the handler posted has run before the
		// caller asserts.
		Host.idle();
	}

	/** A finger drawn down the view from one height to another. */
	protected static void drag(View v, float fromY, float toY) {
		// Ten moves 10 ms apart take the finger down in equal steps, and it lifts at 120 ms. From
		// 300 to 100, the fifth move is at 300 + (100 - 300) * 5 / 10 = 200. x stays at 10
		// throughout.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, toY, 0));
		Host.idle();
	}

	/** Whether the action ends the app's process (System.exit), which is stopped here. */
	@SuppressWarnings("removal")
	protected static boolean exits(Runnable action) {
		// The old manager is kept so that the finally block can put it back even when the action
		// throws.
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything, so only exit is blocked and setting the old manager
		// back later is not refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			action.run();
			return false;
		} catch (SecurityException e) {
			// Only the exception from checkExit, carrying the message "exit", counts as an exit.
			// Any other SecurityException yields false, and other exceptions pass to the caller.
			return "exit".equals(e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** The chart in the holder drawn at 480x360, also kept in target/ to be looked at. */
	protected static Bitmap draw(ViewGroup holder, String name) throws Exception {
		// Only the holder's first child is drawn. EXACTLY specs force 480 by 360 whatever size the
		// view asks for, and layout at the origin makes it fill the bitmap.
		View view = holder.getChildAt(0);
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 360);
		Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The PNG goes to target/chart-<name>.png relative to the working directory. If target
		// does not exist, the stream throws and the test fails.
		try (FileOutputStream out = new FileOutputStream("target/chart-" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}

	/** How many pixels have the colour, give or take a little in each channel. */
	protected static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if ((bitmap.getPixel(x, y) | 0x0F0F0F) == (color | 0x0F0F0F))
					n++;
		return n;
	}

	protected static String toast() {
		// Robolectric keeps only the text of the last toast shown, so a check after several
		// actions sees the most recent one.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
