/*
 * Runs MainActivity end to end against the local league server. Before each test the server's
 * state is reloaded from league.json and a fresh activity is launched. Tests move between screens
 * through the navigation items and tap teams in the sticky lists. They check a screen by searching
 * the text of the whole content frame. restart() destroys the activity and launches another, so
 * whatever survives it came from storage or from the server, not from the old instance. The 1600dp
 * height lets lists lay out more rows, and only laid-out rows reach the text the checks search.
 */
package com.fenvetec.lysa.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetec.lysa.Banner.Banner;
import com.fenvetec.lysa.Host;
import com.fenvetec.lysa.LysaTestRunner;
import com.fenvetec.lysa.R;
import com.fenvetec.lysa.database.BannerDataHandler;
import com.fenvetec.lysa.notification.NotificationsFragment;
import com.fenvetec.lysa.schedule.EventListHolder;
import com.fenvetec.lysa.service.NotificationServiceHelper;
import com.fenvetec.lysa.teams.MyTeamsFragment;
import com.fenvetec.lysa.teams.MyTeamsStickyListAdapter;

import java.util.ArrayList;
import java.util.List;

import leagueserver.LeagueServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(LysaTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainActivityTest {
    private ActivityController<MainActivity> app;

    @Before
    public void startServerAndApp() throws Exception {
        LeagueServer.start();
        app = Host.launch();
    }

    @Test
    public void onlineStartShowsEachScreenAndTheBadge() {
        assertShows("Riverside Youth Soccer League\nDana Whitfield, League Administrator");
        // The badge text is expected to count the unread notifications fetched at start.
        assertEquals("1", badge());
        open(R.id.nav_my_teams, MyTeamsFragment.class);
        assertShows("All teams");
        // A fresh start follows no team, so Tigers sits under all teams with the hint to follow.
        assertShows("Tigers\nTap to follow");
        open(R.id.nav_notifications, NotificationsFragment.class);
        assertShows("All Teams");
        assertShows("Opening day is March 6. See you there!");
        // A notification about the fall season is expected to be left out of the list.
        assertHides("fall season");
    }

    @Test
    public void followingATeamBringsItsGamesAndNotificationsAndUnfollowingTakesThemAway() {
        open(R.id.nav_my_teams, MyTeamsFragment.class);
        tapTeam(R.id.all_teams, "Hawks");
        // Following a team and fetching its games finish later, so the test waits until
        // EventListHolder holds the three Hawks games before looking at the schedule.
        Host.waitFor(() -> EventListHolder.getDataHandler().getEventsList().size() == 3);
        assertShows("Hawks\nFollowing\nFollowed teams");
        open(R.id.nav_schedule, com.fenvetec.lysa.schedule.ScheduleFragment.class);
        // Each row's text joins the day, the time, both teams marked (H) and (A), and "@" with the
        // location. In the second row the month header text comes straight after the row.
        assertShows("Sat\n06\n9:00 AM\n(H) Hawks\n(A) Comets\n@ Meadow Park Field 1");
        assertShows("Sat\n03\n9:00 AM\n(H) Tigers\n(A) Hawks\n@ Meadow Park Field 2\nApril");
        assertShows("March");

        restart();
        // After the restart the app also asks for the followed team's notifications, so the Hawks
        // notice is expected to raise the badge to 2.
        assertEquals("2", badge());
        open(R.id.nav_notifications, NotificationsFragment.class);
        assertShows("Hawks practice moved to Thursday 5 pm.");

        open(R.id.nav_my_teams, MyTeamsFragment.class);
        tapTeam(R.id.followed_teams, "Hawks");
        // Unfollowing from the followed list must empty the stored schedule, and Hawks goes back
        // to the follow hint.
        Host.waitFor(() -> EventListHolder.getDataHandler().getEventsList().isEmpty());
        assertShows("Hawks\nTap to follow");
    }

    @Test
    public void readingAndDeletingANotificationLastAcrossRestarts() {
        open(R.id.nav_notifications, NotificationsFragment.class);
        ListView list = (ListView) app.get().findViewById(R.id.notification_list);
        // A click with a null view is enough to reach the item click listener. The badge must drop
        // at once, while the server's read mark arrives later and has to be polled for.
        list.performItemClick(null, 0, 0);
        assertEquals("0", badge());
        Host.waitFor(() -> !NotificationServiceHelper.getNotifications(app.get()).get(0).isUnread());

        restart();
        assertEquals("0", badge());
        open(R.id.nav_notifications, NotificationsFragment.class);
        list = (ListView) app.get().findViewById(R.id.notification_list);
        // Calling the long-click listener directly is expected to delete the first notification
        // from the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertHides("Opening day");

        restart();
        // Deletion is kept locally, so the next start still hides the notification even though the
        // server lists it again.
        open(R.id.nav_notifications, NotificationsFragment.class);
        assertHides("Opening day");
    }

    @Test
    public void offlineStartShowsWhatWasStored() {
        open(R.id.nav_my_teams, MyTeamsFragment.class);
        tapTeam(R.id.all_teams, "Comets");
        Host.waitFor(() -> EventListHolder.getDataHandler().getEventsList().size() == 2);
        app.pause().stop().destroy();
        // From here on the checks are expected to come from what the earlier run stored: league
        // info, banner, badge, the Comets games and the follow state.
        Host.networkOff();
        app = Host.launch();

        assertShows("Riverside Youth Soccer League");
        assertEquals(View.VISIBLE, app.get().findViewById(R.id.banner).getVisibility());
        assertEquals("1", badge());
        open(R.id.nav_schedule, com.fenvetec.lysa.schedule.ScheduleFragment.class);
        assertShows("(A) Tigers\n@ River Road Field");
        open(R.id.nav_my_teams, MyTeamsFragment.class);
        assertShows("Comets\nFollowing\nFollowed teams");
    }

    @Test
    public void eachScreenShowsItsBannerAndATapOpensItsLink() {
        List<String> links = new ArrayList<>();
        for (int nav : new int[] {R.id.nav_league_info, R.id.nav_my_teams, R.id.nav_notifications, R.id.nav_schedule}) {
            // Remembering the shown fragment and waiting until a different one fills the frame
            // makes each banner check belong to the new screen. The first tap, on league info
            // while it is already shown, is expected to replace the fragment as well.
            Fragment shown = app.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            app.get().findViewById(nav).performClick();
            Host.waitFor(() -> app.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) != shown);
            View banner = app.get().findViewById(R.id.banner);
            assertEquals(View.VISIBLE, banner.getVisibility());
            banner.performClick();
            // Robolectric's shadow of the application records started activities instead of
            // launching them, and getNextStartedActivity takes the banner's ACTION_VIEW intent
            // from that record.
            Intent intent = shadowOf(app.get().getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            links.add(intent.getDataString());
        }
        assertEquals("[http://www.riverside-league.example/sponsors, https://shop.riverside-league.example, "
                + "http://www.riverside-league.example/news, http://www.riverside-league.example/fields]", links.toString());
    }

    @Test
    public void aServerWithNoBannersStillLetsTheAppStart() throws Exception {
        // set changes only the server's loaded data; the next test's start() reloads league.json,
        // so this reaches no other test.
        LeagueServer.set("banners", "[]");
        restart();
        assertShows("Riverside Youth Soccer League");
        // An empty list from the server deletes no cached banner
        assertEquals(View.VISIBLE, app.get().findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void anOnlineRefreshKeepsExactlyTheServersBanners() throws Exception {
        // The server now lists banner 1 unchanged plus a new banner 5 for screen 2. Unlike the
        // empty list above, this list must prune every other cached banner and add the new one.
        LeagueServer.set("banners", "[{\"bannerID\": 1, \"screen\": 1, \"image\": \"league-info.png\", \"url\": \"www.riverside-league.example/sponsors\"},"
                + "{\"bannerID\": 5, \"screen\": 2, \"image\": \"my-teams.png\", \"url\": \"www.riverside-league.example/camp\"}]");
        restart();
        BannerDataHandler banners = new BannerDataHandler(app.get());
        banners.open();
        List<String> links = new ArrayList<>();
        for (Banner banner : banners.getBannerList()) {
            links.add(banner.getUrl());
        }
        banners.close();
        // Natural String order, so the check does not depend on the order getBannerList returns.
        links.sort(null);
        assertEquals("[http://www.riverside-league.example/camp, http://www.riverside-league.example/sponsors]", links.toString());
    }

    private void restart() {
        // The old activity is torn down first, so the new launch has to rebuild from storage and
        // the server.
        app.pause().stop().destroy();
        app = Host.launch();
    }

    private void open(int nav, Class<? extends Fragment> screen) {
        Host.tap(app.get(), nav, screen);
    }

    /**
     * Item clicks go to the ListView that StickyListHeadersListView wraps, so the click is sent
     * there at the team's adapter position. A missing team fails with its name rather than passing
     * silently.
     */
    private void tapTeam(int listId, String name) {
        StickyListHeadersListView list = (StickyListHeadersListView) app.get().findViewById(listId);
        MyTeamsStickyListAdapter adapter = (MyTeamsStickyListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getName().equals(name)) {
                list.getWrappedList().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private String screen() {
        Host.waitFor(() -> true);
        return Host.text(app.get().findViewById(R.id.content_frame));
    }

    private void assertShows(String text) {
        String screen = screen();
        // The whole screen text is the failure message, so a failed check prints what was shown.
        assertTrue(screen, screen.contains(text));
    }

    private void assertHides(String text) {
        String screen = screen();
        assertFalse(screen, screen.contains(text));
    }

    private String badge() {
        return ((TextView) app.get().findViewById(R.id.nav_badge)).getText().toString();
    }
}
