package com.brivevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.brivevex.activity.InitActivity;
import com.brivevex.activity.user.LoginActivity;
import com.brivevex.activity.user.NewFeatureActivity;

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

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("kelvin", 0);
	}

	/** The screen the activity opens next. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		Activity next = Host.next(from, WAIT);
		assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
		assertEquals(screen, next.getClass());
		return screen.cast(next);
	}

	/** From the launcher to the login screen, paging through the new features on a first run. */
	protected static LoginActivity toLogin() throws Exception {
		Activity next = Host.next(Host.launch(InitActivity.class), WAIT);
		if (next instanceof NewFeatureActivity) {
			ViewPager pages = (ViewPager) next.findViewById(R.id.vp_activity_new_feature_pages);
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			next.findViewById(R.id.bt_activity_new_feature_go_head).performClick();
			next = Host.next(next, WAIT);
		}
		assertEquals(LoginActivity.class, next.getClass());
		return (LoginActivity) next;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
