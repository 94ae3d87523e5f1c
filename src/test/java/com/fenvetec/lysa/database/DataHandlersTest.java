/*
 * Exercises the database-backed data handlers for teams, schedule events, notifications and
 * banners directly through their update, query and delete calls, with no server. Each test opens
 * its own handler on the Robolectric application and closes it at the end. The notification test
 * also reads the unread count from NotificationBadgeHandler. The banner test hands the stored list
 * to BannerListHolder to check lookup by screen.
 */
package com.fenvetec.lysa.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvetec.lysa.Banner.Banner;
import com.fenvetec.lysa.Banner.BannerListHolder;
import com.fenvetec.lysa.LysaTestRunner;
import com.fenvetec.lysa.notification.Notification;
import com.fenvetec.lysa.notification.NotificationBadgeHandler;
import com.fenvetec.lysa.schedule.ScheduleEvent;
import com.fenvetec.lysa.teams.MyTeamsListHolder;
import com.fenvetec.lysa.teams.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(LysaTestRunner.class)
public class DataHandlersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void followFlagsSurviveUpdateAllTeams() {
        TeamsDataHandler teams = new TeamsDataHandler(ctx);
        teams.open();
        teams.updateAllTeams(new ArrayList<>(Arrays.asList(new Team("Hawks", 1), new Team("Comets", 2))));
        // The name is given in lower case and is expected to match the stored "Hawks", so team
        // lookup ignores case. updateTeam then reports one changed row.
        Team hawks = teams.returnTeam("hawks");
        hawks.setFollowing(true);
        assertEquals(1, teams.updateTeam(hawks));

        // A full new list that adds an unseen team must keep Hawks followed and start the new team
        // unfollowed. The returned list keeps the order it was given in.
        List<Team> stored = teams.updateAllTeams(new ArrayList<>(Arrays.asList(
                new Team("Hawks", 1), new Team("Comets", 2), new Team("Rangers", 3))));
        assertEquals(Arrays.asList(true, false, false),
                Arrays.asList(stored.get(0).isFollowing(), stored.get(1).isFollowing(), stored.get(2).isFollowing()));
        assertEquals(3, teams.returnAllTeams().size());
        // Upper case matches as well when only the follow flag is asked for.
        assertTrue(teams.returnTeamFollow("HAWKS"));
        teams.close();
    }

    @Test
    public void followedTeamEventsAreReplacedAndReturnedSoonestFirst() {
        Team hawks = new Team("Hawks", 1);
        hawks.setFollowing(true);
        // Only Hawks is followed. Event 2 in the first batch has no Hawks side at all.
        MyTeamsListHolder.getDataHandler().setTeamList(new ArrayList<>(Arrays.asList(hawks, new Team("Comets", 2))));
        ScheduleDataHandler schedule = new ScheduleDataHandler(ctx);
        schedule.open();
        schedule.updateFollowedTeamEvents(Arrays.asList(
                event(1, "2027-04-01 09:00:00", "Hawks", "Comets"),
                event(2, "2027-03-01 09:00:00", "Comets", "Rangers")));
        // This call is expected to replace everything the first stored: event 1, a Hawks game, is
        // gone afterwards, so nothing is merged. Event 3 names its team in lower case and still
        // counts as followed.
        schedule.updateFollowedTeamEvents(Arrays.asList(
                event(3, "2027-04-20 09:00:00", "hawks", "Rangers"),
                event(4, "2027-03-10 09:00:00", "Comets", "Hawks")));

        List<ScheduleEvent> events = schedule.returnFollowedTeamEvents();
        schedule.close();
        assertEquals(2, events.size());
        // Soonest first puts event 4 ahead of event 3, which falls more than a month later. In
        // event 4 Hawks is the away side, so only the away flag is set.
        assertEquals(4, events.get(0).getEventId());
        assertEquals(3, events.get(1).getEventId());
        assertTrue(events.get(0).isFollowingAway());
        assertFalse(events.get(0).isFollowingHome());
    }

    @Test
    public void onlyNewNotificationsAreStoredAndTheLast30DaysShowNewestFirstWithTheUnreadCount() {
        NotificationsDataHandler notifications = new NotificationsDataHandler(ctx);
        notifications.open();
        notifications.updateNotifications(Arrays.asList(
                notification(1, "Old news", 1, 40), notification(2, "Two days", 1, 2),
                notification(3, "One day", 0, 1)));
        // Notification 2 comes again with a new message and a read state. It is already stored, so
        // it keeps "Two days" and its unread mark, as the next assertions show; notification 4 is
        // new and is added.
        notifications.updateNotifications(Arrays.asList(
                notification(2, "Changed", 0, 2), notification(4, "Three days", 1, 3)));

        List<Notification> shown = notifications.returnNotifications();
        // Newest first gives 3 (one day old), 2 (two days), then 4 (three days). Notification 1,
        // forty days old, falls outside the 30-day window. The count is "2" because 2 and 4 are
        // unread, 3 was stored as read, and the old unread notification 1 is not counted.
        assertEquals(Arrays.asList(3, 2, 4), ids(shown));
        assertEquals("Two days", shown.get(1).getMessage());
        assertEquals("2", NotificationBadgeHandler.getNotificationCount());

        notifications.readNotification(shown.get(1));
        notifications.deleteNotification(shown.get(2));
        shown = notifications.returnNotifications();
        // After 2 is read and 4 deleted, no unread notification is left in the window, so the
        // count becomes "0".
        assertEquals(Arrays.asList(3, 2), ids(shown));
        assertFalse(shown.get(1).isUnread());
        assertEquals("0", NotificationBadgeHandler.getNotificationCount());

        // A deleted notification stays deleted when the server lists it again
        notifications.updateNotifications(Collections.singletonList(notification(4, "Three days", 1, 3)));
        assertEquals(Arrays.asList(3, 2), ids(notifications.returnNotifications()));
        notifications.close();
    }

    @Test
    public void bannersAreCachedPrunedAndFoundByScreen() {
        BannerDataHandler banners = new BannerDataHandler(ctx);
        banners.open();
        banners.saveBannerList(Arrays.asList(banner(1, "a", 1), banner(2, "b", 3), banner(3, "c", 3)));
        // Banners are looked up by their hash string, not by their numeric id.
        assertTrue(banners.doesExistInDB("a"));
        assertFalse(banners.doesExistInDB("z"));

        // An empty list of hashes is expected to remove nothing, rather than every banner.
        banners.removeOrphans(new ArrayList<String>());
        assertEquals(3, banners.getBannerList().size());
        // Every banner whose hash is not in the list is removed, so only "a", on screen 1, goes.
        banners.removeOrphans(Arrays.asList("b", "c"));
        assertFalse(banners.doesExistInDB("a"));

        BannerListHolder.setBannerList(banners.getBannerList());
        banners.close();
        assertEquals(2, BannerListHolder.getBannersForScreen("3").size());
        assertEquals("http://example.org/b", BannerListHolder.getBannersForScreen("3").get(0).getUrl());
        // Screen 1 lost its only banner and gives an empty list. Screen 5, a non-numeric screen,
        // and any screen once the holder's list is empty give null instead, so callers must check
        // for both.
        assertTrue(BannerListHolder.getBannersForScreen("1").isEmpty());
        assertNull(BannerListHolder.getBannersForScreen("5"));
        assertNull(BannerListHolder.getBannersForScreen("abc"));

        BannerListHolder.setBannerList(new ArrayList<Banner>());
        assertNull(BannerListHolder.getBannersForScreen("3"));
    }

    @Test
    public void anUpgradeStartsEveryTableAfresh() {
        BannerDataHandler banners = new BannerDataHandler(ctx);
        banners.open();
        banners.saveBannerList(Arrays.asList(banner(1, "a", 1)));
        // The handler's package-private helper and database are reachable because the test shares
        // its package. Calling the upgrade hook from version 1 to 2 must leave the banner table
        // empty, so an upgrade drops stored rows rather than migrating them.
        banners.dbhelper.onUpgrade(banners.db, 1, 2);
        assertTrue(banners.getBannerList().isEmpty());
        banners.close();
    }

    private static ScheduleEvent event(int id, String dateTime, String home, String away) {
        return new ScheduleEvent(id, dateTime, home, away, "Field " + id, "");
    }

    /**
     * Every notification here belongs to All Teams. Its time is now minus the given number of
     * days, which is what places it inside or outside the 30-day window.
     */
    private static Notification notification(int id, String message, int unread, int daysAgo) {
        return new Notification("All Teams", message, id, unread, DateTime.now().minusDays(daysAgo));
    }

    /**
     * The hash argument is what doesExistInDB and removeOrphans match on. The link lacks a scheme
     * on purpose, for the check on getUrl.
     */
    private static Banner banner(int id, String hash, int screen) {
        return new Banner(id, hash, screen, "example.org/" + hash, new byte[] {1, 2, 3});
    }

    /**
     * Keeps list order, so comparing with an expected list checks the order as well as the
     * members.
     */
    private static List<Integer> ids(List<Notification> notifications) {
        List<Integer> ids = new ArrayList<>();
        for (Notification n : notifications) {
            ids.add(n.getNotificationId());
        }
        return ids;
    }
}
