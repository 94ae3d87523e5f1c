package com.fenvetec.lysa.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvetec.lysa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Expects events sorted by date, so that each month forms one unbroken run of rows.
 */
public class ScheduleStickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private final Context mContext;
    private LayoutInflater mInflater;
    private HashMap<String, Integer> headerIds;
    private int[] mSectionIndices = new int[0];
    private List<ScheduleEvent> eventList;
    private String[] mSectionLetters = new String[0];

    public ScheduleStickyListAdapter(Context context, List<ScheduleEvent> scheduleEvents) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        headerIds = new HashMap<String, Integer>();
        eventList = scheduleEvents;
        // Sections are built only for a non-empty list, since getSectionIndices reads element 0.
        if (eventList.size() > 0) {
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }
        notifyDataSetChanged();
    }

    /**
     * A section starts wherever the month name changes. E.g. Oct, Oct, Nov, Nov, Nov, Dec gives
     * [0, 2, 5].
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        String lastMonth = eventList.get(0).getMonthOYear();
        headerIds.put(lastMonth, 0);
        sectionIndices.add(0);
        for (int i = 1; i < eventList.size(); i++) {
            if (!eventList.get(i).getMonthOYear().equals(lastMonth)) {
                lastMonth = eventList.get(i).getMonthOYear();
                // Keys are month names without a year, so a later run of the same month overwrites
                // the earlier start index.
                headerIds.put(lastMonth, i);
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * One label per section start, e.g. [October, November, December] for indices [0, 2, 5].
     */
    private String[] getSectionLetters() {
        String[] months = new String[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            months[i] = eventList.get(mSectionIndices[i]).getMonthOYear();
        }
        return months;
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public Object getItem(int position) {
        return eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_schedule, parent, false);
            holder = new ViewHolder();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Views are looked up again on every call, including for a recycled row.
        holder.day = (TextView) convertView.findViewById(R.id.day);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.home = (TextView) convertView.findViewById(R.id.home);
        holder.away = (TextView) convertView.findViewById(R.id.away);
        holder.location = (TextView) convertView.findViewById(R.id.location);
        ScheduleEvent currentEvent = eventList.get(position);
        holder.day.setText(currentEvent.getDayOWeek() + "\n" + currentEvent.getDayOMonth());
        holder.time.setText(currentEvent.getTimeODay());
        holder.home.setText("(H) " + currentEvent.getHomeTeamName());
        holder.away.setText("(A) " + currentEvent.getAwayTeamName());
        holder.location.setText("@ " + currentEvent.getLocation());

        // Both colours are set in both branches so a recycled row shows the current event's state.
        if(currentEvent.isFollowingAway()) {
            holder.away.setTextColor(mContext.getResources().getColor(R.color.following));
        }else {
            holder.away.setTextColor(mContext.getResources().getColor(R.color.away));
        }

        if(currentEvent.isFollowingHome()) {
            holder.home.setTextColor(mContext.getResources().getColor(R.color.following));
        }else {
            holder.home.setTextColor(mContext.getResources().getColor(R.color.home));
        }

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.list_header_schedule, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.header_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //set header text as the event's month
        String headerMonth = eventList.get(position).getMonthOYear();
        holder.text.setText(headerMonth);

        return convertView;
    }


    @Override
    public long getHeaderId(int position) {
        // The header id is the first position of that month's run, so every row in a run shares
        // one header.
        return headerIds.get(eventList.get(position).getMonthOYear());
    }

    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }
        // Out-of-range sections are clamped to the first or last section.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            // Returns the section before the first start past the position. E.g. with [0, 2, 5],
            // position 3 gives 1.
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        TextView day;
        TextView time;
        TextView home;
        TextView away;
        TextView location;
    }

    public void clear() {
        // Also empties the caller's list, since it is the same object. Empty section arrays make
        // getPositionForSection return 0.
        eventList.clear();
        mSectionIndices = new int[0];
        mSectionLetters = new String[0];
        notifyDataSetChanged();
    }
}
