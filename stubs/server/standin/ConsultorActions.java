/*
 * The stand-in server's /consultorAction.do: the seeded consultants and their free hours.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn.Req;

class ConsultorActions {

	static final String[] FIELDS = { "cId", "cPhoto", "cName", "cProvice", "cCity", "cCounty", "cConsultingType", "cPointx",
			"cPointy", "cSpeciality", "consultingNum", "cSpecialtyLevel", "consultingHours", "cStar", "cInterviewPrice",
			"cPhonePrice", "cVoicePrice", "cPersonIntro", "cHonour", "citizenSex", "citizenQQ", "citizenMobilephone", "orgName",
			"cloudStatus", "cloudTel", "curStatus", "cloudPrice" };

	ConsultorActions(StandIn s) {
		Store store = s.store;
		String a = "consultorAction.do";
		s.on(a, "getConsultorList", r -> {
			s.checkAccess(r);
			List<Object[]> rows = new ArrayList<>();
			for (int i = 0; i < store.consultants.length(); i++) {
				JSONObject c = store.consultants.getJSONObject(i);
				Object[] row = new Object[FIELDS.length];
				for (int k = 0; k < FIELDS.length; k++)
					row[k] = c.get(FIELDS[k]);
				row[1] = c.getString("cPhoto").isEmpty() ? "" : s.mediaBase + c.getString("cPhoto");
				rows.add(row);
			}
			return ProblemActions.paged(FIELDS, rows, r.p("page"));
		});
		s.on(a, "getConsultorBookingDate", r -> {
			s.checkAccess(r, "cId");
			return StandIn.ok(new JSONObject().put("list", new JSONArray().put(hours(store.consultant(r.p("cId")), r))));
		});
	}

	/**
	 * The 24 hours of the asked date ("1" free, "2" booked, "0" unavailable), from the week seeded
	 * from today; then the date and the consultant.
	 */
	private static JSONArray hours(JSONObject c, Req r) throws Exception {
		JSONArray week = c.getJSONArray("hours");
		long day = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(r.p("startDate")));
		String states = day >= 0 && day < week.length() ? week.getString((int) day) : "000000000000000000000000";
		JSONArray out = new JSONArray();
		for (char h : states.toCharArray())
			out.put(String.valueOf(h));
		return out.put(r.p("startDate")).put(r.p("cId"));
	}
}
