package com.fenvetec.lysa.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds the hashed device ID for the process, read from or saved to default SharedPreferences.
 */
public class UniqueDeviceIDHelper {
	
	private String hashedAndroidID;	
	
	private static UniqueDeviceIDHelper udidHelper;
	private static Context mContext;
	public static final String HASHED_ANDROID_ID = "hashed_android_id";

	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static UniqueDeviceIDHelper getInstance(Context context) {
		if (udidHelper == null) {
			udidHelper = new UniqueDeviceIDHelper(context);
		}
		return udidHelper;
	}
	
	/*
	 * 	Private constructor for singleton pattern.
	 * 	Will compute the hashed android id.  This needs to use SharedPreferences which requires a Context.
	 */
	private UniqueDeviceIDHelper(Context context) {
		mContext = context;
		this.hashedAndroidID = getAndroidIDFromSharedPreferences();
	}
	
	public String getHashedDeviceID() {
		// An empty string is reported as null, so callers check one "no ID" value.
		if (hashedAndroidID == null || hashedAndroidID.isEmpty()) {
			return null;
		}
		
		return hashedAndroidID;
	}
	
	/*
	 * 	UniqueDeviceID will first look into SharedPreferences and extract a previously stored hashedAndroidID.
	 *  If not found it will retrieve the device's AndroidID, hash it with the PackageID and LeagueID and store
	 *  this composite hashed ID in SharedPreferences for later lookup.  
	 */
	private String getAndroidIDFromSharedPreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The "" default makes a missing key and an empty stored value mean the same thing.
		String hashedAndroidID = sp.getString(HASHED_ANDROID_ID, "");

		if (hashedAndroidID == null || hashedAndroidID.isEmpty()) {
			hashedAndroidID = hashAndroidIDPackageIDLeagueID();
			// A failed hash is not stored, so a later process start tries again.
			if (hashedAndroidID == null || hashedAndroidID.isEmpty()) {
				System.out.println("BAD HASH OF ID");
			} else {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(HASHED_ANDROID_ID, hashedAndroidID);
				editor.commit();
			}
		}
		return hashedAndroidID;
	}
	
    /*
     * 	Will create a SHA-256 hash using the AndroidID, PackageID, and LeagueID 
     * 	This hash will be used as the uniqueDeviceID. 
     * 	AndroidID:	the device's Settings.Secure android id
     * 	PackageID:	the app's package name
     * 	LeagueID:	the league id (46)
     * 	
     * 	Will return the hashed results as a string where each byte is represented in base 16. 
     */
	private String hashAndroidIDPackageIDLeagueID() {
		String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String packageName = mContext.getPackageName(); 
		String leagueID = String.valueOf(46);
		// Any change to these parts or their order only affects devices without a stored ID, since
		// a stored value always wins.
		String compositeID = android_id + packageName + leagueID;
		String hashedID = "";
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(compositeID.getBytes());
		 
			byte byteData[] = md.digest();
		 
			//convert the byte array to Base 16 string format
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits; dropping the first gives two with a
				// leading zero, e.g. 0x0a -> "10a" -> "0a". 32 bytes give 64 characters.
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
	    	}
		
	    	hashedID = sb.toString();
		}
        catch(NoSuchAlgorithmException e) {
		} 
        catch (Throwable e) {
		}
		
		// Any failure leaves "", which the caller treats as no hash.
		return hashedID;
	}
}
