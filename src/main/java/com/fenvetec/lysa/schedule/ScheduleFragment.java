/*
 * Shows the event list held by EventListHolder, which MainActivity.refreshSchedule fills, in a
 * StickyListHeadersListView through ScheduleStickyListAdapter, then adds the schedule banner.
 */
package com.fenvetec.lysa.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetec.lysa.Banner.BannerListHolder;
import com.fenvetec.lysa.R;
import com.fenvetec.lysa.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The Schedule screen: the followed teams' events, by month.
 */
public class ScheduleFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_schedule, container, false);
		List<ScheduleEvent> events = EventListHolder.getDataHandler().getEventsList();
		StickyListHeadersListView list = (StickyListHeadersListView) root.findViewById(R.id.schedule_list);
		list.setAdapter(new ScheduleStickyListAdapter(getActivity(),
				events == null ? new ArrayList<ScheduleEvent>() : events));
		MainActivity.showBanner(root, BannerListHolder.BANNER_SCHEDULE);
		return root;
	}
}
