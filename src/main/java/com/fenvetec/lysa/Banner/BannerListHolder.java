package com.fenvetec.lysa.Banner;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvetec.lysa.database.BannerDataHandler;
import com.fenvetec.lysa.service.BannerServiceHelper;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Process-wide singleton caching the current banners and an index of them by screen key "1" to
 * "4". No method here is synchronized.
 */
public class BannerListHolder {
	/**
	 * Dictionary keys; each equals String.valueOf of a 1-based screen number.
	 */
	public static final String BANNER_LEAGUE_INFO = "1";
	public static final String BANNER_MY_TEAMS = "2";
	public static final String BANNER_NOTIFICATIONS = "3";
	public static final String BANNER_SCHEDULE = "4";

	private static BannerListHolder dh;
	private List<Banner> bannerList;
	private Dictionary<String, List<Banner>> bannerDictionary;

	private static boolean beenInitialized = false;

	private BannerListHolder() {}

	/**
	 * Lazily creates the single instance on first call.
	 */
	public static BannerListHolder getDataHandler() {
		if (dh == null) {
			dh = new BannerListHolder();
		}

		return dh;
	}

	public static void setBannerList(List<Banner> listOBanners) {
		// Marked initialized even for an empty list, in which case the dictionary is set to null.
		beenInitialized = true;

		BannerListHolder dh = BannerListHolder.getDataHandler();
		dh.bannerList = listOBanners;

		buildBannerDictionary();
	}

	/**
	 * An empty list leaves the dictionary null rather than four empty lists, so every screen
	 * lookup then returns null. Each banner's screen must be 1 to 4; any other value finds no list
	 * and add throws NullPointerException.
	 */
	private static void buildBannerDictionary() {
		BannerListHolder dh = BannerListHolder.getDataHandler();

		if (dh.bannerList.size() == 0) {
			dh.bannerDictionary = null;
			return;
		}

		dh.bannerDictionary = new Hashtable<String, List<Banner>>();
		dh.bannerDictionary.put(BANNER_LEAGUE_INFO, new ArrayList<Banner>());
		dh.bannerDictionary.put(BANNER_MY_TEAMS, new ArrayList<Banner>());
		dh.bannerDictionary.put(BANNER_NOTIFICATIONS, new ArrayList<Banner>());
		dh.bannerDictionary.put(BANNER_SCHEDULE, new ArrayList<Banner>());


		for (int i = 0; i < dh.bannerList.size(); i++) {
			Banner banner = dh.bannerList.get(i);
			List<Banner> screenBannerList = dh.bannerDictionary.get(String.valueOf(banner.getScreen()));
			screenBannerList.add(banner);
		}
	}

	/**
	 * Gets the list of banners for a given screen.
	 * 
	 * @param screen 1-based screen number as a string
	 * @return List of banners for the given screen. Null if the screen is invalid or no banners are loaded
	 */
	public static List<Banner> getBannersForScreen(String screen) {
		// Non-numeric input such as "abc", or a number outside 1 to 4 such as "5", returns null
		// without touching the holder.
		Integer screenNumber = 0;

		try {
			screenNumber = Integer.parseInt(screen);
		} catch (Exception ex) {
			return null;
		}

		if (screenNumber < 1 || screenNumber > 4) {
			return null;
		}


		BannerListHolder dh = BannerListHolder.getDataHandler();

		// Null before any list is set and after an empty list is set.
		if (dh.bannerDictionary == null) {
			return null;
		}

		// An empty list when banners are loaded but none targets this screen.
		return dh.bannerDictionary.get(String.valueOf(screenNumber));
	}

	/**
	 * Call this after setBannerList to verify that the holder was initialized
	 */
	public static boolean hasBeenInitialized() {
		return beenInitialized;
	}

	/**
	 * Retrieves the banners from either the web service or local DB.
	 * 
	 * @param mContext Passed down to AsyncTask for setting the BannerListHolder's true state
	 * @param isDeviceOnline If we're online, call the banner web service and store in our table.
	 * @param doneSignal Once the AsyncTask finishes, we decrement the doneSignal to signal to the caller that we are done.
	 */
	public static void retrieveBanners(final Context mContext, boolean isDeviceOnline, final CountDownLatch doneSignal) {
		// Arguments are copied in through instantiate because an anonymous class cannot declare a
		// constructor.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			private Context mContext;
			private boolean isDeviceOnline;
			private CountDownLatch doneSignal;

			/**
			 * Constructor for this AsyncTask
			 * 
			 * @param isDeviceOnline Do we want to call the web service or the DB to retrieve the banners
			 * @param mContext This is used so we know how to get to the resources we need for retrieving the info from the DB if the user is offline
			 * @param doneSignal We decrement this signal when we finish the background task
			 */
			public AsyncTask<Void, Void, Void> instantiate(boolean isDeviceOnline, Context mContext, CountDownLatch doneSignal) {
				this.mContext = mContext;
				this.isDeviceOnline = isDeviceOnline;
				this.doneSignal = doneSignal;

				return this;
			}



			@Override
			protected Void doInBackground(Void... params) {
				// Call the banner web service if the device is online; otherwise, retrieve them from the DB
				if (isDeviceOnline) {
					// This path saves new banners, deletes stale rows, then fills the holder from
					// the table, as the offline branch does.
					List<Banner> listOBanners = BannerServiceHelper.getBanners(mContext);
					BannerDataHandler dbBanner = new BannerDataHandler(mContext);
					dbBanner.open();
					List<String> listOBannerHashesToKeep = new ArrayList<String>();
					for (Banner banner:listOBanners) {
						listOBannerHashesToKeep.add(banner.getHash());
						// Inserts only when the hash is not already cached, so an existing row is
						// never rewritten.
						if (!dbBanner.doesExistInDB(banner.getHash())) {
							List<Banner> bannersToSave = new ArrayList<Banner>();
							bannersToSave.add(banner);
							dbBanner.saveBannerList(bannersToSave);
						}
					}
					// Runs after the inserts so new rows are among the kept hashes; an empty
					// service list deletes nothing.
					dbBanner.removeOrphans(listOBannerHashesToKeep);
					setBannerList(dbBanner.getBannerList());
					dbBanner.close();
				} else {
					BannerDataHandler dbBanner = new BannerDataHandler(mContext);
					dbBanner.open();
					setBannerList(dbBanner.getBannerList());
					dbBanner.close();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread, so callers must not await the latch there.
				doneSignal.countDown();
			}
		}.instantiate(isDeviceOnline, mContext, doneSignal);
		// The shared pool lets this run alongside other tasks instead of on the serial default
		// executor.
		AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
	}

}
