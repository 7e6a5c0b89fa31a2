/*
 * Robolectric tests of the doctor section's tests and consultant screens, run in native graphics
 * mode so the result pie is painted to real pixels that can be counted. Each test seeds or edits
 * the JSON in server.store, then opens a screen through DoctorTest from the result of enter. It
 * then waits with Host.waitFor until the screen's load shows the expected rows, and only then taps
 * anything. The list helpers unwrap the HeaderViewListAdapter, so counts and positions there refer
 * to data rows only, while performItemClick on the ListView itself still counts the header. Store
 * edits come before the screen opens, since the screen reads the store when it loads.
 */
package com.brivevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.activity.ConsultantListActivity;
import com.brivevex.activity.ConsultantMoreTimeActivity;
import com.brivevex.activity.test.TestQuestionsActivity;
import com.brivevex.activity.test.TestResultActivity;
import com.brivevex.activity.test.TestsActivity;
import com.brivevex.activity.user.MyCardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import standin.Host;

/** The doctor section's psychological tests and consultants. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestConsultTest extends AppTest {

	@Test
	public void theTestListIsPagedAndNarrowedByType() throws Exception {
		// Makes ten copies of the third stored test, each with its own bankId (10 to 19) and name.
		// The toString round trip builds a new object, so the original test is not changed. With
		// the three stored tests, the list has 13 rows to page through.
		for (int i = 0; i < 10; i++)
			server.store.tests.put(new JSONObject(server.store.tests.getJSONObject(2).toString()).put("bankId", 10 + i)
					.put("name", "更多测试" + i));
		TestsActivity tests = DoctorTest.open(DoctorTest.doctor(enter(null, null)), R.id.ll_activity_doctor_main_test,
				TestsActivity.class);
		// The first page stops at 10 of the 13 rows.
		assertTrue(Host.waitFor(() -> rows(tests).getCount() == 10, WAIT));
		View row = rows(tests).getView(0, null, list(tests));
		assertEquals("1、焦虑自评", text(row, R.id.tv_test_item_title));
		assertEquals(text(R.string.tip_has_tested_account) + "4", text(row, R.id.tv_test_item_count));
		ListView lv = list(tests);
		// The selection moves to the last row and the looper idles before the drag, so the drag
		// happens at the end of the list, where it must load the remaining 3 rows and take the
		// count from 10 to 13.
		lv.setSelection(lv.getCount() - 1);
		Host.idle();
		drag(lv, 400, 100);
		assertTrue(Host.waitFor(() -> rows(tests).getCount() == 13, WAIT));

		click(tests, R.id.iv_activity_tests_menu);
		ListView types = (ListView) tests.findViewById(R.id.lv_test_drawer_left_menu_type_list);
		// The drawer lists two types. Picking the first retitles the screen and reloads the list
		// with that type's 2 rows.
		assertEquals(2, types.getAdapter().getCount());
		types.performItemClick(null, 0, 0);
		assertEquals("情绪测试", ((TextView) tests.findViewById(R.id.tv_activity_tests_title)).getText().toString());
		assertTrue(Host.waitFor(() -> rows(tests).getCount() == 2, WAIT));
	}

	@Test
	public void aTestIsTakenAndItsResultComputedAndDrawn() throws Exception {
		TestsActivity tests = DoctorTest.open(DoctorTest.doctor(enter("13800000002", "tom123")), R.id.ll_activity_doctor_main_test,
				TestsActivity.class);
		assertTrue(Host.waitFor(() -> rows(tests).getCount() == 3, WAIT));
		// List position 1 is the first data row after the header, which the store holds as test 0;
		// that test's takings are checked after submitting.
		list(tests).performItemClick(null, 1, 0);
		TestQuestionsActivity questions = next(tests, TestQuestionsActivity.class);
		ListView lv = (ListView) questions.findViewById(R.id.lv_activity_test_questions_question_list);
		// Row 0 is not a question, so the three questions sit at rows 1 to 3, and the first of
		// them shows four options.
		assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 4, WAIT));
		View first = lv.getAdapter().getView(1, null, lv);
		assertEquals("我觉得比平时容易紧张", text(first, R.id.tv_test_question_cell_name));
		assertEquals(4, ((LinearLayout) first.findViewById(R.id.ll_test_question_cell_options)).getChildCount());

		choose(lv, 1, 3);
		choose(lv, 1, 2); // single choice: the later one counts
		choose(lv, 2, 1);
		// Row 3 is still unanswered, so submitting only shows the not-complete toast and the
		// questions screen stays.
		click(questions, R.id.bt_activity_test_questions_submit);
		assertEquals(text(R.string.toast_not_complete_this_test), toast());
		choose(lv, 3, 2);
		click(questions, R.id.bt_activity_test_questions_submit);
		// Once rows 1 to 3 are all answered, submitting opens the result and finishes the
		// questions screen.
		TestResultActivity result = next(questions, TestResultActivity.class);
		assertTrue(questions.isFinishing());
		assertTrue(Host.waitFor(() -> "有些焦虑".equals(((TextView) result.findViewById(R.id.tv_activity_test_result_answer))
				.getText().toString()), WAIT));
		assertEquals("试着放慢节奏，多和朋友聊聊。", ((TextView) result.findViewById(R.id.tv_activity_test_result_desc)).getText().toString());
		assertEquals(text(R.string.toast_add_energy) + "2" + text(R.string.toast_num_energy), toast());
		// The store recorded this taking, raising the count for the shown answer to 2.
		assertEquals(2, server.store.tests.getJSONObject(0).getJSONObject("takings").getInt("有些焦虑"));

		// the pie: three takings calm, two anxious
		Bitmap drawn = draw((ViewGroup) result.findViewById(R.id.ll_activity_test_result_graph), "pie");
		// The first slice's colour must cover more pixels than the second's, as three takings
		// outweigh two. The second must still cover over 1000 pixels, so a pie whose second slice
		// is missing fails.
		int first3 = count(drawn, Color.rgb(0xd5, 0x7e, 0xf9));
		int second2 = count(drawn, Color.rgb(0x65, 0x9c, 0xf6));
		assertTrue(first3 > second2 && second2 > 1000);
	}

	@Test
	public void consultantsShowTheirCardsCallAndLeadToTheCard() throws Exception {
		// Consultant 1 loses its cPointx before the list loads; its row (row 1 below) is expected
		// to show busy and to start nothing when tapped.
		server.store.consultants.getJSONObject(1).put("cPointx", JSONObject.NULL);
		ConsultantListActivity consultants = DoctorTest.open(DoctorTest.doctor(enter("13800000001", "lily123")),
				R.id.ll_activity_doctor_main_cloud, ConsultantListActivity.class);
		ListView lv = (ListView) consultants.findViewById(R.id.mv_activity_consultant_list_list);
		// The adapter is null until the list loads, so the wait checks it before unwrapping.
		assertTrue(Host.waitFor(() -> lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 3, WAIT));
		android.widget.ListAdapter cards = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		View wang = cards.getView(0, null, lv);
		assertEquals("王医生", text(wang, R.id.tv_consultant_cell_name));
		assertEquals("国家三级心理咨询师", text(wang, R.id.tv_consultant_cell_level));
		assertEquals(text(R.string.tip_cloud_number) + "95000001", text(wang, R.id.tv_consultant_cell_cloudtel));
		assertEquals(text(R.string.tip_cloud_price) + "120" + text(R.string.tip_cloud_price_hour), text(wang, R.id.et_consultant_cell_clour_price));
		assertEquals(R.drawable.xingxing, shadowOf(((ImageView) wang.findViewById(R.id.iv_consultant_cell_xx5)).getDrawable()).getCreatedFromResId());
		View more = wang.findViewById(R.id.ll_consultant_cell_more_content);
		// Tapping the flex bar shows the hidden details and changes the bar's label to the close
		// text.
		wang.findViewById(R.id.ll_consultant_cell_flex).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(text(R.string.tip_close_more_content), text(wang, R.id.tv_consultant_cell_flex));

		wang.findViewById(R.id.bt_consultant_cel_cloud_status).performClick();
		Intent dial = shadowOf(consultants).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:95000001", dial.getDataString());
		View li = cards.getView(1, null, lv);
		assertEquals(text(R.string.tip_busy_now), text(li, R.id.bt_consultant_cel_cloud_status));
		li.findViewById(R.id.bt_consultant_cel_cloud_status).performClick();
		// getNextStartedActivity removes the intent it returns from Robolectric's queue, so the
		// dial above is already gone, and null here means the busy button started nothing.
		assertEquals(null, shadowOf(consultants).getNextStartedActivity());
		View zhang = cards.getView(2, null, lv);
		// The third consultant has no status button at all.
		assertEquals(View.GONE, zhang.findViewById(R.id.bt_consultant_cel_cloud_status).getVisibility());

		click(consultants, R.id.bt_activity_consultant_list_mycard);
		assertEquals(MyCardActivity.class.getName(), shadowOf(consultants).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aConsultantsFreeHoursFollowTheDate() throws Exception {
		ConsultantListActivity consultants = DoctorTest.open(DoctorTest.doctor(enter(null, null)),
				R.id.ll_activity_doctor_main_cloud, ConsultantListActivity.class);
		ListView lv = (ListView) consultants.findViewById(R.id.mv_activity_consultant_list_list);
		assertTrue(Host.waitFor(() -> lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 3, WAIT));
		((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv)
				.findViewById(R.id.bt_consultant_cel_more_time).performClick();
		// Row 0's more-time button passes its consultant's id, "1", in the intent.
		ConsultantMoreTimeActivity hours = next(consultants, ConsultantMoreTimeActivity.class);
		assertEquals("1", hours.getIntent().getStringExtra("consultantId"));
		JSONArray json = server.store.consultant("1").getJSONArray("hours");
		// clocksMatch reads each hours entry as one state character per hour. The screen opens on
		// entry 0 and must show entry 1 once tomorrow is picked.
		String[] week = { json.getString(0), json.getString(1) };
		assertTrue(Host.waitFor(() -> clocksMatch(hours, week[0]), WAIT));

		// two dates picked quickly: no loading dialog is left on the screen
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		DatePicker date = (DatePicker) hours.findViewById(R.id.dp_activity_consultant_more_time_selector);
		LocalDate after = tomorrow.plusDays(1);
		// Dialogs already shown are skipped, so only those raised by the two date changes are
		// checked.
		int shown = ShadowDialog.getShownDialogs().size();
		// Two picks are made almost at once; the later one, tomorrow, must decide the hours shown,
		// and every loading dialog either raised must end dismissed.
		date.updateDate(after.getYear(), after.getMonthValue() - 1, after.getDayOfMonth());
		date.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		assertTrue(Host.waitFor(() -> clocksMatch(hours, week[1]), WAIT));
		for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()))
			assertFalse(d.isShowing());
	}

	// ---- helpers

	static ListView list(TestsActivity tests) {
		return (ListView) tests.findViewById(R.id.lv_activity_tests_list);
	}

	/**
	 * Unwraps the header wrapper, so getCount and getView see data rows only.
	 */
	static android.widget.ListAdapter rows(TestsActivity tests) {
		return ((HeaderViewListAdapter) list(tests).getAdapter()).getWrappedAdapter();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the option of the question's row. */
	static void choose(ListView lv, int row, int option) {
		// getView with no convert view builds a new row rather than reusing the one on screen. The
		// tap therefore counts only through that row's listener acting on the adapter's data,
		// which is why later calls see the choice.
		View question = lv.getAdapter().getView(row, null, lv);
		((LinearLayout) question.findViewById(R.id.ll_test_question_cell_options)).getChildAt(option)
				.findViewById(R.id.cb_test_question_option_cell_lable).performClick();
	}

	/** Whether each hour's button shows the state ("1" free, "2" booked, else unavailable). */
	static boolean clocksMatch(ConsultantMoreTimeActivity screen, String states) {
		ViewGroup times = (ViewGroup) screen.findViewById(R.id.ll_activity_consultant_more_time_times);
		// Buttons are found by tags "0" to "23", and states needs at least 24 characters or charAt
		// throws. For example, states starting "112" expects clock_0 for hours 0 and 1 and
		// clock_ordered for hour 2. The first mismatch returns false, so waitFor keeps polling
		// until the load lands.
		for (int h = 0; h < 24; h++) {
			Button b = (Button) times.findViewWithTag(String.valueOf(h));
			int expected = states.charAt(h) == '1' ? R.drawable.clock_0 : states.charAt(h) == '2' ? R.drawable.clock_ordered
					: R.drawable.clock_unable;
			if (shadowOf(b.getBackground()).getCreatedFromResId() != expected)
				return false;
		}
		return true;
	}
}
