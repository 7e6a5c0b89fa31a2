/*
 * The stand-in server's /psychologyTestAction.do: the seeded psychological tests, their
 * questions, and results computed from the chosen options.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import standin.StandIn.Refusal;
import standin.StandIn.Req;

class TestActions {

	/* energy for a test taken */
	static final int TEST_ENERGY = 2;

	static final String[] QUESTION_FIELDS = { "bankId", "questionId", "questionNumber", "questionName", "selectsOption" };

	private final StandIn s;
	private final Store store;

	TestActions(StandIn s) {
		this.s = s;
		this.store = s.store;
		String a = "psychologyTestAction.do";
		s.on(a, "getQuestionBankList", this::getQuestionBankList);
		s.on(a, "getQuestionList", this::getQuestionList);
		s.on(a, "getTestResult", this::getTestResult);
	}

	private JSONObject test(String bankId) throws Exception {
		for (int i = 0; i < store.tests.length(); i++)
			if (String.valueOf(store.tests.getJSONObject(i).getInt("bankId")).equals(bankId))
				return store.tests.getJSONObject(i);
		throw new Refusal("1", "没有这个测试");
	}

	private static int taken(JSONObject test) throws Exception {
		int n = 0;
		JSONObject takings = test.getJSONObject("takings");
		for (Iterator<String> k = takings.keys(); k.hasNext();)
			n += takings.getInt(k.next());
		return n;
	}

	/** The tests of a type ("" for all), paged. */
	private Object getQuestionBankList(Req r) throws Exception {
		s.checkAccess(r);
		List<Object[]> rows = new ArrayList<>();
		synchronized (store) {
			for (int i = 0; i < store.tests.length(); i++) {
				JSONObject t = store.tests.getJSONObject(i);
				if (r.p("scaleType").isEmpty() || r.p("scaleType").equals(t.getString("type")))
					rows.add(new Object[] { String.valueOf(t.getInt("bankId")), t.getString("name"), t.getString("desc"),
							String.valueOf(taken(t)), "0", s.mediaBase + t.getString("image") });
			}
		}
		return ProblemActions.paged(new String[] { "bankId", "bankName", "bankDescription", "testCount", "commentNum", "imgDir" },
				rows, r.p("page"));
	}

	/**
	 * The questions; each option row is read by the question columns' places: its id where
	 * bankId stands, its label where questionId stands, its text where questionNumber stands.
	 */
	private Object getQuestionList(Req r) throws Exception {
		s.checkAccess(r, "bankId");
		JSONObject t = test(r.p("bankId"));
		List<Object[]> rows = new ArrayList<>();
		JSONArray questions = t.getJSONArray("questions");
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i);
			JSONArray options = new JSONArray();
			JSONArray kept = q.getJSONArray("options");
			for (int k = 0; k < kept.length(); k++) {
				JSONObject o = kept.getJSONObject(k);
				options.put(new JSONArray().put(String.valueOf(o.getInt("id"))).put(o.getString("label")).put(o.getString("text"))
						.put("").put(new JSONArray()));
			}
			rows.add(new Object[] { String.valueOf(t.getInt("bankId")), String.valueOf(q.getInt("id")), String.valueOf(i + 1),
					q.getString("name"), options });
		}
		return StandIn.ok(StandIn.table(QUESTION_FIELDS, rows));
	}

	/** The score of the chosen options "(id,id,...)", its band, and how all takings spread over the bands. */
	private Object getTestResult(Req r) throws Exception {
		s.checkAccess(r, "bankId");
		JSONObject t = test(r.p("bankId"));
		List<String> chosen = java.util.Arrays.asList(r.p("checkedSelects").replaceAll("[()\\s]", "").split(","));
		int score = 0, answered = 0;
		JSONArray questions = t.getJSONArray("questions");
		for (int i = 0; i < questions.length(); i++) {
			JSONArray options = questions.getJSONObject(i).getJSONArray("options");
			for (int k = 0; k < options.length(); k++) {
				if (chosen.contains(String.valueOf(options.getJSONObject(k).getInt("id")))) {
					score += options.getJSONObject(k).getInt("score");
					answered++;
				}
			}
		}
		if (answered != questions.length())
			throw new Refusal("1", "请回答每一道题");
		JSONObject band = null;
		JSONArray bands = t.getJSONArray("bands");
		for (int i = 0; i < bands.length(); i++)
			if (score >= bands.getJSONObject(i).getInt("min") && score <= bands.getJSONObject(i).getInt("max"))
				band = bands.getJSONObject(i);
		JSONArray spread = new JSONArray();
		synchronized (store) {
			JSONObject takings = t.getJSONObject("takings");
			takings.put(band.getString("name"), takings.optInt(band.getString("name")) + 1);
			for (int i = 0; i < bands.length(); i++) {
				String name = bands.getJSONObject(i).getString("name");
				if (takings.optInt(name) > 0)
					spread.put(new JSONArray().put(name).put(takings.getInt(name)));
			}
			if (r.user != null)
				r.user.energy += TEST_ENERGY;
		}
		return new JSONObject().put("code", "0").put("energy", String.valueOf(r.user == null ? 0 : TEST_ENERGY))
				.put("data", new JSONObject().put("score", String.valueOf(score)).put("resultEl", band.getString("name"))
						.put("result", band.getString("detail")).put("list", spread));
	}
}
