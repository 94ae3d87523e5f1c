/*
 * Requests the league's team list by POSTing a JSON "list" call that carries the eTag stored by
 * NeedingUpdateManager. On any status other than 304 it parses the "result" array into Team
 * objects and then saves the reply's new eTag. An unchanged list (304) and a failure both return
 * an empty list, so callers cannot tell them apart from the return value.
 */
package com.fenvetec.lysa.service;

import android.content.Context;

import com.fenvetec.lysa.main.NeedingUpdateManager;
import com.fenvetec.lysa.teams.Team;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyTeamsServiceHelper{
	
	public static List<Team> getTeamsInfo(Context context) {
		List<Team> updatedTeamList = new ArrayList<Team>();
		String url = "http://api.clubapp.example/v1/teams";
		NeedingUpdateManager um = NeedingUpdateManager.getInstance(context);
		UniqueDeviceIDHelper unidHelper = UniqueDeviceIDHelper.getInstance(context);
		String hashedAndroidID = unidHelper.getHashedDeviceID();
			try {
				// instantiates httpclient to make request
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// endpoint URL
				URL obj = new URL(url);
				HttpPost httppostreq = new HttpPost(obj.toURI());
				// builds the JSON request body
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("method", "list");
				jsonObject.put("unid", hashedAndroidID);
				jsonObject.put("lid", 46);
				// Sending the stored eTag lets the server answer 304 when nothing has changed.
				jsonObject.put("eTag", um.getTeamEtag());
				StringEntity se = new StringEntity(jsonObject.toString());
	 
	            se.setContentType("application/json;charset=UTF-8");
	        	se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));
	            httppostreq.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httppostreq);
				// unless not modified, parse the teams and then store the new eTag
				if (httpResponse.getStatusLine().getStatusCode() != 304) {
					String responseText = EntityUtils
							.toString(httpResponse.getEntity());
					JSONObject jsonReturn = new JSONObject(responseText);
					JSONArray jArr = jsonReturn.getJSONArray("result");
					updatedTeamList = processJSONArray(jArr);
					// This runs after the list is built. If "eTag" is missing, the parsed list is
					// still returned but the stored eTag stays unchanged.
					um.setTeamsEtag(jsonReturn.getString("eTag"));
				} 
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
		return updatedTeamList;
	}
	
	/**
	 * Stops at the first entry that fails to parse and keeps the teams built before it. For
	 * example, if the third entry has no "id", two teams are returned.
	 */
	private static List<Team> processJSONArray(JSONArray resultArr) {
		List<Team> updatedTeamList = new ArrayList<Team>();
		try {
			for (int i = 0; i < resultArr.length(); i++) {
				JSONObject childJSONObject = resultArr.getJSONObject(i);

				String name = childJSONObject.getString("name");
				int id = childJSONObject.getInt("id");
				
				Team t = new Team(name, id);
				updatedTeamList.add(t);				
			}

		} catch (Exception e) {
			System.out.println("Problem Processing MyTeams JSONArray");
		}
		return updatedTeamList;
	}
}
