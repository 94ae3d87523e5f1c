/*
 * Builds two team lists from MyTeamsListHolder, followed teams and all teams, each with its own
 * MyTeamsStickyListAdapter registered with the holder. A tap flips the team's following flag,
 * stores it through TeamsDataHandler, has the holder rebuild its followed list and refresh both
 * adapters. Then, in the background, it re-associates the device with team notifications when
 * online and reloads the schedule for the new set of followed teams.
 */
package com.fenvetec.lysa.teams;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetec.lysa.Banner.BannerListHolder;
import com.fenvetec.lysa.R;
import com.fenvetec.lysa.database.TeamsDataHandler;
import com.fenvetec.lysa.main.MainActivity;
import com.fenvetec.lysa.service.InternetDetector;
import com.fenvetec.lysa.service.NotificationServiceHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The My Teams screen: the followed teams above all teams; a tap on either list flips a team's
 * follow flag.
 */
public class MyTeamsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_my_teams, container, false);
		// The flag false selects the followed list and true the list of all teams.
		showTeams((StickyListHeadersListView) root.findViewById(R.id.followed_teams), false);
		showTeams((StickyListHeadersListView) root.findViewById(R.id.all_teams), true);
		MainActivity.showBanner(root, BannerListHolder.BANNER_MY_TEAMS);
		return root;
	}

	private void showTeams(StickyListHeadersListView list, final boolean showAllTeams) {
		final MyTeamsStickyListAdapter adapter = new MyTeamsStickyListAdapter(getActivity(), showAllTeams);
		// Registering lets the holder notify this adapter when a tap in the other list changes the
		// data.
		MyTeamsListHolder.getDataHandler().registerListAdapter(adapter, showAllTeams);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> toggleFollow(adapter, showAllTeams, position));
	}

	private void toggleFollow(MyTeamsStickyListAdapter adapter, boolean showAllTeams, int position) {
		Team team = adapter.getItem(position);
		team.setFollowing(!team.isFollowing());
		TeamsDataHandler teamsData = new TeamsDataHandler(getActivity());
		teamsData.open();
		// The flipped flag is stored before the holder rebuilds its lists, so the database matches
		// what the lists show.
		teamsData.updateTeam(team);
		teamsData.close();

		MyTeamsListHolder holder = MyTeamsListHolder.getDataHandler();
		// The followed list is rebuilt before any adapter is notified, so adapters that reset pick
		// up the new list.
		holder.buildFollowerList();
		// The holder notifies the other list; this one is notified here.
		holder.notifyDataSetChanged(showAllTeams);
		adapter.notifyDataSetChanged();

		final Context ctx = getActivity().getApplicationContext();
		// Connectivity is checked on the main thread at tap time; offline, only the stored
		// schedule is reloaded.
		final boolean online = InternetDetector.getInstance(getActivity()).isOnline();
		MainActivity.inBackground(() -> {
			if (online) {
				NotificationServiceHelper.associateSelfWithTeamNotifications(ctx);
			}
			// Runs online or offline so EventListHolder holds the stored events for the changed
			// set of followed teams.
			MainActivity.refreshSchedule(ctx, online);
			return null;
		}, null);
	}
}
