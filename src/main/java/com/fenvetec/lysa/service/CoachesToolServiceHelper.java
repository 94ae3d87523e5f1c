/*
 * Talks to the registration and notification API by POSTing JSON bodies that carry a method name,
 * the hashed device ID and a fixed lid of 46. registerDevice saves the token it receives under
 * "authorization_token" in the default SharedPreferences. queueNotification and isDeviceAuthorized
 * read that token back, so they depend on an earlier successful registration: without one,
 * queueNotification sends an empty token and isDeviceAuthorized returns false without a request.
 * authorizeDevice makes no network call.
 */
package com.fenvetec.lysa.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvetec.lysa.coachestool.DeviceAuthorizationToken;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CoachesToolServiceHelper {
	
/**
 * Reads no preferences and makes no request.
 */
public static DeviceAuthorizationToken authorizeDevice(){
		
		// returns a fixed admin token
		
		DeviceAuthorizationToken t = new DeviceAuthorizationToken();
		t.setRole("Admin");
		t.setToken("token");
		return t;
		
	}

	/**
	 * The caller tells success from failure by the error field. On a 200 reply the token and role
	 * are set and the token is stored. Otherwise the error holds the status code, for example
	 * "401", or an exception message, and the token is left unset.
	 */
	public static DeviceAuthorizationToken registerDevice(String firstName, String lastName, String key, Context context) {
		String url = "https://api.clubapp.example/v1/registrations";
		UniqueDeviceIDHelper uuidHelper = UniqueDeviceIDHelper.getInstance(context);
		// Sent as "unid" so the server can tie the token to this device.
		String hashedAndroidID = uuidHelper.getHashedDeviceID();
		DeviceAuthorizationToken resultToken = new DeviceAuthorizationToken();
			try {
				// instantiates httpclient to make request
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// endpoint URL
				URL obj = new URL(url);
				HttpPost httppostreq = new HttpPost(obj.toURI());
				// builds the JSON request body
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("method", "registerDevice");
				jsonObject.put("unid", hashedAndroidID);
				jsonObject.put("lid", 46);
				jsonObject.put("firstName", firstName);
				jsonObject.put("lastName", lastName);
				jsonObject.put("key", key);
				// The names and key are encoded as UTF-8, which matches the declared content type.
				StringEntity se = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
	 
	            se.setContentType("application/json;charset=UTF-8");
	        	se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));
	            httppostreq.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httppostreq);
				// on 200 read token and role and store the token, otherwise keep the status code as error
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String responseText = EntityUtils
							.toString(httpResponse.getEntity());
					JSONObject response = new JSONObject(responseText);
					// A reply missing "result", "token" or "role" throws a JSONException. It lands
					// in the last catch, and the token is not saved.
					JSONObject result = response.getJSONObject("result");
					resultToken.setToken(result.getString("token"));
					resultToken.setRole(result.getString("role"));
					// Read back by queueNotification and isDeviceAuthorized
					PreferenceManager.getDefaultSharedPreferences(context).edit()
							.putString("authorization_token", resultToken.getToken()).commit();
				} else {
					resultToken.setError(String.valueOf(httpResponse.getStatusLine().getStatusCode()));
				}
			} catch (ClientProtocolException e) {
				resultToken.setError(e.getMessage());
			} catch (IOException e) {
				resultToken.setError(e.getMessage());
			} catch (Exception e) {
				resultToken.setError(e.getMessage());
			}
		return resultToken;
	}
	
	/**
	 * Returns "success" when the job is queued and the server's censored text when it is rejected.
	 * In every other case it returns "error": a non-200 status, any other jobStatus, or an
	 * exception.
	 */
	public static String queueNotification(int recipientID, String message, Context context){
		String url = "https://api.clubapp.example/v1/queueNotifications";
		UniqueDeviceIDHelper uuidHelper = UniqueDeviceIDHelper.getInstance(context);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to an empty string when the device never registered; the request is still sent.
		String token = sp.getString("authorization_token", ""); 
		String hashedAndroidID = uuidHelper.getHashedDeviceID();
		String errorOrMessage = "error";
			try {
				// instantiates httpclient to make request
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// endpoint URL
				URL obj = new URL(url);
				HttpPost httppostreq = new HttpPost(obj.toURI());
				// builds the JSON request body
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("method", "queueNotification");
				jsonObject.put("unid", hashedAndroidID);
				jsonObject.put("lid", 46);
				jsonObject.put("token", token);
				jsonObject.put("message", message);
				jsonObject.put("recipient", recipientID);
				StringEntity se = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
	 
	            se.setContentType("application/json;charset=UTF-8");
	        	se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));
	            httppostreq.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httppostreq);
				// on 200 read the job status
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String responseText = EntityUtils
							.toString(httpResponse.getEntity());
					JSONObject response = new JSONObject(responseText);
					JSONObject result = response.getJSONObject("result");
					String jobStatus = result.getString("jobStatus");
					// The comparison is case-sensitive, so "queued" would leave the result as
					// "error".
					if(jobStatus.equals("Queued")){
						errorOrMessage = "success";
					}else if(jobStatus.equals("Rejected")){
						errorOrMessage = result.getString("censoredMessage");
					}
				} 
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
			finally {
				// A return inside finally discards any pending exception, so this method always
				// returns a string.
				return errorOrMessage;
			}
	}

	/**
	 * Returns true only when a token is stored and a 200 reply gives a status of "valid", in any
	 * letter case. Network and parse errors and any other status all give false.
	 */
	public static boolean isDeviceAuthorized(Context context) {
		boolean authorized = false;
		UniqueDeviceIDHelper uuidHelper = UniqueDeviceIDHelper.getInstance(context);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String token = sp.getString("authorization_token", ""); 
		String hashedAndroidID = uuidHelper.getHashedDeviceID();
		// With no stored token the server is never asked.
		if(!(token == null) && !(token.isEmpty())){
			String url = "https://api.clubapp.example/v1/registrations";
			
				try {
					// instantiates httpclient to make request
					DefaultHttpClient httpclient = new DefaultHttpClient();
					// endpoint URL
					URL obj = new URL(url);
					HttpPost httppostreq = new HttpPost(obj.toURI());
					// builds the JSON request body
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("method", "getTokenStatus");
					jsonObject.put("unid", hashedAndroidID);
					jsonObject.put("lid", 46);
					jsonObject.put("token", token);
					StringEntity se = new StringEntity(jsonObject.toString());
		 
		            se.setContentType("application/json;charset=UTF-8");
		        	se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));
		            httppostreq.setEntity(se);
					HttpResponse httpResponse = httpclient.execute(httppostreq);
					// on 200 read the token status
					httpResponse.getStatusLine().getStatusCode();
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String responseText = EntityUtils
								.toString(httpResponse.getEntity());
						JSONObject response = new JSONObject(responseText);
						JSONObject result = response.getJSONObject("result");
						String status = result.getString("status");
						// An unrecognised status leaves authorized false, the same as revoked,
						// invalid or expired.
						if(status.equalsIgnoreCase("valid")){
							authorized = true;
						}else if(status.equalsIgnoreCase("revoked")){
							authorized = false;
						}else if(status.equalsIgnoreCase("invalid")){
							authorized = false;
						}else if(status.equalsIgnoreCase("expired")){
							authorized = false;
						}
					}
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				} catch (Exception e) {
				}
		}else{
			authorized = false;
		}
		return authorized;
		
	}
}
