/*
 * Calls the app's service helpers directly against the local league server, with no activity, and
 * checks both what they return and what the server then records. Before each test start() reloads
 * the league data and clears the server's associations, read marks, push registrations and tokens,
 * so each test begins from the same state. Followed teams are set through MyTeamsListHolder, which
 * the schedule and notification helpers are expected to read them from.
 */
package com.fenvetec.lysa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fenvetec.lysa.Banner.Banner;
import com.fenvetec.lysa.Host;
import com.fenvetec.lysa.LysaTestRunner;
import com.fenvetec.lysa.coachestool.DeviceAuthorizationToken;
import com.fenvetec.lysa.leagueInfo.LeagueInfo;
import com.fenvetec.lysa.notification.Notification;
import com.fenvetec.lysa.schedule.ScheduleEvent;
import com.fenvetec.lysa.teams.MyTeamsListHolder;
import com.fenvetec.lysa.teams.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import leagueserver.LeagueServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(LysaTestRunner.class)
public class ServiceHelpersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        LeagueServer.start();
    }

    @Test
    public void bannersComeWithTheirImages() {
        List<Banner> banners = BannerServiceHelper.getBanners(ctx);
        // The league data lists four banners, and each one is fetched together with its image.
        // Byte 1 of a PNG file is 'P' in its fixed signature, so that check shows that real image
        // bytes arrived.
        assertEquals(4, banners.size());
        Banner first = banners.get(0);
        assertEquals(1, first.getScreen());
        assertEquals("http://www.riverside-league.example/sponsors", first.getUrl());
        assertEquals('P', first.getImage()[1]);
    }

    @Test
    public void leagueInfoIsKept() {
        // initLeagueInfo fetches the contact data, and LeagueInfo.getInstance gives it back; the
        // latitude stays a string.
        LeagueInfoServiceHelper.initLeagueInfo(ctx);
        LeagueInfo info = LeagueInfo.getInstance(ctx);
        assertEquals("Riverside Youth Soccer League", info.getLeagueName());
        assertEquals("555-0199", info.getMobile());
        assertEquals("44.0521", info.getLatitude());
    }

    @Test
    public void teamsComeAgainOnlyWhenTheirETagChanges() throws Exception {
        assertEquals(4, MyTeamsServiceHelper.getTeamsInfo(ctx).size());
        // The second call is expected to send the eTag from the first. The server answers 304 for
        // an unchanged list, and the helper turns that into an empty list rather than the teams
        // again.
        assertTrue(MyTeamsServiceHelper.getTeamsInfo(ctx).isEmpty());

        // The server's eTag is a SHA-256 of the team list, so changing the list gives a new eTag
        // and the helper receives the two new teams.
        LeagueServer.set("teams", "[{\"id\": 101, \"name\": \"Hawks\"}, {\"id\": 105, \"name\": \"Owls\"}]");
        List<Team> teams = MyTeamsServiceHelper.getTeamsInfo(ctx);
        assertEquals("Owls", teams.get(1).getName());
        assertEquals(105, teams.get(1).getTeamid());
    }

    @Test
    public void scheduleHoldsTheFollowedTeamsGames() {
        follow("Comets", 102);
        Map<Integer, ScheduleEvent> events = new TreeMap<>();
        // The server returns, keyed by event id, the games where a followed team is home or away.
        // The TreeMap orders them by id, so the reply's order does not matter.
        for (ScheduleEvent event : ScheduleServiceHelper.getScheduleInfo(ctx)) {
            events.put(event.getEventId(), event);
        }
        assertEquals(Arrays.asList(501, 503), new ArrayList<>(events.keySet()));
        assertEquals("River Road Field", events.get(503).getLocation());
        // The location arrives with an allink tag and is split into place name and address, as in
        // the model test.
        assertEquals("12 River Road, Riverside, OR", events.get(503).getLocationAddress());
        assertTrue(events.get(503).isFollowingHome());
    }

    @Test
    public void notificationsFollowTheAssociatedTeamsAndTheirReadMarks() {
        follow("Comets", 102);
        // The followed team ids are sent to the server. From then on the server includes that
        // team's notifications next to the All Teams ones.
        NotificationServiceHelper.associateSelfWithTeamNotifications(ctx);
        List<Notification> notifications = NotificationServiceHelper.getNotifications(ctx);
        List<String> teams = new ArrayList<>();
        for (Notification n : notifications) {
            teams.add(n.getTeam());
            assertTrue(n.isUnread());
        }
        assertEquals(Arrays.asList("All Teams", "Comets", "All Teams"), teams);

        // The server records a read mark for this device, so only that notification comes back
        // with status 1 afterwards.
        NotificationServiceHelper.notififyServerOfReadEvent(notifications.get(1), ctx);
        assertFalse(NotificationServiceHelper.getNotifications(ctx).get(1).isUnread());
        assertTrue(NotificationServiceHelper.getNotifications(ctx).get(0).isUnread());
    }

    @Test
    public void registrationGrantsATokenOnlyForAListedKey() {
        assertFalse(CoachesToolServiceHelper.isDeviceAuthorized(ctx));

        // An unknown key gets status 403 with no body. The helper is expected to turn that into a
        // result with no token and the error "403", leaving the device unauthorized.
        DeviceAuthorizationToken refused = CoachesToolServiceHelper.registerDevice("Sam", "Lee", "GUESS", ctx);
        assertNull(refused.getToken());
        assertEquals("403", refused.getError());
        assertFalse(CoachesToolServiceHelper.isDeviceAuthorized(ctx));

        DeviceAuthorizationToken granted = CoachesToolServiceHelper.registerDevice("Sam", "Lee", "COACH-46-7731", ctx);
        assertEquals("Coach", granted.getRole());
        // After a grant the server holds the token against this device's id, which the
        // authorization check is expected to confirm.
        assertTrue(CoachesToolServiceHelper.isDeviceAuthorized(ctx));
    }

    @Test
    public void queuedMessagesAreCensoredAndNeedAToken() {
        CoachesToolServiceHelper.registerDevice("Sam", "Lee", "ADMIN-46-2290", ctx);
        // The en dash and the accented letters check that non-ASCII text survives both ways.
        assertEquals("success", CoachesToolServiceHelper.queueNotification(103, "Practice moved to 6 pm \u2013 \u0141\u00f3d\u017a Park", ctx));
        // Masking works on whole words and ignores case: "LOSER" becomes five asterisks. "losers"
        // is left alone because no word boundary follows its "loser".
        assertEquals("Don't be a ***** to the ref, losers",
                CoachesToolServiceHelper.queueNotification(103, "Don't be a LOSER to the ref, losers", ctx));

        // Without the stored token the server answers 401, which the helper reports as "error".
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("authorization_token").commit();
        assertEquals("error", CoachesToolServiceHelper.queueNotification(103, "Practice moved to 6 pm", ctx));

        follow("Rangers", 103);
        NotificationServiceHelper.associateSelfWithTeamNotifications(ctx);
        List<Notification> notifications = NotificationServiceHelper.getNotifications(ctx);
        // The accepted message must appear exactly once, so neither the censored attempt nor the
        // one sent without a token was queued.
        assertEquals(1, notifications.stream().filter(n -> n.getMessage().equals("Practice moved to 6 pm \u2013 \u0141\u00f3d\u017a Park")).count());
    }

    @Test
    public void pushRegistrationIsRecorded() {
        NotificationServiceHelper.registerWithBackend(ctx, "push-id-1");
        String unid = UniqueDeviceIDHelper.getInstance(ctx).getHashedDeviceID();
        // The server keys push registrations by the hashed device id the helper sent.
        assertEquals("push-id-1", LeagueServer.pushRegistrations().get(unid));
    }

    /**
     * Replaces the whole shared team list with this one followed team, so follows set by earlier
     * tests do not carry over.
     */
    private static void follow(String name, int id) {
        Team team = new Team(name, id);
        team.setFollowing(true);
        MyTeamsListHolder.getDataHandler().setTeamList(new ArrayList<>(Arrays.asList(team)));
    }
}
