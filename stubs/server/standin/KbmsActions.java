/*
 * The stand-in server's /kbmsAction.do: the knowledge base, as seeded.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn.Refusal;
import standin.StandIn.Req;

class KbmsActions {

	static final String[] FIELDS = { "classNumber", "className", "parentNumber", "isLeaf", "childrenList" };

	private final StandIn s;
	private final Store store;

	KbmsActions(StandIn s) {
		this.s = s;
		this.store = s.store;
		String a = "kbmsAction.do";
		s.on(a, "getKbmsIndexList", r -> {
			s.checkAccess(r);
			List<Object[]> rows = new ArrayList<>();
			for (int i = 0; i < store.knowledge.length(); i++) {
				JSONObject c = store.knowledge.getJSONObject(i);
				rows.add(new Object[] { c.getString("classNumber"), c.getString("className"), s.mediaBase + c.getString("picture") });
			}
			return StandIn.ok(StandIn.table(new String[] { "classNumber", "className", "classPicture" }, rows));
		});
		s.on(a, "getKbmsIndexChildren", r -> {
			s.checkAccess(r, "indexId");
			JSONObject c = find(store.knowledge, r.p("indexId"));
			if (c == null)
				throw new Refusal("1", "没有这个分类");
			List<Object[]> rows = new ArrayList<>();
			JSONArray children = rows(c);
			for (int i = 0; i < children.length(); i++)
				rows.add(toArray(children.getJSONArray(i)));
			return StandIn.ok(StandIn.table(FIELDS, rows));
		});
		s.on(a, "getKbmsContent", this::getKbmsContent);
	}

	/** A class's children as rows, each with its own children nested to any depth. */
	private static JSONArray rows(JSONObject c) throws Exception {
		JSONArray rows = new JSONArray();
		JSONArray children = c.optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++) {
			JSONObject child = children.getJSONObject(i);
			boolean leaf = child.has("pages");
			rows.put(new JSONArray().put(child.getString("classNumber")).put(child.getString("className"))
					.put(c.getString("classNumber")).put(leaf ? "1" : "0").put(rows(child)));
		}
		return rows;
	}

	private static Object[] toArray(JSONArray a) throws Exception {
		Object[] o = new Object[a.length()];
		for (int i = 0; i < o.length; i++)
			o[i] = a.get(i);
		return o;
	}

	/** The class with this number anywhere in the tree. */
	static JSONObject find(JSONArray classes, String number) throws Exception {
		for (int i = 0; classes != null && i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			if (c.getString("classNumber").equals(number))
				return c;
			JSONObject below = find(c.optJSONArray("children"), number);
			if (below != null)
				return below;
		}
		return null;
	}

	private Object getKbmsContent(Req r) throws Exception {
		s.checkAccess(r, "classNumber");
		JSONObject leaf = find(store.knowledge, r.p("classNumber"));
		if (leaf == null || !leaf.has("pages"))
			throw new Refusal("1", "没有这个知识");
		String parent = "";
		for (int i = 0; i < store.knowledge.length(); i++)
			parent = parentOf(store.knowledge.getJSONObject(i), leaf, parent);
		JSONArray pages = leaf.getJSONArray("pages");
		return new JSONObject().put("code", "0").put("classNumber", leaf.getString("classNumber"))
				.put("className", leaf.getString("className")).put("parentNumber", parent).put("content1", pages.get(0))
				.put("content2", pages.get(1)).put("content3", pages.get(2)).put("content4", pages.get(3));
	}

	private static String parentOf(JSONObject c, JSONObject leaf, String found) throws Exception {
		JSONArray children = c.optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++) {
			if (children.getJSONObject(i) == leaf)
				return c.getString("classNumber");
			found = parentOf(children.getJSONObject(i), leaf, found);
		}
		return found;
	}
}
