/*
 * Stores each league contact field as a string in a private SharedPreferences file, one preference
 * key per field, through the shared get and set pair. Each getInstance call makes a new object
 * that holds only the preferences handle, so any two instances read and write the same values.
 * Getters fall back to an empty default for a field never set, so callers such as
 * LeagueInfoFragment can join the values without null checks.
 */
package com.fenvetec.lysa.leagueInfo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The league's contact details, kept in the app's preferences so that a later offline start can
 * still show what the last online start fetched.
 */
public class LeagueInfo {
	/**
	 * Name of the preferences file; values stored under an earlier name would no longer be found
	 * if it changed.
	 */
	private static final String PREFERENCES = "league_info";

	private final SharedPreferences prefs;

	private LeagueInfo(Context context) {
		prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Every instance reads and writes the same preferences, so none is kept.
	 */
	public static LeagueInfo getInstance(Context context) {
		return new LeagueInfo(context);
	}

	private void set(String key, String value) {
		// commit writes to disk before returning, so the caller's thread blocks until the value is
		// stored.
		prefs.edit().putString(key, value).commit();
	}

	private String get(String key) {
		// A missing key yields the empty default rather than null.
		return prefs.getString(key, "");
	}

	/**
	 * Each literal here is the preference key for its field; renaming one leaves the value stored
	 * under the old key unread.
	 */
	public String getLeagueName() { return get("leagueName"); }
	public void setLeagueName(String leagueName) { set("leagueName", leagueName); }

	public String getAdmin() { return get("admin"); }
	public void setAdmin(String admin) { set("admin", admin); }

	public String getTitle() { return get("title"); }
	public void setTitle(String title) { set("title", title); }

	public String getPhone() { return get("phone"); }
	public void setPhone(String phone) { set("phone", phone); }

	public String getMobile() { return get("mobile"); }
	public void setMobile(String mobile) { set("mobile", mobile); }

	public String getEmail() { return get("email"); }
	public void setEmail(String email) { set("email", email); }

	public String getAddress() { return get("address"); }
	public void setAddress(String address) { set("address", address); }

	public String getCity() { return get("city"); }
	public void setCity(String city) { set("city", city); }

	public String getState() { return get("state"); }
	public void setState(String state) { set("state", state); }

	public String getZip() { return get("zip"); }
	public void setZip(String zip) { set("zip", zip); }

	public String getFacebook() { return get("facebook"); }
	public void setFacebook(String facebook) { set("facebook", facebook); }

	public String getWebsite() { return get("website"); }
	public void setWebsite(String website) { set("website", website); }

	public String getTwitter() { return get("twitter"); }
	public void setTwitter(String twitter) { set("twitter", twitter); }

	/**
	 * Coordinates are kept as strings and never parsed here.
	 */
	public String getLongitude() { return get("longitude"); }
	public void setLongitude(String longitude) { set("longitude", longitude); }

	public String getLatitude() { return get("latitude"); }
	public void setLatitude(String latitude) { set("latitude", latitude); }
}
