/*
 * The stand-in server's data, in memory: what users make through the app, and what only an
 * operator enters (client versions, ...), seeded from seed.json beside this file, with the
 * seeded pictures from media/.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public static final String DIR = "stubs/server/";

	public static class User {
		public String userId, account, mobile, email, pwdHash, nick, sex, birth, picture = "";
		public int energy;
		String lastLoginDay = "";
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

	String mediaBase;

	synchronized void load(String mediaBase) throws Exception {
		this.mediaBase = mediaBase;
		keys.clear();
		clients.clear();
		users.clear();
		files.clear();
		lifeIndexes.clear();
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
		File[] media = new File(DIR + "media").listFiles();
		for (File f : media == null ? new File[0] : media)
			files.put(f.getName(), Files.readAllBytes(f.toPath()));
		// the update package: the app's own package
		File update = new File("target/resources.ap_");
		if (update.exists())
			files.put("update/brivevex.apk", Files.readAllBytes(update.toPath()));
	}

	public synchronized User user(String nameOrMobileOrEmail) {
		for (User u : users) {
			if (nameOrMobileOrEmail.equalsIgnoreCase(u.account) || nameOrMobileOrEmail.equals(u.mobile)
					|| (!u.email.isEmpty() && nameOrMobileOrEmail.equalsIgnoreCase(u.email)))
				return u;
		}
		return null;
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
