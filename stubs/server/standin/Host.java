/*
 * Stand-in for the phone the app runs on: drives the app under Robolectric as a user does, for
 * the start command and the tests. It starts the server stand-in, gives the app the permissions
 * its manifest asks for (as an old-SDK install does), launches screens, follows the screens
 * they open and runs the chat service as Android runs a started service.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

public class Host {

	/** The server stand-in, reset to its seed, and a fresh app state. */
	public static StandIn start() throws Exception {
		StandIn s = StandIn.start();
		s.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		newProcess();
		return s;
	}

	private static ServiceController<? extends Service> service;

	/** The service started as Android starts it (after any earlier one stops). */
	public static <T extends Service> T runService(Class<T> cls) {
		stopService();
		// Android gives a service that is already running another onStartCommand with a new start
		// id; here the earlier one is destroyed first, and every run is a fresh create with flags
		// 0 and start id 1.
		ServiceController<T> started = Robolectric.buildService(cls).create().startCommand(0, 1);
		service = started;
		return started.get();
	}

	public static void stopService() {
		if (service != null)
			service.destroy();
		service = null;
	}

	/** The app's process starts anew; what it stored stays. */
	public static void newProcess() throws Exception {
		// A real new process starts every static field afresh; here only the fields reset below
		// are, so any other static state of the app stays.
		stopService();
		Class<?> xmpp = Class.forName("com.brivevex.common.XmppConnection");
		xmpp.getMethod("closeConnection").invoke(null);
		((java.util.List<?>) xmpp.getField("groupList").get(null)).clear();
		((java.util.List<?>) xmpp.getField("applyUsers").get(null)).clear();
		xmpp.getField("currentChatUser").set(null, null);
		setStatic("com.brivevex.common.ApplicationTools", "hasLogin", false);
		setStatic("com.brivevex.common.ApplicationTools", "userProfile", null);
		setStatic("com.brivevex.common.ApplicationTools", "userBitmap", null);
		Field db = Class.forName("com.brivevex.common.DBHelper").getDeclaredField("instance");
		db.setAccessible(true);
		if (db.get(null) != null)
			db.get(null).getClass().getMethod("closeDb").invoke(db.get(null));
		setStatic("com.brivevex.activity.InitActivity", "idx", 0);
		Field images = Class.forName("com.brivevex.asynctask.ImageBatchUpdateTask").getDeclaredField("instance");
		images.setAccessible(true);
		if (images.get(null) != null)
			images.get(null).getClass().getMethod("Finish").invoke(images.get(null));
		images.set(null, null);
	}

	private static void setStatic(String cls, String name, Object value) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app work (background tasks, timers, the main thread) until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		idle();
		return condition.getAsBoolean();
	}

	public static <T extends Activity> T launch(Class<T> screen) {
		return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// what was asked to start before has been handled
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		// Android would go on to start the intents drained above; here they are dropped without
		// creating their screens.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	private static final java.util.Map<Activity, ActivityController<?>> screens = new java.util.WeakHashMap<>();

	/** The screen is left: paused, stopped and destroyed, as Android does after finish(). */
	public static void leave(Activity a) {
		ActivityController<?> controller = screens.remove(a);
		if (controller != null)
			controller.pause().stop().destroy();
		idle();
	}

	/** What the activity starts next; null when it starts nothing in time. */
	public static Intent started(Activity from, long ms) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
		return started[0];
	}

	/** The screen the activity opens next, shown as Android shows it; null when none opens in time. */
	public static Activity next(Activity from, long ms) throws Exception {
		Intent started = started(from, ms);
		if (started == null || started.getComponent() == null)
			return null;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.getComponent()
				.getClassName());
		return launch(screen, started);
	}

	/** The screen's name and the texts it shows. */
	public static String screen(Activity a) {
		StringBuilder out = new StringBuilder(a.getClass().getSimpleName());
		texts(a.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			if (t.length() > 0)
				out.append("\n  ").append(t);
			else if (h != null && h.length() > 0)
				out.append("\n  [").append(h).append("]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
