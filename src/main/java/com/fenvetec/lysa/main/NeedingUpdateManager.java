package com.fenvetec.lysa.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the eTag that the server gave with the last team list, so that the next request can
 * send it back and get a 304 when nothing changed.
 */
public class NeedingUpdateManager {
	private static final String TEAMS_ETAG = "teams_etag";

	private final SharedPreferences sp;

	private NeedingUpdateManager(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static NeedingUpdateManager getInstance(Context context) {
		return new NeedingUpdateManager(context);
	}

	/**
	 * An empty string before the first team list is stored.
	 */
	public String getTeamEtag() {
		return sp.getString(TEAMS_ETAG, "");
	}

	public void setTeamsEtag(String eTag) {
		sp.edit().putString(TEAMS_ETAG, eTag).commit();
	}
}
