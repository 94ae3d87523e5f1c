/*
 * Checks model parsing and list-row rendering under Robolectric, with no server started. A
 * ScheduleEvent is built from a location string that may carry an allink tag, and is expected to
 * split it into a place name and an address. A Notification is written to a Parcel and read back.
 * The notification and schedule adapters are asked for rows, whose text and colours are compared
 * with the app's colour resources. The last test adds a New Relic application state listener and
 * shows and dismisses MessageDialogFragment, to count the background and foreground events that
 * follow.
 */
package com.fenvetec.lysa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvetec.lysa.notification.Notification;
import com.fenvetec.lysa.notification.NotificationListAdapter;
import com.fenvetec.lysa.schedule.ScheduleEvent;
import com.fenvetec.lysa.schedule.ScheduleStickyListAdapter;
import com.fenvetec.lysa.teams.MyTeamsListHolder;
import com.fenvetec.lysa.teams.Team;
import com.fenvetec.lysa.view.MessageDialogFragment;
import com.newrelic.agent.android.background.ApplicationStateEvent;
import com.newrelic.agent.android.background.ApplicationStateListener;
import com.newrelic.agent.android.background.ApplicationStateMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(LysaTestRunner.class)
public class ModelsAndViewsTest {
    /**
     * Robolectric's application; the adapters, the parent layouts and the colour lookups below all
     * use this one context.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void allinkLocationIsParsedAndPlainTextIsKept() {
        // The tag's href holds the address and its inner text holds the place name. Both are
        // expected back through separate getters. The notes argument is the literal text "null",
        // which must come out as an empty string rather than being kept.
        ScheduleEvent linked = new ScheduleEvent(1, "2027-03-06 09:00:00", "Hawks", "Comets",
                "<allink href=\"400 Meadow Lane\">Meadow Park Field 1</allink>", "null");
        assertEquals("Meadow Park Field 1", linked.getLocation());
        assertEquals("400 Meadow Lane", linked.getLocationAddress());
        assertEquals("", linked.getNotes());
        // The month comes from the date part of the date-time string and is spelled out in full,
        // so a third-month event gives "March" rather than a number.
        assertEquals("March", linked.getMonthOYear());

        // Without an allink tag the whole string stays the location, and the address is null, not
        // an empty string.
        ScheduleEvent plain = new ScheduleEvent(2, "2027-03-06 09:00:00", "Hawks", "Comets", "High School", "Early");
        assertEquals("High School", plain.getLocation());
        assertNull(plain.getLocationAddress());
    }

    @Test
    public void notificationSurvivesAParcel() {
        // The fourth argument, 1, marks the notification unread, as isUnread() later confirms. The
        // last two arguments are a date as month name, day and year, and a time of day. After the
        // parcel trip these must still combine into a month/day @ time stamp that drops the year.
        Notification sent = new Notification("Hawks", "Practice at 5", 7, 1, "October 26 2026", "8:00 PM");
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Writing leaves the Parcel's position at the end of the data, so without rewinding to 0
        // createFromParcel would read from past what was written.
        parcel.setDataPosition(0);
        Notification received = Notification.CREATOR.createFromParcel(parcel);
        assertEquals("Hawks", received.getTeam());
        assertEquals("Practice at 5", received.getMessage());
        assertEquals(7, received.getNotificationId());
        assertTrue(received.isUnread());
        // Comparing getLongDateTime checks that the parsed instant survives the trip, not only the
        // text that was passed in.
        assertEquals(sent.getLongDateTime(), received.getLongDateTime());
        assertEquals("10/26 @ 8:00 PM", received.getDateTimeStamp());
    }

    @Test
    public void notificationRowsShowTheirTextAndReadState() {
        NotificationListAdapter adapter = new NotificationListAdapter(ctx, new ArrayList<>(Arrays.asList(
                new Notification("All Teams", "Opening day", 1, 1, DateTime.now()),
                new Notification("Hawks", "Practice", 2, 0, DateTime.now()))));
        // With null as convertView the adapter has to build a new row. The FrameLayout serves only
        // as the parent the row is inflated against.
        View unread = adapter.getView(0, null, new FrameLayout(ctx));
        assertEquals("Opening day", text(unread, R.id.message));
        // An unread notification for All Teams is expected in the unreadAllTeams colour.
        assertEquals(color(R.color.unreadAllTeams), ((TextView) unread.findViewById(R.id.team)).getCurrentTextColor());
        // The first row is passed back as convertView, so this also checks that a reused row is
        // fully restyled: the read colour must replace the unread one left on it.
        View read = adapter.getView(1, unread, new FrameLayout(ctx));
        assertEquals("Hawks", text(read, R.id.team));
        assertEquals(color(R.color.read), ((TextView) read.findViewById(R.id.team)).getCurrentTextColor());
    }

    @Test
    public void scheduleRowsShowTheGameUnderItsMonthWithFollowedTeamsColoured() {
        Team hawks = new Team("Hawks", 1);
        hawks.setFollowing(true);
        // The adapter is expected to take follow state from this shared holder, so Hawks has to be
        // marked as followed here before any row is built.
        MyTeamsListHolder.getDataHandler().setTeamList(new ArrayList<>(Arrays.asList(hawks)));
        ScheduleStickyListAdapter adapter = new ScheduleStickyListAdapter(ctx, new ArrayList<>(Arrays.asList(
                new ScheduleEvent(1, "2027-03-06 09:00:00", "Hawks", "Comets", "Field 1", ""),
                new ScheduleEvent(2, "2027-03-13 09:00:00", "Comets", "Rangers", "Field 2", ""),
                new ScheduleEvent(3, "2027-04-03 13:30:00", "Rangers", "Hawks", "Field 3", ""))));
        // Position 2 is the third event, Rangers at home to Hawks at 13:30. The day cell therefore
        // joins the weekday and the two-digit day with a newline, the time reads "1:30 PM", and
        // the home team carries "(H)".
        View row = adapter.getView(2, null, new FrameLayout(ctx));
        assertEquals("Sat\n03", text(row, R.id.day));
        assertEquals("1:30 PM", text(row, R.id.time));
        assertEquals("(H) Rangers", text(row, R.id.home));
        assertEquals("@ Field 3", text(row, R.id.location));
        // The home team takes the home colour. Hawks, the followed team, plays away here, and its
        // text takes the following colour instead.
        assertEquals(color(R.color.home), ((TextView) row.findViewById(R.id.home)).getCurrentTextColor());
        assertEquals(color(R.color.following), ((TextView) row.findViewById(R.id.away)).getCurrentTextColor());
        assertEquals("April", text(adapter.getHeaderView(2, null, new FrameLayout(ctx)), R.id.header_text));
        // Header ids group rows by month: the first two events share one id and the third, a month
        // later, gets another. StickyListHeaders starts a new header wherever the id changes.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertFalse(adapter.getHeaderId(1) == adapter.getHeaderId(2));
    }

    @Test
    public void messageDialogReportsItsStartAndStop() {
        // These are counters the anonymous listener can change even though the captured locals are
        // final; the monitor may call back on another thread.
        final AtomicInteger foregrounded = new AtomicInteger();
        final AtomicInteger backgrounded = new AtomicInteger();
        // The listener is added to the monitor's single instance and is never removed in this
        // test.
        ApplicationStateMonitor.getInstance().addApplicationStateListener(new ApplicationStateListener() {
            public void applicationForegrounded(ApplicationStateEvent e) {
                foregrounded.incrementAndGet();
            }

            public void applicationBackgrounded(ApplicationStateEvent e) {
                backgrounded.incrementAndGet();
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "message");
        // The dialog must really be showing before dismiss, so that a start has happened for the
        // later stop to follow.
        Host.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        dialog.dismiss();
        // The monitor starts out in the foreground, and reports the background once no start has
        // followed the stop for five seconds; the next start brings it back.
        Host.waitFor(() -> backgrounded.get() == 1);
        // A new dialog on the same activity is expected to be the start that moves the monitor
        // back to the foreground.
        new MessageDialogFragment().show(activity.getSupportFragmentManager(), "again");
        Host.waitFor(() -> foregrounded.get() == 1);
    }

    /**
     * Reads the text of the TextView with the given id inside a row or screen.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the packed ARGB value of a colour resource, the same form that getCurrentTextColor
     * returns, so the two can be compared directly.
     */
    private int color(int id) {
        return ctx.getResources().getColor(id);
    }
}
