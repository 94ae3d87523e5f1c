package com.fenvetec.lysa.teams;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared holder for the full team list, its followed subset and the two list adapters.
 */
public class MyTeamsListHolder {

	private List<Team> allTeamList;
	private List<Team> followedTeamList;
	private List<String> followedTeamNames;
	
	private MyTeamsStickyListAdapter followedTeamsListAdapter;
	private MyTeamsStickyListAdapter allTeamsListAdapter;
	
	private MyTeamsListHolder() { 	
		
	}
	
	public void registerListAdapter(MyTeamsStickyListAdapter adapter, boolean showAllTeams) {
		if (showAllTeams) {
			allTeamsListAdapter = adapter;
		} else {
			followedTeamsListAdapter = adapter;
		}
	}
	
	/**
	 * Notifies the adapter for the opposite flag from registerListAdapter. It throws
	 * NullPointerException if that adapter was never registered.
	 */
	public void notifyDataSetChanged(boolean showAllTeams) {
		if (showAllTeams) {
			followedTeamsListAdapter.notifyDataSetChanged();
		} else {
			allTeamsListAdapter.notifyDataSetChanged();
		}
	}
	
	/*
	 * 	Singleton pattern to ensure only 1 instance of class is created in a single application context
	 * 	Singleton: an object whose existence is limited to a single instance
	 */
	private static MyTeamsListHolder dh;
	public static MyTeamsListHolder getDataHandler() {
		if (dh == null) {
			dh = new MyTeamsListHolder();
		}
		return dh;
	}
	
	/**
	 * Needs allTeamList set first. The followed lists are replaced with new ones, so lists handed
	 * out earlier no longer update.
	 */
	public void buildFollowerList() {
		/* go through master list and find followed teams and add that team to the followed teams list */
		followedTeamList = new ArrayList<Team>();
		followedTeamNames = new ArrayList<String>();
		for (int i = 0; i < allTeamList.size(); i++) {
			if (allTeamList.get(i).isFollowing()) {
				followedTeamList.add(allTeamList.get(i));
				
				followedTeamNames.add(allTeamList.get(i).getName());
			}
		}
		
		/* reset followedTeamsList */
		if (followedTeamsListAdapter != null) {
			followedTeamsListAdapter.resetTeamList();
			followedTeamsListAdapter.notifyDataSetChanged();
		}
	}
	
	public void setTeamList(List<Team> teamList) {
		// Stored by reference, not copied.
		allTeamList = teamList;
		buildFollowerList();
	}
	
	public List<Team> getAllTeamList() {
		return allTeamList;
	}
	
	/**
	 * Never null; gives an empty list before the first build.
	 */
	public List<Team> getFollowedTeamList() {
		if (followedTeamList == null) {
			followedTeamList = new ArrayList<Team>();
			followedTeamNames = new ArrayList<String>();
		}
		return followedTeamList;
	}
	
	public List<String> getFollowedTeamNames() {
		if (followedTeamNames == null) {
			followedTeamList = new ArrayList<Team>();
			followedTeamNames = new ArrayList<String>();
		}
		return followedTeamNames;
	}
}
