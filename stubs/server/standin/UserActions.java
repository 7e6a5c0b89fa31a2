/*
 * The stand-in server's /userAction.do: devices, client versions, accounts and their codes by
 * SMS, suggestions, calling cards; and the head-picture upload.
 */
package standin;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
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
		s.on(a, "getMobileCheckCode", this::getMobileCheckCode);
		s.on(a, "userRegister", this::userRegister);
		s.on(a, "resetPwdByMobile", this::resetPwdByMobile);
		s.on(a, "modifyPwd", this::modifyPwd);
		s.on(a, "addSuggestion", this::addSuggestion);
		s.on(a, "updateUserInfo", this::updateUserInfo);
		s.onPath("servlet/uploadSecImageservlet", this::uploadHead);
		s.on(a, "getTelCardInfo", r -> {
			Store.Card c = StandIn.needLogin(r).card;
			return StandIn.ok(new JSONObject().put("cardNo", c.cardNo).put("cardMoney", c.money).put("voiceStatus", c.voiceStatus));
		});
		s.on(a, "getCardTalkList", r -> StandIn.ok(StandIn.table(
				new String[] { "callInTime", "callEndTime", "callingNo", "calledNo" }, StandIn.needLogin(r).card.calls)));
		s.on(a, "getCardRechargeInfo", r -> StandIn.ok(StandIn.table(
				new String[] { "orderId", "orderStatus", "money", "creatTime" }, StandIn.needLogin(r).card.recharges)));
		s.on(a, "modifyCardPwd", this::modifyCardPwd);
		s.on(a, "getUserListByAccounts", this::getUserListByAccounts);
	}

	/** The public profile of each known account of the comma-joined list. */
	private Object getUserListByAccounts(Req r) throws Exception {
		List<Object[]> rows = new ArrayList<>();
		synchronized (store) {
			for (String account : r.p("userAccounts").split(",")) {
				Store.User u = store.user(account.trim());
				if (u != null && u.account.equalsIgnoreCase(account.trim()))
					rows.add(new Object[] { u.userId, u.nick, u.account, u.sex, u.birth, u.account, u.picture });
			}
		}
		return StandIn.ok(StandIn.table(new String[] { "userId", "nikeName", "userName", "sex", "birthDate", "userAccount",
				"secPhoto" }, rows));
	}

	/* the password of a new account's card */
	static final String CARD_PASSWORD = "123456";

	private Object modifyCardPwd(Req r) throws Exception {
		Store.Card card = StandIn.needLogin(r).card;
		synchronized (store) {
			if (!card.pwdHash.equalsIgnoreCase(r.p("oldPwd")))
				throw new Refusal("1", "原卡密码错误");
			card.pwdHash = r.p("newPwd");
		}
		return null;
	}

	/* energy for completing the profile the first time */
	static final int PROFILE_ENERGY = 5;

	private final Random random = new Random();

	/** A 6-digit code by SMS: type 1 to register a new mobile, 2 to reset a known one's password. */
	private Object getMobileCheckCode(Req r) throws Exception {
		s.checkAccess(r, "mobileNo");
		String mobile = r.p("mobileNo");
		if (!mobile.matches("1[0-9]{10}"))
			throw new Refusal("1", "手机号格式不正确");
		boolean known = store.user(mobile) != null;
		if (r.p("type").equals("1") && known)
			throw new Refusal("1", "该手机号已注册");
		if (r.p("type").equals("2") && !known)
			throw new Refusal("1", "该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		synchronized (store) {
			store.codes.put(mobile + "|" + r.p("type"), code);
		}
		store.sms(mobile, "【示例平台】您的验证码是" + code);
		return null;
	}

	private void checkCode(Req r, String type) {
		String code;
		synchronized (store) {
			code = store.codes.get(r.p("mobileNo") + "|" + type);
		}
		if (code == null)
			throw new Refusal("7", "请先获取验证码");
		if (!code.equals(r.p("checkCode")))
			throw new Refusal("3", "验证码错误");
	}

	/** A new account: the code sent to the mobile, a mobile and an account not taken. */
	private Object userRegister(Req r) throws Exception {
		s.checkAccess(r, "mobileNo");
		checkCode(r, "1");
		synchronized (store) {
			if (store.user(r.p("mobileNo")) != null)
				throw new Refusal("4", "该手机号已注册");
			if (!r.p("userAccount").matches("[a-zA-Z][a-zA-Z0-9_]{3,15}") || store.user(r.p("userAccount")) != null)
				throw new Refusal("5", "该账号已被使用");
			Store.User u = new Store.User();
			u.userId = String.valueOf(store.users.size() + 1);
			u.account = r.p("userAccount").toLowerCase();
			u.mobile = r.p("mobileNo");
			u.email = "";
			u.pwdHash = r.p("userPwd");
			u.nick = "";
			u.sex = "2";
			u.birth = "";
			// each account has a card, with the default password
			u.card.cardNo = String.format("88%08d", store.users.size() + 1);
			u.card.money = "0.00";
			u.card.voiceStatus = "1";
			u.card.pwdHash = Store.md5(CARD_PASSWORD);
			store.users.add(u);
			store.codes.remove(r.p("mobileNo") + "|1");
		}
		return null;
	}

	/** A new password for the mobile's account, sent by SMS. */
	private Object resetPwdByMobile(Req r) throws Exception {
		checkCode(r, "2");
		String password = String.format("%08d", random.nextInt(100000000));
		synchronized (store) {
			store.user(r.p("mobileNo")).pwdHash = Store.md5(password);
			store.codes.remove(r.p("mobileNo") + "|2");
		}
		store.sms(r.p("mobileNo"), "【示例平台】您的新密码是" + password);
		return null;
	}

	private Object modifyPwd(Req r) throws Exception {
		Store.User u = StandIn.needLogin(r);
		synchronized (store) {
			if (!u.pwdHash.equalsIgnoreCase(r.p("oldPwd")))
				throw new Refusal("1", "原密码错误");
			u.pwdHash = r.p("newPwd");
		}
		return null;
	}

	private Object addSuggestion(Req r) throws Exception {
		s.checkAccess(r, "type");
		int length = r.p("content").trim().length();
		if (length < 10 || length > 400)
			throw new Refusal("1", "意见为10到400字");
		synchronized (store) {
			store.suggestions.add(r.p("content"));
		}
		return null;
	}

	/** Nickname (1 to 6), sex and birth date; the first completed profile earns energy. */
	private Object updateUserInfo(Req r) throws Exception {
		Store.User u = StandIn.needLogin(r);
		s.checkAccess(r, "birthDate");
		String nick = r.p("nikeName").trim();
		if (nick.isEmpty() || nick.length() > 6 || !r.p("sex").matches("[01]")
				|| !r.p("birthDate").matches("[0-9]{4}-[0-9]{2}-[0-9]{2}"))
			throw new Refusal("1", "资料格式不正确");
		int energy = 0;
		synchronized (store) {
			u.nick = nick;
			u.sex = r.p("sex");
			u.birth = r.p("birthDate");
			if (!u.profileDone) {
				u.profileDone = true;
				energy = PROFILE_ENERGY;
				u.energy += energy;
			}
		}
		return new JSONObject().put("code", "0").put("energy", String.valueOf(energy));
	}

	/** The posted picture becomes the user's photo. */
	private Object uploadHead(Req r) throws Exception {
		Store.User u = StandIn.needLogin(r);
		synchronized (store) {
			String path = "head/" + u.account + "-" + System.nanoTime() + "." + r.p("ext");
			store.files.put(path, r.body);
			u.picture = s.mediaBase + path;
		}
		return null;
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
