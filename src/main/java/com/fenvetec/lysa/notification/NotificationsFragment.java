/*
 * Loads the stored notifications once into a NotificationListAdapter, then keeps the database, the
 * adapter and the badge counter in step as items are read or deleted. Each action opens the same
 * NotificationsDataHandler, changes one row and closes it again. The badge count is lowered only
 * when an unread item is affected, and a read is also reported to the server off the main thread
 * with no result handler.
 */
package com.fenvetec.lysa.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvetec.lysa.Banner.BannerListHolder;
import com.fenvetec.lysa.R;
import com.fenvetec.lysa.database.NotificationsDataHandler;
import com.fenvetec.lysa.main.MainActivity;
import com.fenvetec.lysa.service.NotificationServiceHelper;

import java.util.List;

/**
 * The Notifications screen: a tap reads an unread notification, a long press deletes one.
 */
public class NotificationsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_notifications, container, false);
		final NotificationsDataHandler dataHandler = new NotificationsDataHandler(getActivity());
		dataHandler.open();
		// Per MainActivity's use of it, returnNotifications also sets the badge count, which
		// pushBadgeCount then shows.
		List<Notification> notifications = dataHandler.returnNotifications();
		dataHandler.close();
		NotificationBadgeHandler.pushBadgeCount();

		final NotificationListAdapter adapter = new NotificationListAdapter(getActivity(), notifications);
		ListView list = (ListView) root.findViewById(R.id.notification_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			final Notification notification = adapter.getItem(position);
			// Items already read do nothing, so tapping one twice cannot lower the badge count
			// twice.
			if (!notification.isUnread()) {
				return;
			}
			dataHandler.open();
			dataHandler.readNotification(notification);
			dataHandler.close();
			// The in-memory item is updated too, so the adapter redraws it as read without
			// reloading from the database.
			notification.setUnread(false);
			NotificationBadgeHandler.reduceCount();
			NotificationBadgeHandler.pushBadgeCount();
			adapter.notifyDataSetChanged();
			final Context ctx = getActivity().getApplicationContext();
			MainActivity.inBackground(() -> {
				NotificationServiceHelper.notififyServerOfReadEvent(notification, ctx);
				return null;
			}, null);
		});
		list.setOnItemLongClickListener((parent, view, position, id) -> {
			Notification notification = adapter.getItem(position);
			dataHandler.open();
			dataHandler.deleteNotification(notification);
			dataHandler.close();
			// Only deleting an unread item changes the unread count; deleting a read one leaves
			// the badge as it was.
			if (notification.isUnread()) {
				NotificationBadgeHandler.reduceCount();
				NotificationBadgeHandler.pushBadgeCount();
			}
			// The row is removed from the adapter by position only after the database delete, then
			// the list is redrawn.
			adapter.remove(position);
			adapter.notifyDataSetChanged();
			// Returning true consumes the long press, so no item click follows it.
			return true;
		});
		MainActivity.showBanner(root, BannerListHolder.BANNER_NOTIFICATIONS);
		return root;
	}
}
