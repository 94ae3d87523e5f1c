package com.fenvetec.lysa.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetec.lysa.Banner.Banner;
import com.fenvetec.lysa.Banner.BannerListHolder;
import com.fenvetec.lysa.R;
import com.fenvetec.lysa.coachestool.CoachesToolFragment;
import com.fenvetec.lysa.coachestool.LoginFragment;
import com.fenvetec.lysa.database.NotificationsDataHandler;
import com.fenvetec.lysa.database.ScheduleDataHandler;
import com.fenvetec.lysa.database.TeamsDataHandler;
import com.fenvetec.lysa.leagueInfo.LeagueInfoFragment;
import com.fenvetec.lysa.notification.NotificationBadgeHandler;
import com.fenvetec.lysa.notification.NotificationsFragment;
import com.fenvetec.lysa.schedule.EventListHolder;
import com.fenvetec.lysa.schedule.ScheduleFragment;
import com.fenvetec.lysa.service.CoachesToolServiceHelper;
import com.fenvetec.lysa.service.InternetDetector;
import com.fenvetec.lysa.service.LeagueInfoServiceHelper;
import com.fenvetec.lysa.service.MyTeamsServiceHelper;
import com.fenvetec.lysa.service.NotificationServiceHelper;
import com.fenvetec.lysa.service.ScheduleServiceHelper;
import com.fenvetec.lysa.teams.MyTeamsFragment;
import com.fenvetec.lysa.teams.MyTeamsListHolder;
import com.fenvetec.lysa.teams.Team;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * The launcher: a navigation list over a content frame. On start it loads the league's data, from
 * the league's servers when online and from the local database otherwise, then shows League Info.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Receives on the main thread what inBackground's work returned.
	 */
	public interface Done<T> {
		void with(T result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		NotificationBadgeHandler.setNavDrawerBadgeCounter((TextView) findViewById(R.id.nav_badge));
		NotificationBadgeHandler.pushBadgeCount();

		View.OnClickListener navigation = v -> {
			int id = v.getId();
			if (id == R.id.nav_coaches_tool) {
				openCoachesTool();
			} else if (id == R.id.nav_my_teams) {
				show(new MyTeamsFragment());
			} else if (id == R.id.nav_schedule) {
				show(new ScheduleFragment());
			} else if (id == R.id.nav_notifications) {
				show(new NotificationsFragment());
			} else {
				show(new LeagueInfoFragment());
			}
		};
		for (int id : new int[] {R.id.nav_league_info, R.id.nav_my_teams, R.id.nav_schedule,
				R.id.nav_notifications, R.id.nav_coaches_tool}) {
			findViewById(id).setOnClickListener(navigation);
		}
		load();
	}

	private void show(Fragment fragment) {
		NavigationManager.getInstance().transitionToFragment(getSupportFragmentManager(), fragment);
	}

	/**
	 * The teams are loaded first and handed to the holder on the main thread, since the holder
	 * notifies list adapters; the rest of the load needs the followed teams.
	 */
	private void load() {
		final Context ctx = getApplicationContext();
		final boolean online = InternetDetector.getInstance(this).isOnline();
		inBackground(() -> {
			if (online) {
				LeagueInfoServiceHelper.initLeagueInfo(ctx);
			}
			return loadTeams(ctx, online);
		}, teams -> {
			MyTeamsListHolder.getDataHandler().setTeamList(teams);
			inBackground(() -> {
				loadFollowedTeamData(ctx, online);
				return null;
			}, nothing -> {
				NotificationBadgeHandler.pushBadgeCount();
				findViewById(R.id.loading).setVisibility(View.GONE);
				show(new LeagueInfoFragment());
			});
		});
	}

	private static List<Team> loadTeams(Context ctx, boolean online) {
		TeamsDataHandler teamsData = new TeamsDataHandler(ctx);
		teamsData.open();
		// A 304 Not Modified gives an empty list, which keeps the stored teams.
		List<Team> serverTeams = online ? MyTeamsServiceHelper.getTeamsInfo(ctx) : new ArrayList<Team>();
		List<Team> teams = serverTeams.isEmpty() ? teamsData.returnAllTeams() : teamsData.updateAllTeams(serverTeams);
		teamsData.close();
		return teams;
	}

	private static void loadFollowedTeamData(Context ctx, boolean online) throws InterruptedException {
		if (online) {
			NotificationServiceHelper.associateSelfWithTeamNotifications(ctx);
		}
		refreshSchedule(ctx, online);

		NotificationsDataHandler notifications = new NotificationsDataHandler(ctx);
		notifications.open();
		if (online) {
			notifications.updateNotifications(NotificationServiceHelper.getNotifications(ctx));
		}
		// Sets the badge count
		notifications.returnNotifications();
		notifications.close();

		// The latch is counted down on the main thread, so it is awaited only here.
		CountDownLatch bannersDone = new CountDownLatch(1);
		BannerListHolder.retrieveBanners(ctx, online, bannersDone);
		bannersDone.await();
	}

	/**
	 * Online, the followed teams' events are fetched and stored first; either way EventListHolder
	 * then gets the stored ones.
	 */
	public static void refreshSchedule(Context ctx, boolean online) {
		ScheduleDataHandler schedule = new ScheduleDataHandler(ctx);
		schedule.open();
		if (online) {
			schedule.updateFollowedTeamEvents(ScheduleServiceHelper.getScheduleInfo(ctx));
		}
		EventListHolder.getDataHandler().setEventList(schedule.returnFollowedTeamEvents());
		schedule.close();
	}

	/**
	 * A device with a valid token goes straight to the tool; any other signs in first.
	 */
	private void openCoachesTool() {
		final Context ctx = getApplicationContext();
		inBackground(() -> CoachesToolServiceHelper.isDeviceAuthorized(ctx),
				authorized -> show(authorized ? new CoachesToolFragment() : new LoginFragment()));
	}

	/**
	 * Shows the first banner for the screen in the view's banner image; a tap opens its link.
	 */
	public static void showBanner(View root, String screen) {
		List<Banner> banners = BannerListHolder.getBannersForScreen(screen);
		if (banners == null || banners.isEmpty()) {
			return;
		}
		final Banner banner = banners.get(0);
		ImageView view = (ImageView) root.findViewById(R.id.banner);
		view.setImageBitmap(BitmapFactory.decodeByteArray(banner.getImage(), 0, banner.getImage().length));
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(v -> v.getContext().startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()))));
	}

	/**
	 * Runs work off the main thread, then hands its result to done, if any, on the main thread.
	 */
	public static <T> void inBackground(final Callable<T> work, final Done<T> done) {
		AsyncTask<Void, Void, T> task = new AsyncTask<Void, Void, T>() {
			@Override
			protected T doInBackground(Void... params) {
				try {
					return work.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			protected void onPostExecute(T result) {
				if (done != null) {
					done.with(result);
				}
			}
		};
		AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
}
