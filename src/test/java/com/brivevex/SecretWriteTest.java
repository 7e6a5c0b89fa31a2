/*
 * Drives the secret-writing screens end to end under Robolectric. Each test enters the list as an
 * account or as a guest, launches each next screen from the intent the previous one started, and
 * hands results back with receiveResult so the caller reacts as it would on a device. Assertions
 * check what the screens show and toast, and also what reached the server's store. The helpers at
 * the bottom open comment lists, pick dialog items, feed a camera photo and read rows from the
 * comment adapter.
 */
package com.brivevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.activity.AddImageActivity;
import com.brivevex.activity.secret.SecretCommentListActivity;
import com.brivevex.activity.secret.SecretCommentPublishActivity;
import com.brivevex.activity.secret.SecretListActivity;
import com.brivevex.activity.secret.SecretPublishActivity;
import com.brivevex.activity.user.PersonalCenterActivity;
import com.brivevex.activity.user.UserProfileActivity;
import com.brivevex.adapter.SecretListAdapter;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.SecretInfo;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;

import standin.Host;
import standin.Store;

/** Writing secrets with pictures and emoticons, the picture editor, and the comment screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecretWriteTest extends AppTest {

	@Test
	public void aSecretIsWrittenWithItsSealEmoticonAndPicture() throws Exception {
		// Entering as a logged-in account matters here, because the stored secret's account is
		// checked after submission.
		SecretListActivity list = enter("13800000002", "tom123");
		click(list, R.id.iv_activity_secret_list_write);
		// The write button starts the publish screen for a result. The intent is kept as toPublish
		// so the list can receive the publish result for it at the end.
		Intent toPublish = shadowOf(list).getNextStartedActivityForResult().intent;
		SecretPublishActivity publish = Host.launch(SecretPublishActivity.class, toPublish);
		type(publish, R.id.et_activity_secret_publish_input, "失眠了");
		// The counter shows the typed length, three characters here. Submitting text this short is
		// refused with the length toast and sends nothing.
		assertEquals("3", text(publish, R.id.tv_activity_secret_publish_current_length));
		click(publish, R.id.bt_activity_secret_publish_submit);
		assertEquals(text(R.string.toast_secret_char_limit), toast());

		// Each pick first checks the dialog's item count and then chooses an item: item 5 of 8
		// types and item 1 of 4 processes. The tag and hand type asserted after submission follow
		// from these two choices.
		pick(publish, R.id.tv_activity_secret_publish_type, 5, 8);
		pick(publish, R.id.tv_activity_secret_publish_process, 1, 4);
		// The open-time field is visible once a process is chosen. Its third item reads one year,
		// which later shows up as an open time twelve months after the write time.
		assertEquals(View.VISIBLE, publish.findViewById(R.id.tv_activity_secret_publish_time).getVisibility());
		pick(publish, R.id.tv_activity_secret_publish_time, 2, 5);
		assertEquals("1年", text(publish, R.id.tv_activity_secret_publish_time));

		// an emoticon from the panel goes in as its token, drawn as its picture
		EditText input = (EditText) publish.findViewById(R.id.et_activity_secret_publish_input);
		// Setting a longer text first satisfies the length rule, and the emoticon token then lands
		// after this text.
		input.setText("最近总是睡不着觉");
		click(publish, R.id.iv_activity_secret_publish_emotion);
		// The board may hold several grids, some of them empty, so the search takes the first one
		// with items. Clicking position 0 inserts the first emoticon.
		GridView faces = firstGrid(publish.findViewById(R.id.ll_activity_secret_publish_board));
		faces.performItemClick(null, 0, 0);
		assertEquals("最近总是睡不着觉[emoji_1]", input.getText().toString());
		// The token stays as plain text in the string while one ImageSpan draws it as a picture,
		// so the content that is sent keeps the token.
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

		// a picture from the editor
		click(publish, R.id.iv_activity_secret_publish_image);
		Intent toEditor = shadowOf(publish).getNextStartedActivityForResult().intent;
		// The editor is launched from the intent the publish screen started, and a white 200 by
		// 100 photo is fed in as the camera result.
		AddImageActivity editor = Host.launch(AddImageActivity.class, toEditor);
		takePhoto(editor, 200, 100);
		click(editor, R.id.iv_activity_secret_add_image_confirm);
		// Confirming puts the picture into the editor's result. Handing that result to the publish
		// screen makes the image button show the picture at its width of 200.
		shadowOf(publish).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals(200, ((BitmapDrawable) ((ImageView) publish.findViewById(R.id.iv_activity_secret_publish_image))
				.getDrawable()).getBitmap().getWidth());

		click(publish, R.id.bt_activity_secret_publish_submit);
		// Submission runs in the background, so the test waits for the screen to finish before it
		// reads the toast and the store. Publishing a secret announces three energy points.
		assertTrue(Host.waitFor(publish::isFinishing, WAIT));
		assertEquals(text(R.string.toast_add_energy) + "3" + text(R.string.toast_num_energy), toast());
		// The newest secret is the last entry of the store's list.
		Store.Secret sent = server.store.secrets.get(server.store.secrets.size() - 1);
		assertEquals(7, sent.tag);
		assertEquals(3, sent.handType);
		// Choosing one year gives openTime equal to time plus 12 months.
		assertEquals(sent.time.plusMonths(12), sent.openTime);
		assertEquals("tom", sent.account);
		// The image URL is the media base followed by an upload path. Stripping the base gives the
		// key under which the uploaded file bytes were stored.
		assertTrue(sent.image.startsWith(server.mediaBase + "upload/"));
		assertNotNull(server.store.files.get(sent.image.substring(server.mediaBase.length())));

		// the list reloads with the new secret and its picture
		shadowOf(list).receiveResult(toPublish, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
		assertTrue(Host.waitFor(() -> "最近总是睡不着觉[emoji_1]".equals(SecretListTest.secret(list, 0).getSecContent()), WAIT));
		assertEquals(sent.image, SecretListTest.secret(list, 0).getSecImage());
	}

	@Test
	public void aGuestWritesPlainSecretsWithinTheDaysQuota() throws Exception {
		// Passing null for both arguments enters the list without logging in.
		SecretListActivity list = enter(null, null);
		SecretPublishActivity publish = Host.launch(SecretPublishActivity.class);
		// A guest cannot choose a process, so tapping that field only shows the no-login toast.
		click(publish, R.id.tv_activity_secret_publish_process);
		assertEquals(text(R.string.tip_nologin_noprocess), toast());
		type(publish, R.id.et_activity_secret_publish_input, "一个游客的小秘密");
		// The daily counter is kept in preferences as a string. At "10", submitting is refused
		// with the day-limit toast.
		prefs().edit().putString("submitNum", "10").commit();
		click(publish, R.id.bt_activity_secret_publish_submit);
		assertEquals(text(R.string.toast_day_limit), toast());
		// With the counter reset but an empty nickname, submitting shows a toast and sends the
		// guest to the personal center instead of publishing.
		prefs().edit().putString("submitNum", "0").putString("nickname", "").commit();
		click(publish, R.id.bt_activity_secret_publish_submit);
		assertEquals(text(R.string.toast_no_nickname), toast());
		assertEquals(PersonalCenterActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
		prefs().edit().putString("nickname", "小雨").commit();
		// Once a nickname is set, the secret goes out under that nickname with hand type 0 and an
		// empty account, and the counter moves from "0" to "1".
		click(publish, R.id.bt_activity_secret_publish_submit);
		assertTrue(Host.waitFor(publish::isFinishing, WAIT));
		Store.Secret sent = server.store.secrets.get(server.store.secrets.size() - 1);
		assertEquals("小雨", sent.nick);
		assertEquals(0, sent.handType);
		assertEquals("", sent.account);
		assertEquals("1", prefs().getString("submitNum", ""));
	}

	@Test
	public void thePictureEditorDrawsUndoesRotatesAndReturnsAJpeg() throws Exception {
		enter(null, null);
		AddImageActivity editor = Host.launch(AddImageActivity.class);
		// The editor opens a three-item source dialog as soon as it starts. takePhoto answers this
		// dialog by choosing the camera.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		takePhoto(editor, 200, 100);
		ImageView image = (ImageView) editor.findViewById(R.id.iv_activity_secret_add_image);
		Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Red pixels are counted before any drawing, so that strokes, undo and clear are compared
		// against this baseline. On a white photo the baseline is zero.
		int before = count(picture, 0xFFFF0000);

		// Showing the colour bar, choosing red, then choosing a line tool and a width sets up the
		// stroke.
		click(editor, R.id.iv_activity_secret_add_image_color);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_activity_secret_add_image_color).getVisibility());
		click(editor, R.id.iv_activity_secret_add_image_red);
		click(editor, R.id.iv_activity_secret_add_image_line);
		click(editor, R.id.iv_activity_secret_add_image_line3);
		float[] m = new float[9];
		// In the image matrix, m[4] is the vertical scale and m[5] the vertical offset. So y is
		// the view position of picture row 50, the middle of the 100-high photo. For example, with
		// a scale of 2 and an offset of 10, y is 110.
		image.getImageMatrix().getValues(m);
		float y = m[5] + 50 * m[4];
		// Dragging from 20 above that point to 20 below it draws a short vertical stroke across
		// the middle. The drawable's bitmap is fetched again because drawing may replace it.
		AppTest.drag(image, y - 20, y + 20);
		picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int drawn = count(picture, 0xFFFF0000);
		assertTrue("a red stroke", drawn > before);
		// The undo is checked on the bitmap read right after drawing, and it must hold fewer red
		// pixels than just after the stroke.
		click(editor, R.id.iv_activity_secret_add_image_backstep);
		assertTrue("undone", count(picture, 0xFFFF0000) < drawn);

		AppTest.drag(image, y - 20, y + 20);
		// A second stroke followed by clear brings the red count back to the baseline.
		click(editor, R.id.iv_activity_secret_add_image_clear);
		picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(before, count(picture, 0xFFFF0000));

		// Rotating by a quarter turn swaps the sides, so 200 by 100 becomes 100 by 200.
		click(editor, R.id.iv_activity_secret_add_image_round);
		picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(100, picture.getWidth());
		assertEquals(200, picture.getHeight());

		// In zoom mode a drag moves the picture instead of drawing on it. The vertical offset no
		// longer equals y, while the horizontal offset m[2] stays within 0.01 of its value before
		// the drag.
		click(editor, R.id.iv_activity_secret_add_image_zoom);
		image.getImageMatrix().getValues(m);
		float x = m[2];
		AppTest.drag(image, 100, 160);
		image.getImageMatrix().getValues(m);
		assertNotEquals(y, m[5]);
		assertEquals(x, m[2], 0.01);

		// a gallery file that is no picture leaves the picture as it was
		Uri note = Uri.parse("content://media/external/file/9");
		shadowOf(editor.getContentResolver()).registerInputStream(note, new java.io.ByteArrayInputStream("no picture".getBytes()));
		click(editor, R.id.iv_activity_secret_add_image_retry);
		// Item 0 of the source dialog starts the gallery pick, and its result carries the URI
		// registered above.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(note));

		// Confirming returns the picture as bytes under "photo". The bytes 0xFF 0xD8 are the JPEG
		// start-of-image marker, and the width of 100 shows that the rotation survived the failed
		// gallery load.
		click(editor, R.id.iv_activity_secret_add_image_confirm);
		byte[] jpeg = shadowOf(editor).getResultIntent().getByteArrayExtra("photo");
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(100, SystemTools.getPicFromBytes(jpeg).getWidth());
	}

	@Test
	public void theCommentListPagesAndReturnsTheNewCounts() throws Exception {
		// Eleven comments are inserted at the front of secret 7's comments. Each one is a minute
		// later than the one before, starting a day back with nanoseconds zeroed.
		Store.Secret exam = server.store.secret("7");
		for (int i = 0; i < 11; i++) {
			Store.Comment c = new Store.Comment();
			c.id = 100 + i;
			c.content = "第" + i + "条";
			c.nick = "路人";
			c.account = "";
			c.time = LocalDateTime.now().withNano(0).minusDays(1).plusMinutes(i);
			exam.comments.add(i, c);
		}
		SecretListActivity list = enter("13800000001", "lily123");
		// Row 0 of the comment screen is the secret itself, and its comments follow from row 1,
		// starting here with a comment that was already stored.
		SecretCommentListActivity comments = open(list, "考试又挂了，不敢告诉爸妈");
		// The first page shows 11 rows, which are the secret and ten comments.
		assertEquals(11, rows(comments).getCount());
		assertEquals("考试又挂了，不敢告诉爸妈", item(comments, 0).getSecContent());
		assertEquals("我也挂了", item(comments, 1).getSecContent());
		ListView lv = (ListView) comments.findViewById(R.id.mv_activity_secret_comment_list_list);
		// Selecting the last row and then dragging upward loads the next page. The resulting 14
		// rows are the secret plus thirteen comments, and the added comment with the earliest time
		// comes last.
		lv.setSelection(lv.getCount() - 1);
		Host.idle();
		drag(lv, 400, 100);
		assertTrue(Host.waitFor(() -> rows(comments).getCount() == 14, WAIT));
		assertEquals("第0条", item(comments, 13).getSecContent());

		// Tapping good on row 0 likes the secret, and its count reads "1" once the call returns.
		rows(comments).getView(0, null, lv).findViewById(R.id.ll_secret_good).performClick();
		assertTrue(Host.waitFor(() -> "1".equals(item(comments, 0).getSecGood()), WAIT));
		// Going back puts the new counts into the screen's result. The list receives that result
		// for the intent it started, so its first secret shows the like as well.
		comments.onBackPressed();
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(comments).getResultIntent());
		assertEquals("1", SecretListTest.secret(list, 0).getSecGood());
	}

	@Test
	public void aCommentIsWrittenAndCountedOnce() throws Exception {
		SecretListActivity list = enter("13800000002", "tom123");
		// The writer screen is reached from the comment list through the write helper, which
		// reuses the intent the list started.
		SecretCommentListActivity comments = open(list, "今天终于鼓起勇气辞职了[emoji_1]");
		SecretCommentPublishActivity write = write(comments);
		type(write, R.id.et_activity_secret_comment_publish_input, "好的");
		click(write, R.id.bt_activity_secret_comment_publish_submit);
		// A two-character comment is refused with the format toast.
		assertEquals(text(R.string.toast_comment_invalid_format), toast());
		for (String comment : new String[] { "祝你一切顺利！", "新工作加油" }) {
			type(write, R.id.et_activity_secret_comment_publish_input, comment);
			click(write, R.id.bt_activity_secret_comment_publish_submit);
			// Each accepted comment finishes the writer and announces one energy point. Once the
			// result reaches the list, the comment appears as row 1 under the account's nickname.
			assertTrue(Host.waitFor(write::isFinishing, WAIT));
			assertEquals(text(R.string.toast_add_energy) + "1" + text(R.string.toast_num_energy), toast());
			shadowOf(comments).receiveResult(shadowOf(comments).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					shadowOf(write).getResultIntent());
			assertTrue(Host.waitFor(() -> rows(comments).getCount() > 1 && comment.equals(item(comments, 1).getSecContent()), WAIT));
			assertEquals("汤姆", item(comments, 1).getSecNickname());
			// The previous writer has finished, so a new one is opened for the next comment.
			write = write(comments);
		}
		// After two comments the count shown on the secret's row reads 3.
		assertEquals("3", item(comments, 0).getSecCommentNum());
	}

	@Test
	public void aCommentNeedsANicknameAndAGuestCommentsOnceADay() throws Exception {
		SecretListActivity list = enter(null, null);
		SecretCommentListActivity comments = open(list, "今天终于鼓起勇气辞职了[emoji_1]");
		SecretCommentPublishActivity write = write(comments);
		type(write, R.id.et_activity_secret_comment_publish_input, "游客也来说一句");
		// A guest's first comment goes through. A second one the same day is refused, so secret
		// "1" ends up holding two comments.
		click(write, R.id.bt_activity_secret_comment_publish_submit);
		assertTrue(Host.waitFor(write::isFinishing, WAIT));
		write = write(comments);
		type(write, R.id.et_activity_secret_comment_publish_input, "再说一句可以吗");
		click(write, R.id.bt_activity_secret_comment_publish_submit);
		assertEquals(text(R.string.toast_unreg_comment_limit), toast());
		assertEquals(2, server.store.secret("1").comments.size());

		// a logged-in user without a nickname is sent to the profile
		server.store.user("tom").nick = "";
		logout();
		comments = open(enter("13800000002", "tom123"), "今天终于鼓起勇气辞职了[emoji_1]");
		write = write(comments);
		type(write, R.id.et_activity_secret_comment_publish_input, "没有昵称的评论");
		// Submitting then shows the no-nickname toast and opens the user profile instead of
		// publishing.
		click(write, R.id.bt_activity_secret_comment_publish_submit);
		assertEquals(text(R.string.toast_no_nickname), toast());
		assertEquals(UserProfileActivity.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLoggedInUserReportsASecretOnce() throws Exception {
		SecretListActivity list = enter("13800000002", "tom123");
		SecretCommentListActivity comments = open(list, "今天终于鼓起勇气辞职了[emoji_1]");
		// Choosing item 1 of the report dialog is stored on the server as reason "2". The report
		// button is then hidden, so the secret cannot be reported a second time from this screen.
		click(comments, R.id.bt_activity_secret_report);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Host.waitFor(() -> text(R.string.toast_add_secret_report_success).equals(toast()), WAIT));
		assertEquals("2", server.store.secret("1").reports.get(0));
		assertEquals(View.GONE, comments.findViewById(R.id.bt_activity_secret_report).getVisibility());

		// After leaving and logging out, a guest who taps report is only told to log in.
		click(comments, R.id.iv_activity_secret_comment_list_back);
		logout();
		SecretCommentListActivity guest = open(enter(null, null), "今天终于鼓起勇气辞职了[emoji_1]");
		click(guest, R.id.bt_activity_secret_report);
		assertEquals(text(R.string.toast_no_login), toast());
	}

	// ---- helpers

	static String text(Activity a, int id) {
		// Reads the current text of the TextView with this id.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and picks an item of the dialog it opens, of the given size. */
	static void pick(Activity a, int id, int item, int size) {
		// The item-count check catches a dialog of the wrong kind. Idling afterwards lets the
		// choice's handlers run before the caller reads the screen.
		click(a, id);
		assertEquals(size, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.idle();
	}

	/**
	 * Searches depth-first for the first GridView whose adapter has items, so empty grids are
	 * passed over. Returns null when the tree holds no such grid.
	 */
	static GridView firstGrid(View v) {
		if (v instanceof GridView && ((GridView) v).getAdapter().getCount() > 0)
			return (GridView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = firstGrid(((ViewGroup) v).getChildAt(i));
				if (g != null)
					return g;
			}
		}
		return null;
	}

	/** The camera of the editor takes a white picture of the size. */
	static void takePhoto(AddImageActivity editor, int width, int height) {
		// Item 1 of the editor's source dialog is the camera. The photo comes back as a Bitmap
		// under the "data" extra, and it is made white so that red pixel counts start from zero.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.WHITE);
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Host.idle();
	}

	/** Opens the secret with this text from the list. */
	static SecretCommentListActivity open(SecretListActivity list, String content) throws Exception {
		SecretListTest.open(list, content);
		// Peeking leaves the started intent queued, so callers can still take it with
		// getNextStartedActivityForResult when they pass a result back to the list.
		SecretCommentListActivity comments = Host.launch(SecretCommentListActivity.class,
				shadowOf(list).peekNextStartedActivityForResult().intent);
		// Waits until rows have loaded and the loading dialog is closed before handing the screen
		// to the caller.
		Host.waitFor(() -> rows(comments).getCount() > 0 && !dialog().isShowing(), WAIT);
		return comments;
	}

	static SecretCommentPublishActivity write(SecretCommentListActivity comments) {
		click(comments, R.id.bt_activity_secret_comment_list_write);
		// The intent is peeked rather than taken, so the caller can still take it when passing the
		// writer's result back to the comment list.
		return Host.launch(SecretCommentPublishActivity.class, shadowOf(comments).peekNextStartedActivityForResult().intent);
	}

	static SecretListAdapter rows(SecretCommentListActivity comments) {
		// The list view wraps its adapter in a HeaderViewListAdapter, so the SecretListAdapter is
		// unwrapped to count and build rows.
		return (SecretListAdapter) ((HeaderViewListAdapter) ((ListView) comments
				.findViewById(R.id.mv_activity_secret_comment_list_list)).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Reads the screen's private commentList by reflection, where index 0 is the secret itself.
	 * Any reflection failure is rethrown as an IllegalStateException.
	 */
	@SuppressWarnings("unchecked")
	static SecretInfo item(SecretCommentListActivity comments, int i) {
		try {
			java.lang.reflect.Field f = SecretCommentListActivity.class.getDeclaredField("commentList");
			f.setAccessible(true);
			return ((java.util.List<SecretInfo>) f.get(comments)).get(i);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
