package com.fenvetec.lysa.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetec.lysa.R;

import java.util.List;

/**
 * Holds the caller's list by reference, so changes to that list show here after the list is
 * redrawn.
 */
public class NotificationListAdapter extends BaseAdapter {

    public static class ViewHolder {
        public TextView team;
        public TextView message;
        public TextView timeStamp;
    }

    private List<Notification> data;
    private Context mContext;
    /**
     * Static, so each new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater sInflater = null;

    public NotificationListAdapter(Context context, List<Notification> list) {
        mContext = context;
        data = list;
        sInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Notification getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // Rows are recycled: a new view keeps its looked-up TextViews in a tag, and a reused view
        // reads them back.
        if (convertView == null) {
            v = sInflater.inflate(R.layout.list_item_notification, null);
            holder = new ViewHolder();

            // get reference to each text view
            holder.team = (TextView) v.findViewById(R.id.team);
            holder.timeStamp = (TextView) v.findViewById(R.id.timestamp);
            holder.message = (TextView) v.findViewById(R.id.message);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Notification n = data.get(position);
        holder.team.setText(n.getTeam());
        holder.timeStamp.setText(n.getDateTimeStamp());
        holder.message.setText(n.getMessage());

        // Every branch sets the colour of all three fields, otherwise a recycled row would keep
        // the colours of the row it last showed.
        if(n.isUnread()) {
            int color = mContext.getResources().getColor(R.color.unread);
            holder.timeStamp.setTextColor(color);
            holder.message.setTextColor(color);
            // Exact, case-sensitive match on the team name.
            if(n.getTeam().equals("All Teams")){
                holder.team.setTextColor(mContext.getResources().getColor(R.color.unreadAllTeams));
            }else{
                holder.team.setTextColor(mContext.getResources().getColor(R.color.unreadTeam));
            }
        }else {
            int color = mContext.getResources().getColor(R.color.read);
            holder.team.setTextColor(color);
            holder.timeStamp.setTextColor(color);
            holder.message.setTextColor(color);
        }

        return v;
    }

    /**
     * Does not notify the list, so the caller must call notifyDataSetChanged for the row to
     * disappear.
     */
    public void remove(int position) {
        data.remove(position);
    }

}
