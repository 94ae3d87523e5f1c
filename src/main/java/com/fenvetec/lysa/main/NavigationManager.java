package com.fenvetec.lysa.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fenvetec.lysa.R;

/**
 * Puts a screen into the main screen's content frame.
 */
public class NavigationManager {
	private static NavigationManager instance;

	private NavigationManager() {}

	public static NavigationManager getInstance() {
		if (instance == null) {
			instance = new NavigationManager();
		}
		return instance;
	}

	/**
	 * Replaces what the content frame shows, on the back stack so that Back returns to it.
	 */
	public void transitionToFragment(FragmentManager fm, Fragment fragment) {
		fm.beginTransaction()
				.replace(R.id.content_frame, fragment)
				.addToBackStack(null)
				.commit();
	}
}
