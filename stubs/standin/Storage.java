// Stand-in for the storage, user and messaging API (stubs/STORAGE-API.md), in memory.
package standin;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the storage, user and messaging API (stubs/STORAGE-API.md): a key/value store of
 * U_&lt;nid&gt;.&lt;ATTRIBUTE&gt; and GU_... keys, BSB ids minted from device ids, and push messages
 * queued per registration id until the GCM stand-in asks for them.
 */
class Storage {
	private final Map<String, String> values = new HashMap<String, String>();
	private final Map<String, List<Map<String, String>>> queues = new HashMap<String, List<Map<String, String>>>();
	private int nextId = 1001;

	/** Answers one call under /api; null for an unknown path. */
	synchronized Object handle(StandIn.Request r, String path) throws IOException {
		switch (path) {
		case "/user/generate":
			return generate(StandIn.JSON.readValue(r.body, new TypeReference<List<String>>() {}));
		case "/user/mget":
		case "/gameuser/mget":
			return mget(r.params);
		case "/user/mset":
		case "/gameuser/mset":
			return mset(StandIn.JSON.readValue(r.body, new TypeReference<Map<String, Map<String, String>>>() {}).get("values"));
		case "/messaging/sendVerboseNotificationMessage":
			return send(StandIn.JSON.readValue(r.body, new TypeReference<Map<String, Object>>() {}));
		case "/messaging/pending":
			List<Map<String, String>> queued = queues.remove(r.get("regId"));
			return queued == null ? new ArrayList<Object>() : queued;
		default:
			return null;
		}
	}

	synchronized String get(String key) {
		return values.get(key);
	}

	synchronized void put(String key, String value) {
		values.put(key, value);
	}

	/** The BSB id any of the device ids is aliased to, else a new one; aliases are kept both ways. */
	private String generate(List<String> deviceIds) {
		String bsb = null;
		for (String device : deviceIds)
			for (String alias : list(key(device, "USER_ALIASES")))
				if (bsb == null && alias.startsWith("BSB|"))
					bsb = alias;
		if (bsb == null)
			bsb = "BSB|" + nextId++;
		for (String device : deviceIds) {
			add(key(bsb, "USER_ALIASES"), device);
			add(key(device, "USER_ALIASES"), bsb);
		}
		return bsb;
	}

	private Map<String, Object> mget(Map<String, String> params) {
		Map<String, Object> found = new LinkedHashMap<String, Object>();
		for (int i = 1; i <= 10; i++) {
			String key = params.get("key" + i);
			if (key == null)
				continue;
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("key", key);
			entry.put("bytevalue", values.get(key));
			entry.put("result", values.containsKey(key) ? "STORE_READ_OK" : "STORE_READ_KEY_NOT_FOUND");
			found.put(key, entry);
		}
		return GameServer.map("values", found);
	}

	private Map<String, Object> mset(Map<String, String> written) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		if (written != null)
			for (Map.Entry<String, String> e : written.entrySet()) {
				values.put(e.getKey(), e.getValue());
				result.put(e.getKey(), "STORE_WRITE_OK");
			}
		return GameServer.map("values", result);
	}

	/** Queues the message for every registration id of each recipient's devices. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> send(Map<String, Object> key) {
		List<String> recipients = (List<String>) key.get("bsbKey");
		Map<String, String> message = (Map<String, String>) key.get("message");
		int success = 0, failure = 0;
		for (String bsb : recipients == null ? new ArrayList<String>() : recipients) {
			Set<String> regIds = new LinkedHashSet<String>();
			List<String> nids = list(key(bsb, "USER_ALIASES"));
			nids.add(0, bsb);
			for (String nid : nids)
				for (String token : list(key(nid, "USER_TOKEN")))
					regIds.add(token.substring(token.lastIndexOf(':') + 1));
			for (String regId : regIds)
				queues.computeIfAbsent(regId, k -> new ArrayList<Map<String, String>>()).add(message);
			success += regIds.size();
			if (regIds.isEmpty())
				failure++;
		}
		return GameServer.map("success", success, "failure", failure);
	}

	static String key(String nid, String attribute) {
		return "U_" + nid + "." + attribute;
	}

	/** A list attribute (a JSON-array string); empty when unset or not a list. */
	List<String> list(String key) {
		String v = values.get(key);
		if (v == null)
			return new ArrayList<String>();
		try {
			return StandIn.JSON.readValue(v, new TypeReference<List<String>>() {});
		} catch (IOException e) {
			return new ArrayList<String>();
		}
	}

	void add(String key, String item) {
		List<String> items = list(key);
		if (items.contains(item))
			return;
		items.add(item);
		try {
			values.put(key, StandIn.JSON.writeValueAsString(items));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
