/*
 * Process-wide registry that stores one object per class, plus a class-to-URL map, behind a lazily
 * created singleton. save and restore persist only BaseModel entries: each entry saves itself, and
 * a JSON list of their class names goes under MAP_OBJECT_KEY. restore reads that list back, loads
 * each class by name, parses the string stored under that name and puts the result back. toJson
 * and fromJson instead write or read both whole maps as JSON under two fixed keys. destroy drops
 * both maps and the instance, so the next getInstance builds a fresh, empty registry.
 */
package com.calnorix.templateproject.extensions;

import android.text.TextUtils;
import android.util.Log;

import com.calnorix.templateproject.common.ConfigManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IManager {

	private static IManager manager;

	private Map<Class<?>, Object> map = new HashMap<Class<?>, Object>();

	private Map<Class<? extends BaseModel>, String> mapUrl = new HashMap<Class<? extends BaseModel>, String>();

	private List<String> list_class_save;

	private static final String MAP_OBJECT_KEY = "map_object_key";

	private static final String SAVE_KEY = "save_key";

    private static final String SAVE_MAP_URL = "save_map_url";

	public static IManager getInstance() {
		// Created on first use; after destroy this runs again and returns a new, empty instance.
		if (manager == null) {
			manager = new IManager();
		}
		return manager;
	}

	public void put(Class<?> clss, Object t) {
		map.put(clss, t);
	}

	/**
	 * The cast is unchecked, so a stored value of another type fails only where the caller uses
	 * it; an unknown class gives null.
	 */
	public <T extends BaseModel> T get(Class<T> clss) {
		return (T) map.get(clss);
	}

	public void dump() {
		Gson gson = new Gson();
		Log.i("IManager.dump()", "----> map: " + gson.toJson(map));
	}

	public void save(ConfigManager configManager, Gson gson) {
		// The list is rebuilt on each save, so it names only the BaseModel entries present now;
		// other values are skipped.
		list_class_save = new ArrayList<String>();
		for (Map.Entry<Class<?>, Object> entry : map.entrySet()) {
			Object object = entry.getValue();
			if (object instanceof BaseModel) {
				((BaseModel) object).save(configManager, gson);
				// Class.getName is used so restore can load the key again with Class.forName.
				list_class_save.add(entry.getKey().getName());
			}
		}

		// With no BaseModel entries the stored class list is left as it was.
		if (!list_class_save.isEmpty()) {
			String list_class = new Gson().toJson(list_class_save);
			configManager.putString(MAP_OBJECT_KEY, list_class);
		}
	}

	public void restore(ConfigManager configManager, Gson gson) {
		String list_class = configManager.getString(MAP_OBJECT_KEY, null);
		// A null or empty list means nothing was saved, and the map is left unchanged.
		if (!TextUtils.isEmpty(list_class)) {
			Type listType = new TypeToken<List<String>>() {}.getType();
			list_class_save = new Gson().fromJson(list_class, listType);
			// This default Gson reads only fields marked with @Expose.
			if (gson == null) {
				gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			}
			if (list_class_save != null && !list_class_save.isEmpty()) {
				Class<?> forName = null;
				String key = null;
				String obj_data = null;
				Object object = null;
				for (int i = 0; i < list_class_save.size(); i++) {
					key = list_class_save.get(i);
					obj_data = configManager.getString(key, null);
					// A class with no stored string is skipped, and a name that cannot be loaded
					// is logged while the loop goes on.
					if (!TextUtils.isEmpty(obj_data)) {
						try {
							forName = Class.forName(key);
							object = gson.fromJson(obj_data, forName);
							// A restored object replaces any entry already held for that class.
							put(forName, object);
						} catch (ClassNotFoundException e) {
							Log.i(IManager.class.getName(), "restore (line 82): ----------> " + e.getMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * clear ---> and destroy current IManager instance
	 */
	public void clear(ConfigManager configManager) {
		// The class list is blanked before the ConfigManager's own clear runs. The instance is
		// destroyed afterwards, so callers must call getInstance again rather than keep this
		// reference.
		clearSharePreference(configManager);
		configManager.clear();

		/** destroy current IManager instance after clear data */
		destroy();
	}

	/**
	 * Destroy current IManager instance
	 */
	public void destroy() {
		// After this, put, get and putUrl on this object would throw NullPointerException.
		map = null;
		mapUrl = null;
		manager = null;
	}

	public void fromJson(ConfigManager configManager) {
		fromJson(configManager, null);
	}

	public void fromJson(ConfigManager configManager, Gson gson) {
		if (gson == null) {
			gson = new Gson();
		}
		// from save_key
		String json = configManager.getString(SAVE_KEY, null);
		// When nothing is stored under SAVE_KEY, neither map is touched and the URL map is not
		// read.
		if (json != null) {
			Type myType = new TypeToken<Map<Class<?>, Object>>() {}.getType();
			map = gson.fromJson(json, myType);
            // from save_map_url
            String mUrl = configManager.getString(SAVE_MAP_URL, null);
            // The URL map is replaced only when a stored value exists.
            if(mUrl != null){
                Type type = new TypeToken<Map<Class<? extends BaseModel>, Object>>() {}.getType();
                mapUrl = gson.fromJson(mUrl, type);
            }
		}
	}

	public void toJson(ConfigManager configManager) {
		toJson(configManager, null);
	}

	public void toJson(ConfigManager configManager, Gson gson) {
		if (gson == null) {
			gson = new Gson();
		}
		// to save_key
		configManager.putString(SAVE_KEY, gson.toJson(map));
        // to save_map_url
        configManager.putString(SAVE_MAP_URL, gson.toJson(mapUrl));
	}

    public void putUrl(Class<? extends BaseModel> clss, String url){
        mapUrl.put(clss, url);
    }

    /**
     * Returns null for a class with no registered URL.
     */
    public String getUrl(Class<?> clss){
        return mapUrl.get(clss);
    }

    public Map<Class<? extends BaseModel>, String> getMapUrl() {
        return mapUrl;
    }

	public void clearSharePreference(ConfigManager configManager) {
		// Writes null under the class-list key; restore then skips, since it treats a null or
		// empty list as nothing saved.
		configManager.putString(MAP_OBJECT_KEY, null);
	}

}
