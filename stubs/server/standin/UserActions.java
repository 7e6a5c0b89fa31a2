/*
 * The stand-in server's /userAction.do: devices, client versions and accounts.
 */
package standin;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.StandIn.Refusal;
import standin.StandIn.Req;

class UserActions {

	/* energy a user gets for the first login of a day */
	static final int LOGIN_ENERGY = 2;

	private final StandIn s;
	private final Store store;

	UserActions(StandIn s) {
		this.s = s;
		this.store = s.store;
		String a = "userAction.do";
		s.on(a, "getAccessKey", this::getAccessKey);
		s.on(a, "getClientList", this::getClientList);
		s.on(a, "userLogin", this::userLogin);
		s.on(a, "userLogOut", r -> {
			s.logout(r);
			return null;
		});
	}

	/** A new key for the device (userId is its mobileId). */
	private Object getAccessKey(Req r) throws Exception {
		if (r.p("userId").isEmpty())
			throw new Refusal("1", "缺少设备标识");
		String key = UUID.randomUUID().toString().replace("-", "");
		synchronized (store) {
			store.keys.put(r.p("userId"), key);
		}
		return StandIn.ok(new JSONObject().put("key", key));
	}

	/** The newest client of the asked type and code. */
	private Object getClientList(Req r) throws Exception {
		List<Object[]> rows = new ArrayList<>();
		JSONObject newest = null;
		synchronized (store) {
			for (JSONObject c : store.clients) {
				if (c.getString("clientType").equals(r.p("clientType")) && c.getString("clientCode").equals(r.p("clientCode"))
						&& (newest == null || c.getInt("id") > newest.getInt("id")))
					newest = c;
			}
		}
		if (newest != null)
			rows.add(new Object[] { newest.getInt("id"), newest.getString("clientVersion"), newest.getString("clientDesc"),
					s.mediaBase + newest.getString("clientUrl") });
		return StandIn.ok(StandIn.table(new String[] { "id", "clientVersion", "clientDesc", "clientUrl" }, rows));
	}

	private Object userLogin(Req r) throws Exception {
		s.checkAccess(r, "loginName");
		Store.User u = store.user(r.p("loginName"));
		if (u == null || !u.pwdHash.equalsIgnoreCase(r.p("loginPwd")))
			throw new Refusal("2", "用户名或密码错误");
		JSONObject profile;
		int energy = 0;
		synchronized (store) {
			// the reply's energyValue is before this login's energy, which the app adds itself
			profile = profile(u);
			String today = LocalDate.now().toString();
			if (!today.equals(u.lastLoginDay)) {
				u.lastLoginDay = today;
				energy = LOGIN_ENERGY;
				u.energy += energy;
			}
		}
		s.login(r, u);
		return StandIn.ok(profile.put("energy", String.valueOf(energy)));
	}

	static JSONObject profile(Store.User u) throws Exception {
		return new JSONObject().put("userId", u.userId).put("birthDate", u.birth).put("nikeName", u.nick)
				.put("sex", u.sex).put("userAccount", u.account).put("energyValue", String.valueOf(u.energy))
				.put("secHeadPicture", u.picture).put("userHeadPicture", u.picture).put("isConsultor", "0");
	}
}
