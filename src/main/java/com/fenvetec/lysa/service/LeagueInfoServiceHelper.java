/*
 * Fetches the league's contact details with an HTTP GET and copies the first element of the
 * reply's "AT" array into the LeagueInfo instance through its setters. Nothing is returned, and
 * failures are swallowed, so fields that are not reached keep their earlier values. The static
 * info field is set only while initLeagueInfo runs, and processJSONArray relies on it.
 */
package com.fenvetec.lysa.service;

import android.content.Context;

import com.fenvetec.lysa.leagueInfo.LeagueInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeagueInfoServiceHelper {

	private static LeagueInfo info;

	public static void initLeagueInfo(Context context) {
		info = LeagueInfo.getInstance(context);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://clubapp.example/login/services/contact.php?");
		urlBuilder.append("league_Id=").append(46);
		String url = urlBuilder.toString();
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(url);
			HttpResponse response = httpClient.execute(getRequest);
			HttpEntity httpEntity = response.getEntity();
			String responseText = EntityUtils.toString(httpEntity);
			JSONObject leagueInfoList = new JSONObject(responseText);
			// A reply without an "AT" array throws here, so no field is updated.
			processJSONArray(leagueInfoList.getJSONArray("AT"));
		} catch (Exception e) {
		} finally {
			// Cleared even after an error.
			info = null;
		}
	}

	private static void processJSONArray(JSONArray resultArr) {
		if (resultArr.length() != 0) {
			try {
				// Only the first entry is used; any further entries are ignored.
				JSONObject jsonObject = resultArr.getJSONObject(0);
				// getString throws on a missing key after the earlier setters have already run.
				// For example, if "email" is missing, leagueName through mobile are updated but
				// email and the fields after it keep their old values.
				info.setLeagueName(jsonObject.getString("leagueName"));
				info.setAdmin(jsonObject.getString("admin"));
				info.setTitle(jsonObject.getString("title"));
				info.setPhone(jsonObject.getString("phone"));
				info.setMobile(jsonObject.getString("mobile"));
				info.setEmail(jsonObject.getString("email"));
				info.setAddress(jsonObject.getString("address"));
				info.setCity(jsonObject.getString("city"));
				info.setState(jsonObject.getString("state"));
				info.setZip(jsonObject.getString("zip"));
				info.setFacebook(jsonObject.getString("facebook"));
				info.setWebsite(jsonObject.getString("website"));
				info.setTwitter(jsonObject.getString("twitter"));
				// The "lng" and "lat" keys feed longitude and latitude.
				info.setLongitude(jsonObject.getString("lng"));
				info.setLatitude(jsonObject.getString("lat"));
			} catch (Exception e) {

			}
		}
	}
}
