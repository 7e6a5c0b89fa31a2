/*
 * The stand-in server's /secretAction.do: secrets, their comments and votes, and the daily
 * happiness index.
 */
package standin;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import standin.StandIn.Refusal;
import standin.StandIn.Req;

class SecretActions {

	private final StandIn s;
	private final Store store;

	SecretActions(StandIn s) {
		this.s = s;
		this.store = s.store;
		String a = "secretAction.do";
		s.on(a, "publishLifeIndex", this::publishLifeIndex);
		s.on(a, "getSecretList", this::getSecretList);
		s.on(a, "publishSecretGoodOrBad", this::publishSecretGoodOrBad);
		s.on(a, "publishSecret", this::publishSecret);
		s.on(a, "getSecretCommentList", this::getSecretCommentList);
		s.on(a, "publishSecretComment", this::publishSecretComment);
		s.on(a, "secretReport", r -> {
			s.checkAccess(r, "secId");
			synchronized (store) {
				store.secret(r.p("secId")).reports.add(r.p("type"));
			}
			return null;
		});
		s.onPath("servlet/uploadFileservlet", this::upload);
	}

	/* energy a logged-in user gets for a secret and for a comment */
	static final int SECRET_ENERGY = 3, COMMENT_ENERGY = 1;

	static final String[] COMMENT_FIELDS = { "commenteId", "commentTime", "commentContext", "commentUserName",
			"commentUserPicture", "commentUserAccount", "commentUserSex", "energy" };

	/** A posted file: kept under the media base; the reply is its path, "Media/..." */
	private Object upload(Req r) throws Exception {
		String path = "upload/" + System.nanoTime() + "." + r.p("ext");
		synchronized (store) {
			store.files.put(path, r.body);
		}
		return "Media/" + path;
	}

	/**
	 * A new secret: its tag, handling (3 seals it for sealMonth months, -1 for ever) and picture
	 * (the uploaded path); a logged-in author's account and nickname go with it.
	 */
	private Object publishSecret(Req r) throws Exception {
		s.checkAccess(r, "secHandtype");
		int length = r.p("secContent").trim().length();
		if (length < 6 || length > 900)
			throw new Refusal("1", "秘密为6到900字");
		Store.Secret secret = new Store.Secret();
		secret.content = r.p("secContent");
		secret.tag = Integer.parseInt(r.p("secretTag"));
		secret.handType = r.user == null ? 0 : Integer.parseInt(r.p("secHandtype"));
		secret.time = secret.workTime = LocalDateTime.now().withNano(0);
		int months = Integer.parseInt(r.p("sealMonth"));
		if (secret.handType == 3)
			secret.openTime = months < 0 ? null : secret.time.plusMonths(months);
		secret.nick = r.user == null ? r.p("mobileNikename") : r.user.nick;
		secret.account = r.user == null ? "" : r.user.account;
		secret.mobileId = r.p("mobileId");
		secret.image = r.p("image").isEmpty() ? "" : s.mediaBase + r.p("image").replaceFirst("^Media/", "");
		int energy = r.user == null ? 0 : SECRET_ENERGY;
		synchronized (store) {
			secret.id = ++store.lastId;
			store.secrets.add(secret);
			if (r.user != null)
				r.user.energy += energy;
		}
		return new JSONObject().put("code", "0").put("energy", String.valueOf(energy));
	}

	/** A secret's comments, newest first; a page follows the comment the client names by its time. */
	private Object getSecretCommentList(Req r) throws Exception {
		s.checkAccess(r, "secretId");
		synchronized (store) {
			List<Store.Comment> comments = new ArrayList<>(store.secret(r.p("secretId")).comments);
			Collections.reverse(comments);
			List<Object[]> rows = new ArrayList<>();
			for (Store.Comment c : pageAfter(comments, r.p("date"), c -> time(c.time).equals(r.p("date")))) {
				Store.User author = c.account.isEmpty() ? null : store.user(c.account);
				rows.add(new Object[] { String.valueOf(c.id), time(c.time), c.content, c.nick, author == null ? "" : author.picture,
						c.account, author == null ? "2" : author.sex, author == null ? 0 : author.energy });
			}
			return StandIn.ok(StandIn.table(COMMENT_FIELDS, rows));
		}
	}

	private Object publishSecretComment(Req r) throws Exception {
		s.checkAccess(r, "secretId");
		int length = r.p("commentContent").trim().length();
		if (length < 4 || length > 300)
			throw new Refusal("1", "评论为4到300字");
		Store.Comment comment = new Store.Comment();
		comment.content = r.p("commentContent");
		comment.nick = r.user == null ? r.p("mobileNikename") : r.user.nick;
		comment.account = r.user == null ? "" : r.user.account;
		comment.mobileId = r.p("mobileId");
		comment.time = LocalDateTime.now().withNano(0);
		int energy = r.user == null ? 0 : COMMENT_ENERGY;
		synchronized (store) {
			comment.id = ++store.lastCommentId;
			store.secret(r.p("secretId")).comments.add(comment);
			if (r.user != null)
				r.user.energy += energy;
		}
		return new JSONObject().put("code", "0").put("energy", String.valueOf(energy));
	}

	static final int PAGE = 10;

	static final String[] SECRET_FIELDS = { "secId", "secContent", "secTime", "secGood", "secBad", "secCommentNum",
			"secImage", "secPicture", "mobileNikename", "brivevexAccount", "citizenName", "secHandType", "secWorkTime",
			"secOpenTime", "secAnonymous", "secIsOpen", "brivevexSex", "energy" };

	/** The page after the row the client names by its cursor; the first page for no cursor. */
	static <T> List<T> pageAfter(List<T> rows, String cursor, Predicate<T> named) {
		int start = 0;
		for (int i = 0; !cursor.isEmpty() && i < rows.size(); i++)
			if (named.test(rows.get(i)))
				start = i + 1;
		return new ArrayList<>(rows.subList(Math.min(start, rows.size()), Math.min(start + PAGE, rows.size())));
	}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static String time(LocalDateTime t) {
		return t == null ? "" : t.format(TIME);
	}

	/**
	 * Type 1 newest secrets, 2 newest comments, 3 hot, 4 mine, 5 those I commented on (a guest
	 * sends their ids); a tag narrows 1 to 3. A page follows the row the client names by its
	 * time (and, for hot, its comment count).
	 */
	private Object getSecretList(Req r) throws Exception {
		s.checkAccess(r, "type");
		String type = r.p("type");
		List<Store.Secret> rows = new ArrayList<>();
		synchronized (store) {
			if (type.equals("5") && !r.p("secretList").isEmpty()) {
				for (String id : r.p("secretList").split(","))
					rows.add(store.secret(id));
			} else {
				// a guest's own secrets are those sent from the device
				Store.User me = type.equals("5") ? StandIn.needLogin(r) : r.user;
				for (Store.Secret secret : store.secrets) {
					if (type.equals("4") ? (me == null ? r.p("mobileId").equals(secret.mobileId) : me.account.equals(secret.account))
							: type.equals("5") ? secret.comments.stream().anyMatch(c -> me.account.equals(c.account))
									: r.p("secretTag").equals("0") || r.p("secretTag").equals(String.valueOf(secret.tag)))
						rows.add(secret);
				}
				Comparator<Store.Secret> order = Comparator.comparing(x -> x.time);
				if (type.equals("2"))
					order = Comparator.comparing(Store.Secret::activity);
				else if (type.equals("3"))
					order = Comparator.<Store.Secret> comparingInt(x -> x.comments.size()).thenComparing(x -> x.time);
				rows.sort(order.reversed());
				rows = pageAfter(rows, r.p("date"), x -> time(x.time).equals(r.p("date"))
						&& (!type.equals("3") || String.valueOf(x.comments.size()).equals(r.p("commentNum"))));
			}
			List<Object[]> table = new ArrayList<>();
			for (Store.Secret x : rows) {
				Store.User author = x.account.isEmpty() ? null : store.user(x.account);
				table.add(new Object[] { x.id, x.content, time(x.time), String.valueOf(x.good), String.valueOf(x.bad),
						String.valueOf(x.comments.size()), x.image, author == null ? "" : author.picture, x.nick,
						x.account, "", String.valueOf(x.handType), time(x.workTime), time(x.openTime), "",
						x.isOpen, author == null ? "2" : author.sex, author == null ? 0 : author.energy });
			}
			return StandIn.ok(StandIn.table(SECRET_FIELDS, table));
		}
	}

	/** One vote per device and secret a day; the reply is the new total of that side. */
	private Object publishSecretGoodOrBad(Req r) throws Exception {
		s.checkAccess(r, "secretId");
		synchronized (store) {
			Store.Secret secret = store.secret(r.p("secretId"));
			if (!store.votes.add(r.p("mobileId") + "|" + secret.id + "|" + LocalDate.now()))
				throw new Refusal("1", "今天已经评价过了");
			int total = r.p("type").equals("1") ? ++secret.good : ++secret.bad;
			return new JSONObject().put("code", "0").put("commentNum", String.valueOf(total));
		}
	}

	/** A rating of 0.5 to 5 and a stress event 1 to 20; guests may send it too. */
	private Object publishLifeIndex(Req r) throws Exception {
		s.checkAccess(r, "lifeIndex", "eventId");
		double rating;
		int event;
		try {
			rating = Double.parseDouble(r.p("lifeIndex"));
			event = Integer.parseInt(r.p("eventId"));
		} catch (NumberFormatException e) {
			throw new Refusal("1", "参数错误");
		}
		if (rating <= 0 || rating > 5 || event < 1 || event > 20)
			throw new Refusal("1", "参数错误");
		synchronized (store) {
			store.lifeIndexes.add(new String[] { r.p("mobileId"), r.p("lifeIndex"), r.p("eventId") });
		}
		return null;
	}
}
