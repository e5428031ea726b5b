/*
 * Serves a module page's storage calls (getItem, setItem and removeItem) from a SharedPreferences
 * file kept per module and named by the module's type and name. It also lets backups read and
 * replace that whole file as a JSON object. processAction parses the params JSON, requires a key
 * and answers through the ActionResponder with either a result map or an error map of code to
 * message. getHTDProfile and saveRestoredHTDProfile work on the same file, so the values a page
 * sets are what a backup saves and restores.
 */
package com.lanrozo.modules;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.lanrozo.json.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Key-value storage of a module page, kept per module in the app's preferences. The whole store of
 * an HTD module is its profile, which the gateway backup saves and restores.
 */
public class StorageService implements JavascriptService {
	public static final String STORAGE_SERVICE = "storage";

	protected static final String STORAGE_SERVICE_GET_ITEM = "getItem";
	protected static final String STORAGE_SERVICE_SET_ITEM = "setItem";
	protected static final String STORAGE_SERVICE_REMOVE_ITEM = "removeItem";

	protected static final String STORAGE_SERVICE_PARAM_KEY = "key";
	protected static final String STORAGE_SERVICE_PARAM_VALUE = "value";

	private static final String PREFERENCES_PREFIX = "module_storage_";

	private final Context context;

	public StorageService(Context context) {
		this.context = context;
	}

	@Override
	public void processAction(String action, String params, JavascriptModule module, ActionResponder receiveResponder) {
		// Params may hold any JSON values. A params text of JSON null gives a null map, which is
		// answered like a missing key. A key that is not a string is used through its toString.
		Type typeOfT = new TypeToken<LinkedHashMap<String, Object>>() {
		}.getType();
		Map<String, Object> map = GsonProvider.GSON.fromJson(params, typeOfT);
		Object key = map != null ? map.get(STORAGE_SERVICE_PARAM_KEY) : null;
		if (key == null) {
			receiveResponder.onFailure(error(GatewayService.SERVICE_ERROR_INVALID_PARAM, GatewayService.SERVICE_ERROR_INVALID_PARAM_STR));
			return;
		}
		SharedPreferences store = getStore(module);

		// Actions are matched without regard to case, so "GETITEM" also reads.
		if (action.equalsIgnoreCase(STORAGE_SERVICE_GET_ITEM)) {
			String value = store.getString(key.toString(), null);
			// An absent key is reported as SERVICE_ERROR_NO_VALUE rather than answered with a null
			// value.
			if (value == null) {
				receiveResponder.onFailure(error(GatewayService.SERVICE_ERROR_NO_VALUE, GatewayService.SERVICE_ERROR_NO_VALUE_STR));
			} else {
				Map<String, String> result = new HashMap<String, String>();
				result.put(STORAGE_SERVICE_PARAM_KEY, key.toString());
				result.put(STORAGE_SERVICE_PARAM_VALUE, value);
				receiveResponder.onSuccess(result);
			}
		} else if (action.equalsIgnoreCase(STORAGE_SERVICE_SET_ITEM)) {
			Object value = map.get(STORAGE_SERVICE_PARAM_VALUE);
			// Every value is stored as a string: a string as it is and anything else as its JSON
			// text. For example, true is stored as "true", and a missing value as "null". apply
			// writes in the background, so success is answered before the write reaches disk.
			store.edit().putString(key.toString(), value instanceof String ? (String) value : GsonProvider.GSON.toJson(value)).apply();
			receiveResponder.onSuccess(new HashMap<String, String>());
		} else if (action.equalsIgnoreCase(STORAGE_SERVICE_REMOVE_ITEM)) {
			store.edit().remove(key.toString()).apply();
			receiveResponder.onSuccess(new HashMap<String, String>());
		} else {
			receiveResponder.onFailure(error(GatewayService.SERVICE_ERROR_INVALID_PARAM, GatewayService.SERVICE_ERROR_INVALID_PARAM_STR));
		}
	}

	/**
	 * @param sorted true to list the entries by key, which keeps backups of the same profile alike
	 * @return the module's whole store as a JSON object of strings
	 */
	public String getHTDProfile(JavascriptModule module, boolean sorted) {
		// Every entry is a string, because all writes use putString. A TreeMap lists the entries
		// by key, while the HashMap order has no fixed rule.
		Map<String, Object> entries = new HashMap<String, Object>(getStore(module).getAll());
		return GsonProvider.GSON.toJson(sorted ? new TreeMap<String, Object>(entries) : entries);
	}

	/**
	 * Replaces the module's store with a profile from a backup.
	 *
	 * @param synchronous true to write it before returning, and report whether that worked
	 */
	public boolean saveRestoredHTDProfile(String json, JavascriptModule module, boolean synchronous) {
		Type typeOfT = new TypeToken<LinkedHashMap<String, String>>() {
		}.getType();
		Map<String, String> profile;
		try {
			// Unparseable text or a JSON null returns false and leaves the store untouched.
			profile = GsonProvider.GSON.fromJson(json, typeOfT);
		} catch (RuntimeException e) {
			return false;
		}
		if (profile == null) {
			return false;
		}
		// Clearing and putting in one editor replaces the store as a whole. Keys absent from the
		// profile are removed when it is written.
		SharedPreferences.Editor editor = getStore(module).edit().clear();
		for (Map.Entry<String, String> entry : profile.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		if (synchronous) {
			// commit reports whether the write succeeded, while apply returns before the write and
			// always reports true.
			return editor.commit();
		}
		editor.apply();
		return true;
	}

	private SharedPreferences getStore(JavascriptModule module) {
		// A module of type T named N uses the file "module_storage_T_N", so modules that share a
		// type and name share one store.
		return context.getSharedPreferences(PREFERENCES_PREFIX + module.getModuleType() + "_" + module.getName(), Context.MODE_PRIVATE);
	}

	private static Map<String, String> error(String code, String message) {
		Map<String, String> error = new HashMap<String, String>();
		error.put(code, message);
		return error;
	}

	@Override
	public void destroy() {
	}
}
