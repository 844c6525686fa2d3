/*
 * Holds values under string keys in a HashMap, with typed getters that return a caller default
 * when the key is missing or mapped to null. The nested interfaces only declare key-name
 * constants, each inheriting those of the interface it extends, so for example AppKeys also
 * exposes FILE_PATH_KEY and TYPE_KEY.
 */
package com.talnero.ads.download.base;

import java.util.HashMap;
import java.util.Map;

public final class ParamBundle {

	private Map<String, Object> values;

	public ParamBundle() {
		this.values = new HashMap();
	}

	/**
	 * True even for a key stored with a null value, while the getters below treat such a key as
	 * missing and return their default.
	 */
	public boolean has(String key) {
		return this.values.containsKey(key);
	}

	public void put(String key, Object paramObjct) {
		this.values.put(key, paramObjct);
	}

	public Object get(String key) {
		return this.values.get(key);
	}

	public Object getOrDefault(String key, Object paramObjct) {
		Object localObject = this.values.get(key);
		if (localObject != null)
			return localObject;
		return paramObjct;
	}

	/**
	 * The stored object is cast to the exact wrapper type, so an Integer stored under the key
	 * makes getLong or getFloat throw ClassCastException instead of converting.
	 */
	public boolean getBoolean(String key, boolean paramBoolean) {
		Object localObject = this.values.get(key);
		if (localObject != null)
			return ((Boolean) localObject).booleanValue();
		return paramBoolean;
	}

	public int getInt(String key, int paramInt) {
		Object localObject = this.values.get(key);
		if (localObject != null)
			return ((Integer) localObject).intValue();
		return paramInt;
	}

	public long getLong(String key, long paramLong) {
		Object localObject = this.values.get(key);
		if (localObject != null)
			return ((Long) localObject).longValue();
		return paramLong;
	}

	public float getFloat(String key, float paramFloat) {
		Object localObject = this.values.get(key);
		if (localObject != null)
			return ((Float) localObject).floatValue();
		return paramFloat;
	}

	/**
	 * Any stored object is turned into text by String.valueOf, so an Integer 5 comes back as "5";
	 * a missing key gives null.
	 */
	public String getString(String key) {
		Object localObject = this.values.get(key);
		if (localObject != null)
			return String.valueOf(localObject);
		return null;
	}

	public String getStringOrDefault(String key, String paramString) {
		Object localObject = this.values.get(key);
		if (localObject != null)
			return String.valueOf(localObject);
		return paramString;
	}

	/**
	 * Same lookup as get; the null-checked fallback below likewise matches getOrDefault.
	 */
	public Object getRaw(String key) {
		return this.values.get(key);
	}

	public Object getObjectOrDefault(String key, Object paramObjct) {
		Object localObject = this.values.get(key);
		if (localObject != null)
			return localObject;
		return paramObjct;
	}

	/**
	 * Counts every stored key, including keys put with a null value.
	 */
	public int size() {
		return this.values.size();
	}

	/**
	 * Keys common to every kind of entry; the other interfaces extend this one directly or through
	 * ContentKeys or FileKeys.
	 */
	public interface ItemKeys {
		public static final String TYPE_KEY = "type";
		public static final String ID_KEY = "id";
		public static final String VERSION_KEY = "ver";
		public static final String NAME_KEY = "name";
		public static final String HAS_THUMBNAIL_KEY = "has_thumbnail";
	}

	/**
	 * Adds no keys of its own; it only places ItemKeys under the level that FolderKeys and
	 * CategoryKeys extend.
	 */
	public interface ContentKeys extends ParamBundle.ItemKeys {
	}

	/**
	 * Its FILE_PATH_KEY has the same text as FileKeys.FILE_PATH_KEY, so both constants address the
	 * same bundle entry.
	 */
	public interface FolderKeys extends ParamBundle.ContentKeys {
		public static final String ROOT_FOLDER_KEY = "is_root_folder";
		public static final String VOLUME_KEY = "is_volume";
		public static final String FILE_PATH_KEY = "file_path";
	}

	/**
	 * Extends FileKeys, declared further down, so media keys include the file and common item
	 * keys.
	 */
	public interface MediaKeys extends ParamBundle.FileKeys {
		public static final String MEDIA_ID_KEY = "media_id";
		public static final String ALBUM_ID_KEY = "album_id";
		public static final String ALBUM_NAME_KEY = "album_name";
		public static final String ARTIST_ID_KEY = "artist_id";
		public static final String ARTIST_NAME_KEY = "artist_name";
		public static final String DURATION_KEY = "duration";
		public static final String DATE_TAKEN_KEY = "date_taken";
		public static final String WIDTH_KEY = "width";
		public static final String HEIGHT_KEY = "height";
	}

	public interface CategoryKeys extends ParamBundle.ContentKeys {
		public static final String CATEGORY_ID_KEY = "category_id";
		public static final String CATEGORY_PATH_KEY = "category_path";
		public static final String CATEGORY_LOCATION_KEY = "category_location";
		public static final String CATEGORY_TYPE_KEY = "category_type";
	}

	/**
	 * Also inherits the file and common item keys through FileKeys.
	 */
	public interface AppKeys extends ParamBundle.FileKeys {
		public static final String PACKAGE_NAME_KEY = "package_name";
		public static final String VERSION_CODE_KEY = "version_code";
		public static final String VERSION_NAME_KEY = "version_name";
		public static final String IS_SYSTEM_APP_KEY = "is_system_app";
		public static final String IS_ENABLED_KEY = "is_enabled";
		public static final String SPLIT_NAMES_KEY = "split_names";
		public static final String DATA_PATHS_KEY = "data_paths";
	}

	public interface FileKeys extends ParamBundle.ItemKeys {
		public static final String FILE_PATH_KEY = "file_path";
		public static final String FILE_SIZE_KEY = "file_size";
		public static final String GAME_CONURL_KEY = "game_conurl";
		public static final String GAME_GAMEID_KEY = "game_gameid";
		public static final String GAME_GAMEPKG_KEY = "game_gamepkg";
		public static final String IS_EXIST_KEY = "is_exist";
		public static final String THUMBNAIL_PATH_KEY = "thumbnail_path";
		public static final String DATE_MODIFIED_KEY = "date_modified";
		public static final String ORIENTATION_KEY = "orientation";
		public static final String MIMETYPE_KEY = "mimetype";
		public static final String THIRD_SRC_KEY = "third_src";
	}
}
