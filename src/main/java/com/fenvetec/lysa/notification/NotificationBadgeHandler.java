package com.fenvetec.lysa.notification;

import android.widget.TextView;

public class NotificationBadgeHandler {

    /**
     * Static and shared by every caller; it starts at 0.
     */
    private static int badgeCount = 0;

    private static TextView toolBarBadgeCounter;
    private static TextView navDrawerBadgeCounter;

    public static String getNotificationCount() {
        return String.valueOf(badgeCount);
    }

    public static void setToolBarBadgeCounter(TextView tv) {
        NotificationBadgeHandler.toolBarBadgeCounter = tv;
    }

    public static void setNavDrawerBadgeCounter(TextView tv){
        NotificationBadgeHandler.navDrawerBadgeCounter = tv;
    }

    public static void setBadgeCount(int count) {
        NotificationBadgeHandler.badgeCount = count;
    }

    /**
     * Stops at zero, so the count never goes negative.
     */
    public static void reduceCount() {
        if (badgeCount != 0) {
            --badgeCount;
        }
    }

    public static void increaseCount() {
        ++badgeCount;
    }

    /**
     * Count changes reach the screen only through this call, and only when a nav drawer view has
     * been set.
     */
    public static void pushBadgeCount() {
        if(navDrawerBadgeCounter != null) {
            navDrawerBadgeCounter.setText(String.valueOf(badgeCount));
        }
    }
}
