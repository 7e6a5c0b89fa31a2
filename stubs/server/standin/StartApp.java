/*
 * The start command (see README): starts the server stand-in, launches the app's launcher
 * screen under Robolectric, lets the splash run and prints the screen it reaches.
 * Run with: mvn -q test -Dtest=StartApp
 */
package standin;

import android.app.Activity;

import android.support.v4.view.ViewPager;

import com.brivevex.R;
import com.brivevex.activity.InitActivity;
import com.brivevex.activity.user.NewFeatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIn s = Host.start();
		System.out.println("server stand-in at " + s.base);
		Activity screen = Host.launch(InitActivity.class);
		System.out.println(Host.screen(screen));
		for (Activity next; (next = Host.next(screen, 15000)) != null; screen = next) {
			System.out.println(Host.screen(next));
			if (next instanceof NewFeatureActivity) {
				// a first run: the user pages to the last page and taps its button
				ViewPager pages = (ViewPager) next.findViewById(R.id.vp_activity_new_feature_pages);
				pages.setCurrentItem(pages.getAdapter().getCount() - 1);
				next.findViewById(R.id.bt_activity_new_feature_go_head).performClick();
			}
		}
	}
}
