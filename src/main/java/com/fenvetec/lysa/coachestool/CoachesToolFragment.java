/*
 * Builds the coach's send screen: team names from MyTeamsListHolder fill a spinner, and the send
 * button sends the typed message to the selected team's id through
 * CoachesToolServiceHelper.queueNotification off the main thread. The text that call returns is
 * then written into the result view on the main thread. Spinner positions line up with the teams
 * list because names are added in the same order, so a selected position indexes teams directly.
 */
package com.fenvetec.lysa.coachestool;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvetec.lysa.R;
import com.fenvetec.lysa.main.MainActivity;
import com.fenvetec.lysa.service.CoachesToolServiceHelper;
import com.fenvetec.lysa.teams.MyTeamsListHolder;
import com.fenvetec.lysa.teams.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * The Coaches Tool: sends a message to the chosen team and shows the outcome, "success", the
 * censored message that the server returned, or the error.
 */
public class CoachesToolFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_coaches_tool, container, false);
		List<Team> allTeams = MyTeamsListHolder.getDataHandler().getAllTeamList();
		// A null list from the holder, such as before the start-up load has handed teams over,
		// becomes an empty list, so the spinner is empty and nothing fails.
		final List<Team> teams = allTeams == null ? new ArrayList<Team>() : allTeams;
		List<String> names = new ArrayList<String>();
		for (Team team : teams) {
			names.add(team.getName());
		}
		final Spinner spinner = (Spinner) root.findViewById(R.id.team_spinner);
		spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names));

		root.findViewById(R.id.send).setOnClickListener(v -> {
			int position = spinner.getSelectedItemPosition();
			// With no teams the spinner has no selection and reports -1, so nothing is sent.
			if (position < 0) {
				return;
			}
			final int recipient = teams.get(position).getTeamid();
			// The recipient and message are read on the main thread, before the background work
			// starts.
			final String message = ((TextView) root.findViewById(R.id.message_text)).getText().toString();
			final Context ctx = getActivity().getApplicationContext();
			final TextView result = (TextView) root.findViewById(R.id.send_result);
			MainActivity.inBackground(() -> CoachesToolServiceHelper.queueNotification(recipient, message, ctx),
					outcome -> result.setText(outcome));
		});
		return root;
	}
}
