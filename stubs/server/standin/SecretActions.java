/*
 * The stand-in server's /secretAction.do: the daily happiness index, ...
 */
package standin;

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
