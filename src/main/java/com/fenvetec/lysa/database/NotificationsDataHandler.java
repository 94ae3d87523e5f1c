/*
 * Keeps a local SQLite "notifications" table in step with notifications from the server and reads
 * it back for display. updateNotifications inserts only IDs not already stored, so local read and
 * deleted flags survive each sync. deleteNotification and readNotification flip those flags in
 * place rather than removing rows. returnNotifications runs the query from selectQueryBuilder,
 * rebuilds the Notification objects, recounts unread ones and pushes that count to
 * NotificationBadgeHandler.
 */
package com.fenvetec.lysa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvetec.lysa.notification.Notification;
import com.fenvetec.lysa.notification.NotificationBadgeHandler;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class NotificationsDataHandler extends DataHandler {

    /**
     * Holds the unread total from the most recent returnNotifications call; it stays 0 until that
     * method runs.
     */
    int unreadNotificationCount;

    public NotificationsDataHandler(Context ctx) {
        super(ctx);
        unreadNotificationCount = 0;
    }

    /**
     * Booleans are stored as 1 or 0 because SQLite has no boolean type. insertOrThrow raises
     * SQLException instead of returning -1 when the insert fails.
     */
    private long insertNotification(Notification notification) {
        ContentValues values = new ContentValues();

        values.put("notificationId", notification.getNotificationId());
        values.put("team",notification.getTeam());
        values.put("isUnread", notification.isUnread()?1:0);
        values.put("dateTime", notification.getLongDateTime());
        values.put("message", notification.getMessage());
        values.put("isDeleted", notification.isDeleted()?1:0);

        // Inserting Row
        return db.insertOrThrow("notifications", null, values);
    }

    /**
     * The ID list is read once before the loop, so two server entries that share a new ID are both
     * inserted unless a table constraint rejects the second, which would throw out of this method.
     */
    public void updateNotifications(List<Notification> serverNotifications) {
        List notificationIDsAlreadyInDatabase = getNotificationIds();
        if(notificationIDsAlreadyInDatabase != null) {
            for(int i = 0; i < serverNotifications.size(); i++) {
                if(!(notificationIDsAlreadyInDatabase.contains(serverNotifications.get(i).getNotificationId()))) {
                    insertNotification(serverNotifications.get(i));
                }
            }
        }
    }

    /**
     * Returns every stored ID, including soft-deleted ones, so deleted notifications are never
     * re-inserted. If the query throws, the exception is swallowed and whatever was collected so
     * far is returned, possibly an empty list.
     */
    private List getNotificationIds() {
        List notificationIds = new ArrayList<Integer>();

        String selectQuery;

        StringBuilder selectQuerySB = new StringBuilder();
        selectQuerySB.append("Select ")
                .append("notificationId")
                .append(" From ")
                .append("notifications");

        selectQuery = selectQuerySB.toString();
        Cursor c = null;

        try{
            c = db.rawQuery(selectQuery, null);
            if(c != null && c.getCount() > 0)
                if (c.moveToFirst()) {
                    do {
                        notificationIds.add(c.getInt(c.getColumnIndex("notificationId")));
                    } while (c.moveToNext());
                }
        }catch(Exception e){
        }finally {
            if(c != null)
                c.close();
        }
        return notificationIds;
    }

    /**
     * Returns false when no row matches the ID, as well as when the flag is 0.
     */
    private boolean isNotificationDeleted(Notification notification) {
        int isDeletedINT = 0;
        String selectQuery;
        StringBuilder selectQuerySB = new StringBuilder();
        selectQuerySB.append("Select ")
                .append("isDeleted")
                .append(" From ")
                .append("notifications")
                .append(" WHERE ")
                .append("notificationId")
                .append(" == ")
                .append(notification.getNotificationId());

        selectQuery = selectQuerySB.toString();
        Cursor c = null;

        try{
            c = db.rawQuery(selectQuery, null);
            if(c != null && c.getCount() > 0)
                if (c.moveToFirst()) {
                    isDeletedINT = (c.getInt(c.getColumnIndex("isDeleted")));
                }
        }catch(Exception e){
        }finally {
            if(c != null)
                c.close();
        }
        return isDeletedINT == 1;
    }

    /**
     * Soft delete: the row stays so its ID keeps blocking reinsertion in updateNotifications,
     * while selectQueryBuilder filters it out of results.
     */
    public void deleteNotification(Notification notification) {
        String updateQuery = "UPDATE " + "notifications" +
                " SET " + "isDeleted" + " = 1 " +
                " WHERE " + "notificationId" + " = " + notification.getNotificationId();
        db.execSQL(updateQuery);
    }

    /**
     * The badge count only reflects this change on the next returnNotifications call.
     */
    public void readNotification(Notification notification) {
        String updateQuery = "UPDATE " + "notifications" +
                " SET " + "isUnread" + " = 0 " +
                " WHERE " + "notificationId" + " = " + notification.getNotificationId();
        db.execSQL(updateQuery);
    }

    public List<Notification> returnNotifications(){
        List<Notification> notifications = new ArrayList<>();
        String select;
        select = selectQueryBuilder();

        // Count unread notifications afresh on every call
        unreadNotificationCount = 0;

        Cursor c = null;
        try{

            c = db.rawQuery(select, null);

            if(c != null && c.getCount() > 0)
                if (c.moveToFirst()) {
                    do {

                        int notificationId = c.getInt(c.getColumnIndex("notificationId"));
                        long dateTime = c.getLong(c.getColumnIndex("dateTime"));
                        String team = c.getString(c.getColumnIndex("team"));
                        String msg = c.getString(c.getColumnIndex("message"));
                        int isDeleted = c.getInt(c.getColumnIndex("isDeleted"));
                        int isUnread = c.getInt(c.getColumnIndex("isUnread"));

                        // Only rows that pass the 30-day and not-deleted filter are counted, so
                        // older unread rows do not raise the badge.
                        if(isUnread == 1)
                            unreadNotificationCount++;

                        Notification n = new Notification(team, msg, notificationId, isUnread,dateTime);
                        notifications.add(n);

                    } while (c.moveToNext());
                }
        }catch(Exception e){
        }finally {
            if(c != null)
                c.close();
        }

        // Runs even when the query failed, in which case the badge is set to the partial count or
        // 0.
        NotificationBadgeHandler.setBadgeCount(unreadNotificationCount);

        return notifications;
    }


    //Go back 30 days
    //Does NOT return deleted notifications
    private String selectQueryBuilder(){

        // The cutoff is epoch milliseconds 30 days before now, so it matches only if dateTime is
        // stored in milliseconds. The comparison is strict, so a row exactly at the cutoff is
        // excluded. Example: now minus 30 days gives cutoff T, and rows with dateTime > T and
        // isDeleted = 0 are returned newest first.
        DateTime now = DateTime.now();
        long thirtyDaysAgo = now.minusDays(30).toDate().getTime();

        // Select All Query
        StringBuilder selectQueryBuilder = new StringBuilder();

        selectQueryBuilder.append("SELECT ");
        selectQueryBuilder.append("* FROM ");

        selectQueryBuilder.append("notifications");
        selectQueryBuilder.append(" WHERE ");

        selectQueryBuilder.append("dateTime");
        selectQueryBuilder.append(" > ");
        selectQueryBuilder.append(thirtyDaysAgo);
        selectQueryBuilder.append(" AND ");
        selectQueryBuilder.append("isDeleted");
        selectQueryBuilder.append(" = 0");
        selectQueryBuilder.append(" ORDER BY ");
        selectQueryBuilder.append("dateTime");
        selectQueryBuilder.append(" DESC ");

        return selectQueryBuilder.toString();

    }

}
