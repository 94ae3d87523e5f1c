package com.fenvetec.lysa.notification;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Notification  implements Parcelable {

    // format like:  October 26 2013 8:00 PM
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("MMMM dd yyyy h:mm a");
    private static final DateTimeFormatter toTimeOfDay = DateTimeFormat.forPattern("h:mm a");
    private static final DateTimeFormatter toSlashDate = DateTimeFormat.forPattern("M/dd");

    public static Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    private String mTeam;
    private String mMessage;
    private boolean isUnread;
    private boolean isDeleted = false;
    private DateTime mTimeStamp;
    private String mSlashDate;
    private String mTimeOfDay;
    private int mNotificationId;

    /**
     * Fields are read in the same order writeToParcel writes them; the two methods must change
     * together. isDeleted is never parcelled, so a copy made from a Parcel starts with it false.
     */
    public Notification(Parcel in) {
        mTeam = in.readString();
        mMessage = in.readString();
        mNotificationId = in.readInt();
        // The unread flag travels as an int, where 1 means unread and 0 means read.
        isUnread = in.readInt() == 1;
        mTimeStamp = new DateTime(in.readLong());

        // set the short date, e.g. 10/26
        mSlashDate = toSlashDate.print(mTimeStamp);
        // set the time of day, e.g. 8:00 PM
        mTimeOfDay = toTimeOfDay.print(mTimeStamp);
    }

    public Notification(String team, String message, int notificationId, int unread, DateTime date) {
        mTeam = team;
        mMessage = message;
        mNotificationId = notificationId;
        // Only the value 1 marks the notification unread; any other value means read.
        isUnread = unread == 1;
        mTimeStamp = date;

        // set the short date, e.g. 10/26
        mSlashDate = toSlashDate.print(mTimeStamp);
        // set the time of day, e.g. 8:00 PM
        mTimeOfDay = toTimeOfDay.print(mTimeStamp);
    }

    public Notification(String team, String message, int notificationId, int unread, long date) {
        this (team, message, notificationId, unread, new DateTime(date));
    }

    public Notification(String team, String message, int notificationId, int unread, String date, String time) {
        // Date and time are joined with a space to match the formatter, e.g. "October 26 2013" and
        // "8:00 PM".
        this(team, message, notificationId, unread, formatter.parseDateTime(date + " " + time));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTeam);
        dest.writeString(mMessage);
        dest.writeInt(mNotificationId);
        dest.writeInt(isUnread ? 1 : 0);
        // Stored as epoch milliseconds, which the Parcel constructor turns back into a DateTime.
        dest.writeLong(mTimeStamp.toDate().getTime());
    }

    public long getLongDateTime() {
        return mTimeStamp.toDate().getTime();
    }

    public String getTeam() {
        return mTeam;
    }

    public void setTeam(String team) {
        this.mTeam = team;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public boolean isUnread() {
        return isUnread;
    }

    public void setUnread(boolean isUnread) {
        this.isUnread = isUnread;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getDateTimeStamp() {
        // Gives e.g. "10/26 @ 8:00 PM", or "3/05 @ 9:15 AM", since the month is not padded but the
        // day is.
        return mSlashDate + " @ " + mTimeOfDay;
    }
}
