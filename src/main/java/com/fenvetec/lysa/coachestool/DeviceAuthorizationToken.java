/*
 * Holds a device authorization token, a role and an error string, each set and read through plain
 * accessors.
 */
package com.fenvetec.lysa.coachestool;

public class DeviceAuthorizationToken {
	private String mToken;
	private String mRole;
	private String mError;
	
	
	public String getToken()
	{
		return mToken;
	}
	
	public void setToken(String token)
	{
		mToken = token;
	}
	
	
	public String getRole()
	{
		return mRole;
	}
	
	/**
	 * Normalizes the case of two roles, so "coach" becomes "Coach" and "ADMIN" becomes "Admin";
	 * any other role is stored as given. A null role throws.
	 */
	public void setRole(String role)
	{
		if ( role.equalsIgnoreCase("Coach") ){
			mRole = "Coach";
		}
		else if (role.equalsIgnoreCase("Admin") ){
			mRole = "Admin";
		}
		else {
			mRole = role;
		}
	}
	
	
	public String getError()
	{
		return mError;
	}
	
	public void setError(String error)
	{
		mError = error;
	}
}
