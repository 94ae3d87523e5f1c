/*
 * Posts a JSON request to a fixed schedules endpoint and turns the reply into ScheduleEvent
 * objects for the teams the user follows. getScheduleInfo builds the request from the hashed
 * device ID and the team holder's followed list. It then passes the reply's result.events object
 * to processJSONResultArray. Failures never propagate: they are printed, and an empty list is
 * returned instead.
 */
package com.fenvetec.lysa.service;

import android.content.Context;

import com.fenvetec.lysa.schedule.ScheduleEvent;
import com.fenvetec.lysa.teams.MyTeamsListHolder;
import com.fenvetec.lysa.teams.Team;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleServiceHelper {
	
	/**
	 * The network call blocks until the reply arrives. Any exception, from building the URL to
	 * reading result.events, leaves the list empty rather than throwing.
	 */
	public static List<ScheduleEvent> getScheduleInfo(Context activity) {
		
		UniqueDeviceIDHelper unidHelper = UniqueDeviceIDHelper.getInstance(activity);
		String hashedAndroidID = unidHelper.getHashedDeviceID();
		List<ScheduleEvent> updatedScheduleEvent = new ArrayList<ScheduleEvent>();
		
		try {		
			String url = "https://api.sports-app.example/v1/schedules";
	    	HttpClient httpclient = new DefaultHttpClient();
	        URL obj = new URL(url);
	    	HttpPost httppostreq = new HttpPost(obj.toURI());

	    	JSONObject jsonObject = new JSONObject();
	    	jsonObject.put("method","list");
	    	// If no hashed ID exists, getHashedDeviceID returns null, and org.json's put then
	    	// drops the unid key instead of sending null.
	    	jsonObject.put("unid", hashedAndroidID);
	    	// The same 46 is also mixed into the hashed device ID.
	    	jsonObject.put("lid", 46);
	    	jsonObject.put("teams", getFollowedTeamIDs());
	    	String json = jsonObject.toString();
	    	
	    	StringEntity se = new StringEntity(json);
	    	se.setContentType("application/json;charset=UTF-8");
	    	se.setContentEncoding(new BasicHeader("Content-Type","application/json;charset=UTF-8"));
	    	
	    	httppostreq.setEntity(se);
	    	HttpResponse httpresponse = httpclient.execute(httppostreq);
	    	String responseText = EntityUtils.toString(httpresponse.getEntity());
	    	
	    	JSONObject jObject = new JSONObject(responseText);
	    	// Expects a reply shaped like {"result":{"events":{...}}}; a missing level throws and
	    	// is caught below.
	    	jObject = jObject.getJSONObject("result");
	    	jObject = jObject.getJSONObject("events");   	
	    	updatedScheduleEvent = processJSONResultArray(jObject);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return updatedScheduleEvent;
	}
	
	/**
	 * If the followed list was never built, the holder returns an empty list, so this sends [].
	 * Followed teams with IDs 3 and 7 give [3,7].
	 */
	private static JSONArray getFollowedTeamIDs() {
		MyTeamsListHolder myTeamsDataHandler = MyTeamsListHolder.getDataHandler();
		List<Team> followedTeams = myTeamsDataHandler.getFollowedTeamList();
		
		JSONArray followedTeamIDs = new JSONArray();
		for(int i = 0; i < followedTeams.size(); i++) {
			followedTeamIDs.put(followedTeams.get(i).getTeamid());
		}
		
		return followedTeamIDs;
	}
	
	private static List<ScheduleEvent> processJSONResultArray(JSONObject events) {
		List<ScheduleEvent> serverSchedules = new ArrayList<ScheduleEvent>();
		Iterator<String> iter = events.keys();
		while(iter.hasNext()) {
			try {
				String key = iter.next();
		        // Each entry is handled on its own: a non-object value or a missing field throws,
		        // and the catch skips only that entry. So {"a":{complete},"b":{no notes}} yields
		        // one event.
		        JSONObject childJSONObject = (JSONObject) events.get(key);
		        int id = childJSONObject.getInt("id");
		        String dateTime = childJSONObject.getString("dateTime");
		        String location = childJSONObject.getString("location");
		        String homeTeam = childJSONObject.getString("home");
		        String awayTeam = childJSONObject.getString("away");
		        String notes = childJSONObject.getString("notes");
		        ScheduleEvent se = new ScheduleEvent(id, dateTime, homeTeam, awayTeam, location, notes);      
		        serverSchedules.add(se);
	        } catch (Exception e) {
	        	System.out.println("UH OH BIG EXCEPTION RIGHT DER");
	        }
	        
		}
		return serverSchedules;
	}
}
