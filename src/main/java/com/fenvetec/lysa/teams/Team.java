/*
 * Holds one team's name, numeric ID and whether the user follows it. Following starts as false,
 * and the two-argument constructor sets the name and ID through the setters.
 */
package com.fenvetec.lysa.teams;

public class Team {
	private String mName;
	private Boolean mFollowing = false;
	private int mTeamid;
	
	public Team() {
		
	}
	
	public Team(String name, int teamid) {
		setName(name);
		setTeamid(teamid);
	}
	
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	public Boolean isFollowing() {
		return mFollowing;
	}
	public void setFollowing(Boolean following) {
		this.mFollowing = following;
	}

	public int getTeamid() {
		return mTeamid;
	}

	public void setTeamid(int mTeamid) {
		this.mTeamid = mTeamid;
	}
}
