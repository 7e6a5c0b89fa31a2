/*
 * The stand-in server's /problemAction.do: questions to the consultants, their answers and the
 * askers' replies.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn.Refusal;
import standin.StandIn.Req;

class ProblemActions {

	static final int PAGE = 10;

	/* energy for a question and for a reply */
	static final int PROBLEM_ENERGY = 2, REPLY_ENERGY = 1;

	/* the names the app gives the consultants' cSpecialtyLevel codes 0 to 4 on their cards */
	static final String[] LEVELS = { "国家一级心理咨询师", "国家二级心理咨询师", "国家三级心理咨询师", "心理学博士", "心理咨询师培训师" };

	private final StandIn s;
	private final Store store;

	ProblemActions(StandIn s) {
		this.s = s;
		this.store = s.store;
		String a = "problemAction.do";
		s.on(a, "getProblemList", this::getProblemList);
		s.on(a, "getReplyList", this::getReplyList);
		s.on(a, "saveProblem", this::saveProblem);
		s.on(a, "saveReply", this::saveReply);
	}

	/** One page of the rows, with the page numbers, as {"list", "pageCount", "nowPage"}; a page below 1 is page 1. */
	static JSONObject paging(List<Object[]> rows, String page) throws Exception {
		// pages count from 1; an earlier page is empty
		int now = page.matches("-?[0-9]+") ? Integer.parseInt(page) : 1;
		int count = Math.max(1, (rows.size() + PAGE - 1) / PAGE);
		JSONArray list = new JSONArray();
		for (Object[] row : rows.subList(Math.max(0, Math.min((now - 1) * PAGE, rows.size())), Math.max(0, Math.min(now * PAGE, rows.size()))))
			list.put(new JSONArray(java.util.Arrays.asList(row)));
		return new JSONObject().put("list", list).put("pageCount", count).put("nowPage", now);
	}

	static JSONObject paged(String[] fields, List<Object[]> rows, String page) throws Exception {
		return StandIn.ok(new JSONObject().put("fields", new JSONArray(java.util.Arrays.asList(fields)))
				.put("paging", paging(rows, page)));
	}

	/** All questions newest first (type 1), or the user's own (type 2). */
	private Object getProblemList(Req r) throws Exception {
		s.checkAccess(r, "type");
		Store.User me = r.p("type").equals("2") ? StandIn.needLogin(r) : null;
		List<Object[]> rows = new ArrayList<>();
		synchronized (store) {
			for (int i = store.problems.size() - 1; i >= 0; i--) {
				JSONObject q = store.problems.get(i);
				if (me != null && !me.account.equals(q.getString("asker")))
					continue;
				String time = SecretActions.time((LocalDateTime) q.get("time"));
				rows.add(new Object[] { q.getInt("id"), store.user(q.getString("asker")).userId, q.getString("title"),
						q.getString("content"), time, time, q.getString("asker"), q.getJSONArray("answers").length(),
						q.getInt("read") });
			}
		}
		return paged(new String[] { "problemId", "citizenId", "problemTitle", "problemContent", "problemCreatetime",
				"problemUpdatetime", "brivevexAccount", "replyNum", "readNum" }, rows, r.p("page"));
	}

	static final String[] REPLY_FIELDS = { "replyId", "replyContent", "replyCreatetime", "replyUpdatetime", "consultorName",
			"rankingNo", "cSpeciallevel", "problemId", "replyList" };

	/** A question's answers, each with the asker's replies; the first page counts a reading. */
	private Object getReplyList(Req r) throws Exception {
		s.checkAccess(r, "problemId");
		List<Object[]> rows = new ArrayList<>();
		synchronized (store) {
			JSONObject q = store.problem(r.p("problemId"));
			if (r.p("page").equals("1"))
				q.put("read", q.getInt("read") + 1);
			JSONArray answers = q.getJSONArray("answers");
			for (int i = 0; i < answers.length(); i++) {
				JSONObject a = answers.getJSONObject(i);
				JSONObject c = store.consultant(String.valueOf(a.getInt("consultant")));
				JSONArray replies = new JSONArray();
				JSONArray kept = a.getJSONArray("replies");
				for (int k = 0; k < kept.length(); k++) {
					JSONObject reply = kept.getJSONObject(k);
					String time = SecretActions.time((LocalDateTime) reply.get("time"));
					replies.put(new JSONArray(java.util.Arrays.asList(new Object[] { String.valueOf(reply.getInt("id")),
							reply.getString("content"), time, time, q.getString("asker"), "", "", String.valueOf(q.getInt("id")),
							new JSONArray() })));
				}
				String time = SecretActions.time((LocalDateTime) a.get("time"));
				rows.add(new Object[] { String.valueOf(a.getInt("id")), a.getString("content"), time, time, c.getString("cName"),
						String.valueOf(i + 1), LEVELS[Integer.parseInt(c.getString("cSpecialtyLevel"))],
						String.valueOf(q.getInt("id")), replies });
			}
		}
		return paged(REPLY_FIELDS, rows, r.p("page"));
	}

	private Object saveProblem(Req r) throws Exception {
		Store.User me = StandIn.needLogin(r);
		s.checkAccess(r);
		String title = r.p("problemTitle").trim(), content = r.p("problemContent").trim();
		if (title.length() < 4 || title.length() > 30 || content.length() < 50 || content.length() > 500)
			throw new Refusal("1", "标题为4到30字，内容为50到500字");
		synchronized (store) {
			store.problems.add(new JSONObject().put("id", ++store.lastId).put("asker", me.account).put("title", title)
					.put("content", content).put("time", LocalDateTime.now().withNano(0)).put("read", 0)
					.put("answers", new JSONArray()));
			me.energy += PROBLEM_ENERGY;
		}
		return new JSONObject().put("code", "0").put("energy", String.valueOf(PROBLEM_ENERGY));
	}

	/** The asker's reply to an answer of their question. */
	private Object saveReply(Req r) throws Exception {
		Store.User me = StandIn.needLogin(r);
		s.checkAccess(r, "problemId");
		int length = r.p("replyContent").trim().length();
		if (length < 5 || length > 500)
			throw new Refusal("1", "回复为5到500字");
		synchronized (store) {
			JSONObject q = store.problem(r.p("problemId"));
			if (!me.account.equals(q.getString("asker")))
				throw new Refusal("1", "只有提问者可以回复");
			JSONArray answers = q.getJSONArray("answers");
			for (int i = 0; i < answers.length(); i++) {
				JSONObject a = answers.getJSONObject(i);
				if (String.valueOf(a.getInt("id")).equals(r.p("replyId"))) {
					a.getJSONArray("replies").put(new JSONObject().put("id", ++store.lastCommentId)
							.put("content", r.p("replyContent")).put("time", LocalDateTime.now().withNano(0)));
					me.energy += REPLY_ENERGY;
					return new JSONObject().put("code", "0").put("energy", String.valueOf(REPLY_ENERGY));
				}
			}
		}
		throw new Refusal("1", "回答不存在");
	}
}
