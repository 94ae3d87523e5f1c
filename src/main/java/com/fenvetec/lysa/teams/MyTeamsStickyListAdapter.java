/*
 * Adapts one of MyTeamsListHolder's two team lists to a StickyListHeadersListView; the flag passed
 * in fixes which list resetTeamList reads, at construction and whenever the holder's list is
 * replaced. Rows show the team name, colored and labeled by its following flag. Every row shares
 * header id 0, so the list shows a single header naming it as all or followed teams.
 */
package com.fenvetec.lysa.teams;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetec.lysa.R;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Shows either every team or the followed ones, as MyTeamsListHolder holds them, under one header
 * that names the list.
 */
public class MyTeamsStickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final boolean showAllTeams;
    /**
     * Not final because resetTeamList swaps in the holder's current list; it is null when the
     * holder has none.
     */
    private List<Team> teamList;

    public MyTeamsStickyListAdapter(Context context, boolean showAllTeams) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.showAllTeams = showAllTeams;
        resetTeamList();
    }

    /**
     * Picks up the holder's current list, which buildFollowerList replaces with a new one.
     */
    public void resetTeamList() {
        MyTeamsListHolder holder = MyTeamsListHolder.getDataHandler();
        // With showAllTeams true this reads getAllTeamList, otherwise getFollowedTeamList.
        teamList = showAllTeams ? holder.getAllTeamList() : holder.getFollowedTeamList();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are asked for no positions in
        // that case.
        return teamList == null ? 0 : teamList.size();
    }

    @Override
    public Team getItem(int position) {
        return teamList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so a team's id changes when the list is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list supplies one, so only new rows are inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_team, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.team_name);
        TextView following = (TextView) convertView.findViewById(R.id.team_following);
        Team team = teamList.get(position);
        name.setText(team.getName());
        // Both fields are set in both branches so a recycled row shows the current team's state.
        if (team.isFollowing()) {
            following.setText(R.string.following);
            name.setTextColor(mContext.getResources().getColor(R.color.following));
        } else {
            following.setText(R.string.not_following);
            name.setTextColor(mContext.getResources().getColor(R.color.unread));
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The header reuses the schedule's header layout and only changes its text.
            convertView = mInflater.inflate(R.layout.list_header_schedule, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.header_text))
                .setText(showAllTeams ? R.string.all_teams : R.string.followed_teams);
        return convertView;
    }

    /**
     * One header for the whole list.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }
}
