/*
 * Wraps the default SharedPreferences with typed getters and setters keyed by the constants here,
 * and updateConfig saves server config into the same store. Every setter calls commit, which
 * writes synchronously. isFirstOpen and isVersionFirstOpen are read-once flags: the first call
 * returns true and writes false, so every later call returns false. updateConfig is asynchronous,
 * so its values appear only after the response arrives.
 */
package com.valvovo.android;

import android.content.Context;
import android.preference.PreferenceManager;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.network.ConfigRequest;
import com.valvovo.android.network.ConfigResponse;
import com.valvovo.android.network.ParamsCache;

import org.json.JSONException;
import org.json.JSONObject;

public class Prefs {
	public static final String MOBILE = "mobile";
	public static final String PASSWORD = "password";
	private static final String FIRST_OPEN = "first_open";
	public static final String TUTORIAL = "tutorial";
	public static final String REMOVE_WATERMARK_PRICE = "remove_watermark_price";
	public static final String BANNER = "banner";
	public static final String QQ = "qq";
	public static final String BUBBLE_COUNT = "bubble_count_";
	public static final String FEEDBACK_COUNT = "feedback_count";
	public static final String PUSH = "push";
	public static final String COIN_EXCHANGE_URL = "coin_exchange_url";
	public static final String SHARE_APP_URL = "share_app_url";
	public static final String SHARE_GALLERY_URL = "share_gallery_url";
	public static final String TEST_SERVER = "test_server";
	public static final String SUPERMODE = "supermode";
	/**
	 * Combined with the version code, e.g. code 12 gives "version_first_12", so each new version
	 * code sees one first open.
	 */
	private static final String VERSION_FIRST_PREFIX = "version_first_";

	public static boolean isFirstOpen(Context cx) {
		boolean ret = PreferenceManager.getDefaultSharedPreferences(cx).getBoolean(
				FIRST_OPEN, true);
		PreferenceManager.getDefaultSharedPreferences(cx).edit().putBoolean(FIRST_OPEN,
				false).commit();
		return ret;
	}

	public static boolean isVersionFirstOpen(Context cx) {
		String label = VERSION_FIRST_PREFIX + ParamsCache.getVersionCode();
		boolean ret = PreferenceManager.getDefaultSharedPreferences(cx).getBoolean(
				label, true);
		PreferenceManager.getDefaultSharedPreferences(cx).edit().putBoolean(label,
				false).commit();
		return ret;
	}

	/**
	 * Missing keys come back as "" rather than null, which is why callers test with
	 * TextUtils.isEmpty.
	 */
	public static String get(Context cx, String name) {
		return PreferenceManager.getDefaultSharedPreferences(cx).getString(name, "");
	}

	public static String getString(Context cx, String name, String def) {
		return PreferenceManager.getDefaultSharedPreferences(cx).getString(name, def);
	}

	public static void set(Context cx, String name, String value) {
		PreferenceManager.getDefaultSharedPreferences(cx).edit().putString(name, value)
				.commit();
	}

	public static void set(Context cx, String name, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(cx).edit().putBoolean(name, value)
				.commit();
	}

	/**
	 * Stored as the object's JSON text; getJSONObject parses it back.
	 */
	public static void set(Context cx, String name, JSONObject value) {
		PreferenceManager.getDefaultSharedPreferences(cx).edit().putString(name,
				value.toString()).commit();
	}

	public static void set(Context cx, String name, int value) {
		PreferenceManager.getDefaultSharedPreferences(cx).edit().putInt(name, value)
				.commit();
	}

	public static int getInt(Context cx, String name, int def) {
		return PreferenceManager.getDefaultSharedPreferences(cx).getInt(name, def);
	}

	public static boolean getBoolean(Context cx, String name, boolean def) {
		return PreferenceManager.getDefaultSharedPreferences(cx).getBoolean(name, def);
	}

	/**
	 * Returns null when the key is absent (the "" default is not valid JSON, so JSONObject throws)
	 * or when the stored text does not parse.
	 */
	public static JSONObject getJSONObject(Context cx, String name) {
		JSONObject object = null;
		try {
			object = new JSONObject(PreferenceManager.getDefaultSharedPreferences(cx)
					.getString(name, ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static void updateConfig(final Context cx) {
		new ConfigRequest().execute(new HttpRequest.OnResponseListener() {

			@Override
			public void onGetResponse(HttpResponse resp) {
				ConfigResponse r = (ConfigResponse) resp;
				// Values are saved only when error is 0; a failed request leaves the earlier
				// values in place.
				if (r.error == 0) {
					set(cx, QQ, r.qq);
					set(cx, SHARE_APP_URL, r.shareAppUrl);
					set(cx, SHARE_GALLERY_URL, r.shareGalleryUrl);
					set(cx, COIN_EXCHANGE_URL, r.coinExchangeUrl);
					set(cx, REMOVE_WATERMARK_PRICE, r.removeWateramrkPrice);

					// A null banner keeps the previously stored one instead of overwriting it.
					if (r.banner != null) {
						set(cx, BANNER, r.banner);
					}
				}
			}
		});
	}
}
