/*
 * Checks the two charts built from the ratings the app keeps locally, the history reset, and the
 * card screens filled from the server. Each test enters through enter, whose daily index stores a
 * rating of 4 and the stress event at spinner position 1. The charts are checked twice: in the
 * DBHelper datasets and in pixels after drawing. NATIVE graphics mode makes Robolectric really
 * render the chart, which count relies on. Card tests wait on the views the server's answers fill
 * and, for the password, read the hash the server's store keeps.
 */
package com.brivevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.activity.user.LoginActivity;
import com.brivevex.activity.user.ModifyCardPasswordActivity;
import com.brivevex.activity.user.MyCardActivity;
import com.brivevex.activity.user.PersonalCenterActivity;
import com.brivevex.activity.user.StaticActivity;
import com.brivevex.common.DBHelper;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.Store;

/** The happiness charts from the local ratings, and the calling card. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartCardTest extends AppTest {

	@Test
	public void theHappinessLineShowsTheDailyRatingsAgainstTheAverage() throws Exception {
		// Reaches the chart screen through AccountTest's center and open helpers, starting from
		// the list that enter returns.
		PersonalCenterActivity center = AccountTest.center(enter("13800000001", "lily123"));
		StaticActivity chart = AccountTest.open(center, R.id.ll_activity_personal_center_happy_index, StaticActivity.class);
		assertEquals(text(R.string.tip_happy_index_line_chart),
				((TextView) chart.findViewById(R.id.tv_activity_static_show_title)).getText().toString());
		// Series 1 holds the daily ratings. Position 1 carries the 4 that enter rated, while the
		// clearing test shows the series keeps one padding point even when emptied.
		XYSeries ratings = DBHelper.getInstance(chart).getLifeIndexDataset().getSeriesAt(1);
		assertEquals(4, ratings.getY(1), 0.001);
		Bitmap drawn = draw(chart, "happiness");
		// More than 20 pixels of each colour shows the line was really drawn. count tolerates
		// small differences in the low bits of each channel.
		assertTrue("the ratings' line", count(drawn, Color.GREEN) > 20);
		assertTrue("the average line", count(drawn, Color.RED) > 20);
	}

	@Test
	public void theStressBarsCountEachEventUnderItsLetter() throws Exception {
		PersonalCenterActivity center = AccountTest.center(enter("13800000001", "lily123"));
		StaticActivity chart = AccountTest.open(center, R.id.ll_activity_personal_center_press_event, StaticActivity.class);
		// enter picked spinner position 1, so the bar at x 1 counts exactly one event.
		assertEquals(1, DBHelper.getInstance(chart).getEventIndexDataset().getSeriesAt(0).getY(1), 0.001);
		// The series has 21 items against 20 text labels, one more point than there are letters.
		assertEquals(21, DBHelper.getInstance(chart).getEventIndexDataset().getSeriesAt(0).getItemCount());
		java.util.Map<Double, String> labels = chart.getBarDemoRenderer().getTextLabels();
		assertEquals(20, labels.size());
		// Labels are keyed by x as a double, and 18, 19 and 20 carry r, s and t, so each event
		// sits under its letter in alphabet order.
		assertEquals("r", labels.get(18.0));
		assertEquals("s", labels.get(19.0));
		assertEquals("t", labels.get(20.0));
		assertTrue("one bar", count(draw(chart, "stress"), Color.BLUE) > 20);
	}

	@Test
	public void clearingTheHistoryEmptiesTheCharts() throws Exception {
		PersonalCenterActivity center = AccountTest.center(enter("13800000001", "lily123"));
		// Clearing asks first in the common dialog. Its title is checked before confirming, and
		// the chart opened afterwards must show the emptied history.
		click(center, R.id.ll_activity_personal_center_clean_history);
		assertEquals(text(R.string.title_del_data_title),
				((TextView) dialog().findViewById(R.id.tv_dialog_common_title)).getText().toString());
		dialog().findViewById(R.id.bt_dialog_common_confirm).performClick();
		StaticActivity chart = AccountTest.open(center, R.id.ll_activity_personal_center_happy_index, StaticActivity.class);
		assertEquals("only the padding point", 1, DBHelper.getInstance(chart).getLifeIndexDataset().getSeriesAt(1).getItemCount());
	}

	@Test
	public void myCardShowsTheCardItsCallsAndRecharges() throws Exception {
		PersonalCenterActivity center = AccountTest.center(enter("13800000001", "lily123"));
		MyCardActivity card = AccountTest.open(center, R.id.ll_activity_personal_center_my_cloud_card, MyCardActivity.class);
		// The card fields are filled from the server's answer after the screen opens, so the
		// number is waited for before the other fields are read.
		assertTrue(Host.waitFor(() -> "8800000001".equals(text(card, R.id.tv_activity_mycard_card_no)), WAIT));
		assertEquals("正常", text(card, R.id.tv_activity_mycard_card_status));
		// The balance is shown with two decimals, followed by the currency string.
		assertEquals("56.50" + text(R.string.tip_rmb), text(card, R.id.tv_activity_mycard_card_money));

		click(card, R.id.ll_activity_mycard_menu_call);
		ListView calls = (ListView) card.findViewById(R.id.lv_activity_mycard_call_list);
		// Switching to the calls tab loads its list from the server, and the wait also allows for
		// no adapter being set yet.
		assertTrue(Host.waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getCount() == 2, WAIT));
		// getView with no recycled view builds a fresh row for the first call.
		View call = calls.getAdapter().getView(0, null, calls);
		assertEquals("95000001", ((TextView) call.findViewById(R.id.tv_call_log_cell_called_no)).getText().toString());
		assertEquals("2026-12-01 09:30:00", ((TextView) call.findViewById(R.id.tv_call_log_cell_end_time)).getText().toString());
		// While the call list shows, the base card panel is hidden.
		assertEquals(View.GONE, card.findViewById(R.id.ll_activity_mycard_base).getVisibility());

		click(card, R.id.ll_activity_mycard_menu_charge);
		ListView charges = (ListView) card.findViewById(R.id.lv_activity_mycard_charge_list);
		assertTrue(Host.waitFor(() -> charges.getAdapter() != null && charges.getAdapter().getCount() == 2, WAIT));
		// The second charge row's text is the four tip strings with the amount, the order number
		// and the status placed between them.
		View charge = charges.getAdapter().getView(1, null, charges);
		assertEquals(text(R.string.tip_charge_info1) + "100" + text(R.string.tip_charge_info2) + "R20261202001"
				+ text(R.string.tip_charge_info3) + "失败" + text(R.string.tip_charge_info4),
				((TextView) charge.findViewById(R.id.tv_card_chargeinfo_cell_content)).getText().toString());
		assertTrue(((android.widget.ImageView) charge.findViewById(R.id.iv_card_chargeinfo_cell_head_photo_sex)).getDrawable() != null);
	}

	@Test
	public void aGuestsCardSendsThemToLogin() throws Exception {
		enter(null, null);
		MyCardActivity card = Host.launch(MyCardActivity.class);
		assertEquals(LoginActivity.class, Host.next(card, WAIT).getClass());
		// A guest has no card, so the screen sends them to login and finishes itself.
		assertTrue(card.isFinishing());
	}

	@Test
	public void theCardPasswordIsCheckedAndChanged() throws Exception {
		PersonalCenterActivity center = AccountTest.center(enter("13800000002", "tom123"));
		MyCardActivity card = AccountTest.open(center, R.id.ll_activity_personal_center_my_cloud_card, MyCardActivity.class);
		// This account's card is disabled. Waiting for that status proves the card data arrived
		// before the password screen opens.
		assertTrue(Host.waitFor(() -> "已禁用".equals(text(card, R.id.tv_activity_mycard_card_status)), WAIT));
		ModifyCardPasswordActivity modify = AccountTest.open(card, R.id.tv_activity_mycard_card_password, ModifyCardPasswordActivity.class);
		// These toasts are checked straight after the click, so the format and confirm checks must
		// complete on the main thread without waiting for the server.
		passwords(modify, "654321", "12345", "12345");
		assertEquals(text(R.string.toast_card_password_invalid_format), toast());
		passwords(modify, "654321", "111111", "222222");
		assertEquals(text(R.string.toast_confirm_card_password_invalid), toast());
		passwords(modify, "000000", "111111", "111111");
		// A wrong old password is refused by the server, so its message has to be waited for.
		assertTrue(Host.waitFor(() -> "原卡密码错误".equals(toast()), WAIT));
		passwords(modify, "654321", "111111", "111111");
		assertTrue(Host.waitFor(modify::isFinishing, WAIT));
		assertEquals(text(R.string.toast_card_password_update_sucess), toast());
		// The server store keys the user by the account name rather than the login number, and it
		// holds the MD5 of the new password.
		assertEquals(Store.md5("111111"), server.store.user("tom").card.pwdHash);
	}

	// ---- helpers

	static String text(android.app.Activity a, int id) {
		// Reads a TextView's text from the given screen, unlike the inherited text(int), which
		// returns a string resource.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the old, new and confirm fields in that order, then clicks save, which also idles.
	 * Each call overwrites the values of the previous one.
	 */
	static void passwords(ModifyCardPasswordActivity modify, String old, String password, String confirm) {
		type(modify, R.id.et_activity_modify_card_password_old_password, old);
		type(modify, R.id.et_activity_modify_card_password_new_password, password);
		type(modify, R.id.et_activity_modify_card_password_confirm_password, confirm);
		click(modify, R.id.bt_activity_modify_card_password_save);
	}

	static Bitmap draw(StaticActivity chart, String name) throws Exception {
		// Draws the chart held in the static screen's chart container and saves it under the given
		// name.
		return draw((ViewGroup) chart.findViewById(R.id.ll_activity_static_show_chart), name);
	}
}
