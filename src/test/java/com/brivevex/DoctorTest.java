/*
 * Drives the doctor section end to end under Robolectric. Each test signs in, or enters as a
 * guest, through enter and reaches the hub through the secret list's drawer. It then clicks views
 * and checks the screens started, the adapters' rows and the toasts. Started screens do not run by
 * themselves: a test takes the queued intent, builds the next screen with next or Host.launch, and
 * hands results back with receiveResult. Tests may seed server.store before entering, and lists
 * that fill from the network are polled with Host.waitFor, bounded by WAIT.
 */
package com.brivevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.activity.ConsultantListActivity;
import com.brivevex.activity.doctor.DoctorInitActivity;
import com.brivevex.activity.doctor.DoctorMainActivity;
import com.brivevex.activity.knowledge.KnowledgeContentActivity;
import com.brivevex.activity.knowledge.KnowledgeIndexActivity;
import com.brivevex.activity.knowledge.KnowledgeIndexChildrenActivity;
import com.brivevex.activity.qa.QAAddQuestionActivity;
import com.brivevex.activity.qa.QAAnswerListActivity;
import com.brivevex.activity.qa.QAQuestionListActivity;
import com.brivevex.activity.qa.QAReplyActivity;
import com.brivevex.activity.secret.SecretListActivity;
import com.brivevex.activity.test.TestsActivity;
import com.brivevex.activity.user.PersonalCenterActivity;
import com.brivevex.entity.qa.QAQuestionInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDateTime;

import standin.Host;

/** The doctor section's opening, the knowledge base, and questions and answers. */
public class DoctorTest extends AppTest {

	@Test
	public void theDoctorSectionOpensOnItsHubOfFourTiles() throws Exception {
		// The wait polls until the photo has a drawable whose intrinsic width is 64; a drawable of
		// any other width keeps it waiting until WAIT runs out.
		DoctorMainActivity hub = doctor(enter("13800000001", "lily123"));
		ImageView photo = (ImageView) hub.findViewById(R.id.iv_activity_doctor_main_user_photo);
		assertTrue(Host.waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 64, WAIT));
		// Each pair maps a clickable view id to the screen that click must start; the user photo
		// is included, so it must lead to the personal centre.
		Object[][] tiles = { { R.id.ll_activity_doctor_main_cloud, ConsultantListActivity.class },
				{ R.id.ll_activity_doctor_main_test, TestsActivity.class },
				{ R.id.ll_activity_doctor_main_qa, QAQuestionListActivity.class },
				{ R.id.ll_activity_doctor_main_knowledge, KnowledgeIndexActivity.class },
				{ R.id.iv_activity_doctor_main_user_photo, PersonalCenterActivity.class } };
		// getNextStartedActivity removes the intent it returns, so each pass sees only the start
		// caused by its own click while the hub stays the current screen.
		for (Object[] tile : tiles) {
			click(hub, (Integer) tile[0]);
			assertEquals(((Class<?>) tile[1]).getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aGuestSeesTheAnonymousPicture() throws Exception {
		// With no account the hub's photo comes from a resource, so the shadow can report the
		// resource id the drawable was created from.
		DoctorMainActivity hub = doctor(enter(null, null));
		ImageView photo = (ImageView) hub.findViewById(R.id.iv_activity_doctor_main_user_photo);
		assertEquals(R.drawable.anonymous, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theKnowledgeBaseGoesFromClassesToBranchesToPages() throws Exception {
		DoctorMainActivity hub = doctor(enter(null, null));
		KnowledgeIndexActivity classes = open(hub, R.id.ll_activity_doctor_main_knowledge, KnowledgeIndexActivity.class);
		GridView grid = (GridView) classes.findViewById(R.id.gv_knowledge_index);
		// The grid fills asynchronously; three class cells must appear before WAIT expires.
		assertTrue(Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, WAIT));
		// getView with a null convert view builds a fresh cell, which is read but never attached
		// to the grid.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("情绪管理", ((TextView) cell.findViewById(R.id.tv_knowledge_index_cell_class_name)).getText().toString());

		grid.performItemClick(cell, 0, 0);
		KnowledgeIndexChildrenActivity tree = next(classes, KnowledgeIndexChildrenActivity.class);
		assertEquals("情绪管理", ((TextView) tree.findViewById(R.id.tv_activity_knowledge_index_children_class_name)).getText().toString());
		ListView rows = (ListView) tree.findViewById(R.id.lv_knowledge_index_children_list);
		// The branch list starts folded, with three top-level rows, and the first of them carries
		// a fold toggle.
		assertTrue(Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3, WAIT));
		assertNotNull(rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_knowledge_index_one_cell_toggle));
		// a branch unfolds and folds
		rows.performItemClick(null, 0, 0);
		ListView unfolded = (ListView) tree.findViewById(R.id.lv_knowledge_index_children_list);
		assertEquals(5, unfolded.getAdapter().getCount());
		assertEquals("什么是情绪", name(unfolded, 1));
		// A second tap on the same row removes the children again, back to 3 rows.
		unfolded.performItemClick(null, 0, 0);
		assertEquals(3, ((ListView) tree.findViewById(R.id.lv_knowledge_index_children_list)).getAdapter().getCount());

		// a leaf opens its four pages
		ListView folded = (ListView) tree.findViewById(R.id.lv_knowledge_index_children_list);
		// With everything folded, position 2 is a leaf, so tapping it starts the content screen
		// instead of unfolding anything.
		assertEquals("情绪日记", name(folded, 2));
		folded.performItemClick(null, 2, 0);
		KnowledgeContentActivity content = next(tree, KnowledgeContentActivity.class);
		WebView page = (WebView) content.findViewById(R.id.wv_activity_knowledge_content);
		// The page arrives through loadDataWithBaseURL, so the test waits until the shadow has
		// recorded such a call and then reads its data.
		assertTrue(Host.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, WAIT));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("情绪日记（1/4）"));
		assertEquals(R.drawable.knowledge_indicator_on, resOf(content, R.id.iv_indicator_one));
		// Each tap on the indicator group moves one page forward, so three taps go from 1/4 to
		// 4/4; after that only the fourth indicator is on and the tip text belongs to page four.
		for (int n = 2; n <= 4; n++) {
			click(content, R.id.ll_indicator_group);
			assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("情绪日记（" + n + "/4）"));
		}
		assertEquals(R.drawable.knowledge_indicator_on, resOf(content, R.id.iv_indicator_four));
		assertEquals(R.drawable.knowledge_indicator_off, resOf(content, R.id.iv_indicator_one));
		assertEquals(text(R.string.tip_indicator_four), ((TextView) content.findViewById(R.id.tv_indicator)).getText().toString());
	}

	@Test
	public void questionsArePagedAndMineNeedALogin() throws Exception {
		// Ten questions by tom get ids 100 to 109, titles 问题0 to 问题9, a read count of 0 and no
		// answers; the time drops nanoseconds so it is stored in whole seconds.
		for (int i = 0; i < 10; i++)
			server.store.problems.add(new JSONObject().put("id", 100 + i).put("asker", "tom").put("title", "问题" + i)
					.put("content", "内容").put("time", LocalDateTime.now().withNano(0)).put("read", 0).put("answers", new JSONArray()));
		QAQuestionListActivity questions = questions(doctor(enter(null, null)));
		// The first page holds ten rows, with 问题9, the last one seeded, first. Its title line is
		// the asker, then the who-question tip, then the title.
		assertEquals(10, rows(questions).getCount());
		View row = rows(questions).getView(0, null, listOf(questions));
		assertEquals("tom" + text(R.string.tip_who_question) + "问题9",
				((TextView) row.findViewById(R.id.tv_qa_question_cell_question_title)).getText().toString());
		ListView lv = listOf(questions);
		// Selecting the last row and dragging upward from y 400 to 100 pulls past the end and
		// fetches the next page; the two questions the store already held bring the count to 12.
		lv.setSelection(lv.getCount() - 1);
		Host.idle();
		drag(lv, 400, 100);
		assertTrue(Host.waitFor(() -> rows(questions).getCount() == 12, WAIT));
		assertEquals("压力大睡不着怎么办", question(questions, 11).getQuestionTitle());

		// Entry 1 of the type dialog is the user's own questions; for a guest, both it and the
		// write button only toast that a login is needed.
		click(questions, R.id.iv_activity_qa_question_list_type_more);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(text(R.string.toast_need_logined), toast());
		click(questions, R.id.iv_activity_qa_question_list_write);
		assertEquals(text(R.string.toast_need_logined), toast());
	}

	@Test
	public void myQuestionsAndAskingOne() throws Exception {
		// Signed in as tom, entry 1 narrows the list to his single question and changes the
		// subtitle.
		QAQuestionListActivity questions = questions(doctor(enter("13800000002", "tom123")));
		click(questions, R.id.iv_activity_qa_question_list_type_more);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Host.waitFor(() -> rows(questions).getCount() == 1, WAIT));
		assertEquals("我的问题", ((TextView) questions.findViewById(R.id.tv_activity_qa_question_list_subtitle)).getText().toString());

		click(questions, R.id.iv_activity_qa_question_list_write);
		// The write button starts the ask screen for a result, so its intent is taken from the
		// for-result queue and launched by hand.
		Intent toAsk = shadowOf(questions).getNextStartedActivityForResult().intent;
		QAAddQuestionActivity ask = Host.launch(QAAddQuestionActivity.class, toAsk);
		// Submission checks the title first and then the content; a short title and a short
		// description each stop it with their own toast.
		type(ask, R.id.et_activity_add_problem_title, "失眠");
		click(ask, R.id.bt_activity_add_question_submit);
		assertEquals(text(R.string.toast_problem_title_invalidformat), toast());
		type(ask, R.id.et_activity_add_problem_title, "总是失眠怎么办");
		type(ask, R.id.et_activity_add_problem_content, "太短的描述");
		click(ask, R.id.bt_activity_add_question_submit);
		assertEquals(text(R.string.toast_problem_content_invalidformat), toast());
		String content = "最近一个月每天都要到凌晨三点才能睡着，早上七点又要起床上班，白天总是没有精神，喝咖啡也不管用，请问应该怎么调整作息？";
		type(ask, R.id.et_activity_add_problem_content, content);
		click(ask, R.id.bt_activity_add_question_submit);
		// A valid question finishes the ask screen and toasts an energy gain of 2.
		assertTrue(Host.waitFor(ask::isFinishing, WAIT));
		assertEquals(text(R.string.toast_add_energy) + "2" + text(R.string.toast_num_energy), toast());
		// Feeding the ask screen's result intent back to the list gives 2 rows, with the new
		// question on top.
		shadowOf(questions).receiveResult(toAsk, Activity.RESULT_OK, shadowOf(ask).getResultIntent());
		assertTrue(Host.waitFor(() -> rows(questions).getCount() == 2, WAIT));
		assertEquals("总是失眠怎么办", question(questions, 0).getQuestionTitle());
	}

	@Test
	public void answersArePagedAndBackCountsTheReading() throws Exception {
		// Ten answers with ids 200 to 209 from consultant 1 go to the store's first problem, which
		// the guest list shows at index 1.
		JSONArray answers = server.store.problems.get(0).getJSONArray("answers");
		for (int i = 0; i < 10; i++)
			answers.put(new JSONObject().put("id", 200 + i).put("consultant", 1).put("content", "补充" + i)
					.put("time", LocalDateTime.now().withNano(0)).put("replies", new JSONArray()));
		QAQuestionListActivity questions = questions(doctor(enter(null, null)));
		assertEquals("压力大睡不着怎么办", question(questions, 1).getQuestionTitle());
		// List positions count the header row, so position 2 is question index 1.
		listOf(questions).performItemClick(null, 2, 0);
		Intent toAnswers = shadowOf(questions).getNextStartedActivityForResult().intent;
		QAAnswerListActivity list = Host.launch(QAAnswerListActivity.class, toAnswers);
		// The first answer page stops at ten of the twelve answers that now exist; the first
		// answer already has one reply, shown as one child of its reply list.
		assertTrue(Host.waitFor(() -> answers(list).getCount() == 10, WAIT));
		View first = answers(list).getView(0, null, listOf(list));
		assertEquals("王医生", ((TextView) first.findViewById(R.id.tv_qa_answer_cell_username)).getText().toString());
		// the level his card shows
		assertEquals("国家三级心理咨询师", ((TextView) first.findViewById(R.id.tv_qa_answer_cell_consultor_level)).getText().toString());
		assertEquals(1, ((LinearLayout) first.findViewById(R.id.ll_qa_answer_cell_reply_list)).getChildCount());
		ListView lv = listOf(list);
		lv.setSelection(lv.getCount() - 1);
		Host.idle();
		// The same pull at the end loads the last two answers, and the list must keep its scrolled
		// position instead of jumping back to the top.
		drag(lv, 400, 100);
		assertTrue(Host.waitFor(() -> answers(list).getCount() == 12, WAIT));
		assertTrue("the reading place stays", lv.getFirstVisiblePosition() > 0);

		click(list, R.id.bt_activity_qa_answer_list_cloud);
		assertEquals(ConsultantListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Leaving with back sets a result carrying the question as a parcelable extra, whose read
		// count is now 6.
		list.onBackPressed();
		QAQuestionInfo back = shadowOf(list).getResultIntent().getParcelableExtra("question");
		assertEquals(6, back.getReadNum());
		// Delivering that result to the question list sets the read count of question index 1 to 6
		// there as well.
		shadowOf(questions).receiveResult(toAnswers, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals(6, question(questions, 1).getReadNum());
	}

	@Test
	public void onlyTheAskerRepliesToAnAnswer() throws Exception {
		QAQuestionListActivity questions = questions(doctor(enter("13800000002", "tom123")));
		listOf(questions).performItemClick(null, 2, 0);
		QAAnswerListActivity list = Host.launch(QAAnswerListActivity.class, shadowOf(questions).getNextStartedActivityForResult().intent);
		assertTrue(Host.waitFor(() -> answers(list).getCount() == 2, WAIT));
		// Tom is not the asker here, so replying to an answer is refused with a toast.
		answers(list).getView(0, null, listOf(list)).findViewById(R.id.bt_qa_answer_cell_reply).performClick();
		assertEquals(text(R.string.toast_not_your_question), toast());

		// logout comes from the base class; the same question is then opened as lily, whose reply
		// button leads on to the reply screen.
		logout();
		QAQuestionListActivity mine = questions(doctor(enter("13800000001", "lily123")));
		listOf(mine).performItemClick(null, 2, 0);
		Intent toAnswers = shadowOf(mine).getNextStartedActivityForResult().intent;
		QAAnswerListActivity lilys = Host.launch(QAAnswerListActivity.class, toAnswers);
		assertTrue(Host.waitFor(() -> answers(lilys).getCount() == 2, WAIT));
		answers(lilys).getView(1, null, listOf(lilys)).findViewById(R.id.bt_qa_answer_cell_reply).performClick();
		Intent toReply = shadowOf(lilys).getNextStartedActivityForResult().intent;
		QAReplyActivity reply = Host.launch(QAReplyActivity.class, toReply);
		// A two-character reply is rejected with the reply-content toast; the longer one finishes
		// the reply screen and toasts an energy gain of 1.
		type(reply, R.id.et_activity_qa_reply_content, "好的");
		click(reply, R.id.bt_activity_qa_reply_submit);
		assertEquals(text(R.string.toast_problemreply_content_invalidformat), toast());
		type(reply, R.id.et_activity_qa_reply_content, "谢谢，我会记下来慢慢分析。");
		click(reply, R.id.bt_activity_qa_reply_submit);
		assertTrue(Host.waitFor(reply::isFinishing, WAIT));
		assertEquals(text(R.string.toast_add_energy) + "1" + text(R.string.toast_num_energy), toast());
		// Returning the reply's result shows it under answer 1 on screen, and the store records it
		// under the same answer, so display and server agree.
		shadowOf(lilys).receiveResult(toReply, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
		View second = answers(lilys).getView(1, null, listOf(lilys));
		LinearLayout replies = (LinearLayout) second.findViewById(R.id.ll_qa_answer_cell_reply_list);
		assertEquals(1, replies.getChildCount());
		assertEquals("谢谢，我会记下来慢慢分析。",
				((TextView) replies.getChildAt(0).findViewById(R.id.tv_qa_answer_reply_content)).getText().toString());
		assertEquals(1, server.store.problems.get(0).getJSONArray("answers").getJSONObject(1).getJSONArray("replies").length());
	}

	// ---- helpers

	/** From the secret list's drawer into the doctor section's hub. */
	static DoctorMainActivity doctor(SecretListActivity list) throws Exception {
		// The drawer's doctor icon starts DoctorInitActivity; advancing the main looper by one
		// second lets its delayed work run, after which it must have finished and started the hub.
		DoctorInitActivity opening = open(list, R.id.iv_drawer_left_menu_doctor, DoctorInitActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(opening.isFinishing());
		return next(opening, DoctorMainActivity.class);
	}

	static QAQuestionListActivity questions(DoctorMainActivity hub) throws Exception {
		QAQuestionListActivity questions = open(hub, R.id.ll_activity_doctor_main_qa, QAQuestionListActivity.class);
		// The result of the wait is ignored: if no row arrives within WAIT, the screen is returned
		// anyway and the caller's assertions decide.
		Host.waitFor(() -> rows(questions).getCount() > 0, WAIT);
		return questions;
	}

	static <T extends Activity> T open(Activity from, int id, Class<T> screen) throws Exception {
		click(from, id);
		return next(from, screen);
	}

	/**
	 * Any activity that is not the question list is taken to be the answer list.
	 */
	static ListView listOf(Activity a) {
		return (ListView) a.findViewById(a instanceof QAQuestionListActivity ? R.id.mv_activity_qa_question_list_list
				: R.id.mv_activity_qa_answer_list_list);
	}

	static android.widget.ListAdapter rows(QAQuestionListActivity a) {
		// The list view carries header views, so its adapter is a HeaderViewListAdapter; the
		// wrapped adapter counts from the first data row, one less than list positions.
		return ((HeaderViewListAdapter) listOf(a).getAdapter()).getWrappedAdapter();
	}

	static android.widget.ListAdapter answers(QAAnswerListActivity a) {
		return ((HeaderViewListAdapter) listOf(a).getAdapter()).getWrappedAdapter();
	}

	@SuppressWarnings("unchecked")
	static QAQuestionInfo question(QAQuestionListActivity a, int i) throws Exception {
		// Reads the activity's private questionList by reflection to reach the model behind the
		// rows; an index past its end throws.
		java.lang.reflect.Field f = QAQuestionListActivity.class.getDeclaredField("questionList");
		f.setAccessible(true);
		return ((java.util.List<QAQuestionInfo>) f.get(a)).get(i);
	}

	static String name(ListView rows, int i) {
		// Builds a fresh row view for position i and reads its class-name text.
		return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_knowledge_index_one_cell_class_name))
				.getText().toString();
	}

	static int resOf(Activity a, int id) {
		// Reports the resource id the image's current drawable was created from, so indicator
		// states can be compared with drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
