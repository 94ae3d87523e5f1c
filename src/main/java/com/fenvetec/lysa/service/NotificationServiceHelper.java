/*
 * Handles the notification exchange with the server. getNotifications downloads this device's
 * notifications and maps each entry's status to a read flag. notififyServerOfReadEvent reports one
 * notification as read. registerWithBackend posts the push registration ID as a form.
 * associateSelfWithTeamNotifications posts the IDs of the teams the user follows, taken from
 * MyTeamsListHolder. Every method catches its own exceptions, so none of them throws.
 * getNotifications signals failure only by returning an empty list.
 */
package com.fenvetec.lysa.service;

import android.content.Context;

import com.fenvetec.lysa.notification.Notification;
import com.fenvetec.lysa.teams.MyTeamsListHolder;
import com.fenvetec.lysa.teams.Team;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationServiceHelper {

	public static List<Notification> getNotifications(Context context) {
		UniqueDeviceIDHelper unidHelper = UniqueDeviceIDHelper.getInstance(context);
		String hashedAndroidID = unidHelper.getHashedDeviceID();
		List<Notification> updatedNotificationList = new ArrayList<Notification>();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://clubapp.example/services/notification.php?");
		// The hashed device ID is sent in the parameter named subscriber_email.
		urlBuilder.append("league_Id=").append(46).append("&subscriber_email=").append(hashedAndroidID);
		String url = urlBuilder.toString();
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(url);
			HttpResponse response = httpClient.execute(getRequest);
			HttpEntity httpEntity = response.getEntity();
			String responseText = EntityUtils.toString(httpEntity);
			JSONObject json = new JSONObject(responseText);
			// The reply must be an object holding an "AT" array, or the empty list is returned.
			JSONArray children = json.getJSONArray("AT");
			updatedNotificationList = processJSONArray(children);
		} catch (Exception e) {
		}
		return updatedNotificationList;
	}

	/**
	 * Stops at the first entry that fails to parse and keeps the notifications built before it.
	 */
	private static List<Notification> processJSONArray(JSONArray resultArr) {
		List<Notification> notificationList = new ArrayList<Notification>();
		try {
			for (int i = 0; i < resultArr.length(); i++) {
				JSONObject childJSONObject = resultArr.getJSONObject(i);

				String teams = childJSONObject.getString("teams");
				String msg = childJSONObject.getString("message");
				String date = childJSONObject.getString("date");
				String time = childJSONObject.getString("time");
				int notificationId = childJSONObject.getInt("notificationId");
				int status = childJSONObject.getInt("status");
				int readFlag = 0;

				// Status 0 gives a read flag of 1. Any other status, for example 1 or 2, leaves
				// the flag at 0.
				if (status == 0) {
					readFlag = 1;
				}

				// Argument order is teams, message, id, read flag, date, time.
				Notification n = new Notification(teams, msg, notificationId,
						readFlag, date, time);
				notificationList.add(n);
			}

		} catch (Exception e) {
			System.out.println("Uhoh");
		}
		return notificationList;

	}

	public static void notififyServerOfReadEvent(Notification n,
			Context mContext) {
		UniqueDeviceIDHelper unidHelper = UniqueDeviceIDHelper
				.getInstance(mContext);
		String hashedAndroidID = unidHelper.getHashedDeviceID();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://clubapp.example/services/readNotification.php?");
		// The notification ID and the hashed device ID go out as query parameters.
		urlBuilder.append("notificationId=").append(n.getNotificationId())
				.append("&uniqueId=").append(hashedAndroidID);
		String url = urlBuilder.toString();
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(url);
			HttpResponse response = httpClient.execute(getRequest);
			HttpEntity httpEntity = response.getEntity();
			String responseText = EntityUtils.toString(httpEntity);
			JSONObject jo = new JSONObject(responseText);
			// Neither branch acts on the result, and the method returns nothing.
			if (jo.getString("result").equals("success")) {

			} else {

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the hashed device ID as uniqueId and regid as deviceId in a UTF-8 form body; the reply
	 * status has no effect.
	 */
	public static void registerWithBackend(Context context, String regid) {
		UniqueDeviceIDHelper unidHelper = UniqueDeviceIDHelper.getInstance(context);
		String hashedAndroidID = unidHelper.getHashedDeviceID();
		
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					 "http://clubapp.example/services/register.php");
			httpPost.setHeader(HTTP.CONTENT_TYPE,
					"application/x-www-form-urlencoded; charset=UTF-8");
			httpPost.setEntity(new UrlEncodedFormEntity(getParams(
					hashedAndroidID, regid), HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Builds the three form fields: uniqueId, deviceId and the fixed deviceType "android".
	 */
	private static List<BasicNameValuePair> getParams(String uniqueId, String deviceId) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uniqueId", uniqueId));
		params.add(new BasicNameValuePair("deviceId", deviceId));
		params.add(new BasicNameValuePair("deviceType", "android"));
		return params;
		
	}

	/**
	 * Sends the full current set of followed team IDs each time, not just the changes.
	 */
	public static void associateSelfWithTeamNotifications(Context mContext) {
		UniqueDeviceIDHelper unidHelper = UniqueDeviceIDHelper.getInstance(mContext);
		String hashedAndroidID = unidHelper.getHashedDeviceID();
		String url = "http://api.clubapp.example/v1/notifications";
			try {
				// instantiates httpclient to make request
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// endpoint URL
				URL obj = new URL(url);
				HttpPost httppostreq = new HttpPost(obj.toURI());
				// builds the JSON request body
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("method", "associate");
				jsonObject.put("unid", hashedAndroidID);
				jsonObject.put("lid", 46);
				// If no team is followed, an empty JSON array is sent.
				jsonObject.put("teams", getFollowedTeamIDs());
				StringEntity se = new StringEntity(jsonObject.toString());
	 
	            se.setContentType("application/json;charset=UTF-8");
	        	se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));
	            httppostreq.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httppostreq);
				// unless not modified, consume the response body
				if (httpResponse.getStatusLine().getStatusCode() != 304) {
					EntityUtils
							.toString(httpResponse.getEntity());
				} 
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
	}
	
	/**
	 * Collects team IDs in the order the data handler lists the followed teams.
	 */
	private static JSONArray getFollowedTeamIDs(){
		List<Team> followedTeams = MyTeamsListHolder.getDataHandler().getFollowedTeamList();
		JSONArray followedTeamIDs = new JSONArray();
		for(int i = 0; i < followedTeams.size(); i++){
			followedTeamIDs.put(followedTeams.get(i).getTeamid());
		}
		return followedTeamIDs;
	}

}
