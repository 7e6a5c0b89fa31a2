/*
 * The stand-in server's data, in memory: what users make through the app, and what only an
 * operator enters (client versions, the knowledge base, consultants, ...) and a few users,
 * secrets and questions, seeded from seed.json beside this file, with the
 * seeded pictures from media/.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	public static final String DIR = "stubs/server/";

	public static class User {
		public String userId, account, mobile, email, pwdHash, nick, sex, birth, picture = "";
		public int energy;
		String lastLoginDay = "";
		boolean profileDone;
		public Card card = new Card();
	}

	/** A user's calling card: its calls [in, end, calling, called] and recharges [order, status, money, time]. */
	public static class Card {
		public String cardNo, money, voiceStatus, pwdHash;
		public final List<Object[]> calls = new ArrayList<>();
		public final List<Object[]> recharges = new ArrayList<>();
	}

	public static class Comment {
		public int id;
		public String content, nick, account, mobileId;
		public LocalDateTime time;
	}

	public static class Secret {
		public int id, tag, handType, good, bad;
		public String content, nick, account, image = "", isOpen = "1", mobileId = "";
		/* work time is when the seal starts; open time is null for a seal that never opens */
		public LocalDateTime time, workTime, openTime;
		public final List<Comment> comments = new ArrayList<>();
		public final List<String> reports = new ArrayList<>();

		/** The last time anyone wrote on it. */
		public LocalDateTime activity() {
			return comments.isEmpty() ? time : comments.get(comments.size() - 1).time;
		}
	}

	/* access key per device (mobileId) */
	public final Map<String, String> keys = new HashMap<>();
	/* client versions, newest last */
	public final List<JSONObject> clients = new ArrayList<>();
	public final List<User> users = new ArrayList<>();
	/* served files under the media base, by path */
	public final Map<String, byte[]> files = new HashMap<>();
	/* the daily ratings sent: [mobileId, lifeIndex, eventId] */
	public final List<String[]> lifeIndexes = new ArrayList<>();
	public final List<Secret> secrets = new ArrayList<>();
	/* the last code sent to a mobile, by mobile|type */
	public final Map<String, String> codes = new HashMap<>();
	/* the texts sent by SMS: [mobile, text] */
	public final List<String[]> sms = new ArrayList<>();
	public final List<String> suggestions = new ArrayList<>();
	/* the knowledge base (a tree of classes, leaves with four pages) and the consultants, as seeded */
	public JSONArray knowledge, consultants;
	/* tests: questions, options with scores, result bands by score, and the takings so far by band */
	public JSONArray tests;
	/* questions: id, asker, title, content, time, read, answers (id, consultant, content, time, replies) */
	public final List<JSONObject> problems = new ArrayList<>();
	/* the seeded chat friends: pairs of accounts */
	public final List<String[]> friends = new ArrayList<>();
	/* votes: mobileId|secretId|day */
	public final Set<String> votes = new HashSet<>();
	int lastId, lastCommentId;

	String mediaBase;

	synchronized void load(String mediaBase) throws Exception {
		this.mediaBase = mediaBase;
		keys.clear();
		clients.clear();
		users.clear();
		files.clear();
		lifeIndexes.clear();
		secrets.clear();
		codes.clear();
		sms.clear();
		suggestions.clear();
		friends.clear();
		problems.clear();
		votes.clear();
		lastId = lastCommentId = 0;
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(DIR + "seed.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray list = seed.getJSONArray("clients");
		for (int i = 0; i < list.length(); i++)
			clients.add(list.getJSONObject(i));
		list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject u = list.getJSONObject(i);
			User user = new User();
			user.userId = String.valueOf(i + 1);
			user.account = u.getString("account");
			user.mobile = u.getString("mobile");
			user.email = u.optString("email");
			user.pwdHash = md5(u.getString("password"));
			user.nick = u.getString("nick");
			user.sex = u.getString("sex");
			user.birth = u.getString("birth");
			user.energy = u.getInt("energy");
			user.picture = u.optString("picture").isEmpty() ? "" : mediaBase + u.getString("picture");
			users.add(user);
		}
		list = seed.getJSONArray("friends");
		for (int i = 0; i < list.length(); i++)
			friends.add(new String[] { list.getJSONArray(i).getString(0), list.getJSONArray(i).getString(1) });
		list = seed.getJSONArray("cards");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			Card card = user(c.getString("account")).card;
			card.cardNo = c.getString("cardNo");
			card.money = c.getString("cardMoney");
			card.voiceStatus = c.getString("voiceStatus");
			card.pwdHash = md5(c.getString("password"));
			rows(c.getJSONArray("calls"), card.calls);
			rows(c.getJSONArray("recharges"), card.recharges);
		}
		LocalDateTime now = LocalDateTime.now().withNano(0);
		list = seed.getJSONArray("secrets");
		for (int i = 0; i < list.length(); i++) {
			JSONObject j = list.getJSONObject(i);
			Secret secret = new Secret();
			secret.id = ++lastId;
			secret.content = j.getString("content");
			secret.tag = j.getInt("tag");
			secret.handType = j.optInt("handType");
			secret.time = now.minusHours(j.getInt("hoursAgo"));
			secret.workTime = secret.time;
			if (j.has("openInDays"))
				secret.openTime = j.isNull("openInDays") ? null : now.plusDays(j.getInt("openInDays"));
			secret.isOpen = j.optString("isOpen", "1");
			secret.nick = j.getString("nick");
			secret.account = j.optString("account");
			secret.image = j.optString("image").isEmpty() ? "" : mediaBase + j.getString("image");
			secret.good = j.optInt("good");
			secret.bad = j.optInt("bad");
			JSONArray comments = j.optJSONArray("comments");
			for (int k = 0; comments != null && k < comments.length(); k++) {
				JSONObject c = comments.getJSONObject(k);
				Comment comment = new Comment();
				comment.id = ++lastCommentId;
				comment.content = c.getString("content");
				comment.nick = c.getString("nick");
				comment.account = c.optString("account");
				comment.mobileId = "";
				comment.time = now.minusMinutes(c.getInt("minutesAgo"));
				secret.comments.add(comment);
			}
			secrets.add(secret);
		}
		knowledge = seed.getJSONArray("knowledge");
		consultants = seed.getJSONArray("consultants");
		tests = seed.getJSONArray("tests");
		list = seed.getJSONArray("problems");
		for (int i = 0; i < list.length(); i++) {
			JSONObject q = list.getJSONObject(i);
			q.put("id", ++lastId).put("time", now.minusDays(q.getInt("daysAgo")));
			JSONArray answers = q.getJSONArray("answers");
			for (int k = 0; k < answers.length(); k++) {
				JSONObject a = answers.getJSONObject(k);
				a.put("id", ++lastCommentId).put("time", now.minusHours(a.getInt("hoursAgo")));
				JSONArray replies = a.getJSONArray("replies");
				for (int m = 0; m < replies.length(); m++)
					replies.getJSONObject(m).put("id", ++lastCommentId).put("time", now.minusHours(replies.getJSONObject(m).getInt("hoursAgo")));
			}
			problems.add(q);
		}
		File[] media = new File(DIR + "media").listFiles();
		for (File f : media == null ? new File[0] : media)
			files.put(f.getName(), Files.readAllBytes(f.toPath()));
		// the update package: the app's own package
		File update = new File("target/resources.ap_");
		if (update.exists())
			files.put("update/brivevex.apk", Files.readAllBytes(update.toPath()));
	}

	private static void rows(JSONArray from, List<Object[]> to) throws Exception {
		for (int i = 0; i < from.length(); i++) {
			JSONArray row = from.getJSONArray(i);
			Object[] values = new Object[row.length()];
			for (int j = 0; j < values.length; j++)
				values[j] = row.get(j);
			to.add(values);
		}
	}

	/** The stand-in of the SMS gateway: the text is kept and printed. */
	public synchronized void sms(String mobile, String text) {
		sms.add(new String[] { mobile, text });
		System.out.println("SMS to " + mobile + ": " + text);
	}

	public synchronized User user(String nameOrMobileOrEmail) {
		for (User u : users) {
			if (nameOrMobileOrEmail.equalsIgnoreCase(u.account) || nameOrMobileOrEmail.equals(u.mobile)
					|| (!u.email.isEmpty() && nameOrMobileOrEmail.equalsIgnoreCase(u.email)))
				return u;
		}
		return null;
	}

	public synchronized Secret secret(String id) {
		for (Secret secret : secrets) {
			if (String.valueOf(secret.id).equals(id))
				return secret;
		}
		throw new StandIn.Refusal("1", "秘密不存在");
	}

	public synchronized JSONObject problem(String id) {
		for (JSONObject q : problems)
			if (q.optString("id").equals(id))
				return q;
		throw new StandIn.Refusal("1", "问题不存在");
	}

	public synchronized JSONObject consultant(String id) throws Exception {
		for (int i = 0; i < consultants.length(); i++)
			if (String.valueOf(consultants.getJSONObject(i).getInt("cId")).equals(id))
				return consultants.getJSONObject(i);
		throw new StandIn.Refusal("1", "咨询师不存在");
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
