/*
 * Reads the name and key fields when the log-in button is pressed and runs
 * CoachesToolServiceHelper.registerDevice off the main thread. Back on the main thread, a token
 * with a non-null token string moves the content frame to LoginSuccess through NavigationManager;
 * otherwise the token's error text is shown in the login_error view.
 */
package com.fenvetec.lysa.coachestool;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetec.lysa.R;
import com.fenvetec.lysa.main.MainActivity;
import com.fenvetec.lysa.main.NavigationManager;
import com.fenvetec.lysa.service.CoachesToolServiceHelper;

/**
 * Signs a coach's device in with a name and a key; on success LoginSuccess shows, otherwise the
 * error that registerDevice gives.
 */
public class LoginFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_login, container, false);
		root.findViewById(R.id.log_in).setOnClickListener(v -> {
			// All three field values are read here on the main thread, before the background work,
			// which only receives the strings.
			final String firstName = text(root, R.id.first_name);
			final String lastName = text(root, R.id.last_name);
			final String key = text(root, R.id.key);
			final Context ctx = getActivity().getApplicationContext();
			MainActivity.inBackground(() -> CoachesToolServiceHelper.registerDevice(firstName, lastName, key, ctx),
					token -> {
						// A null token string is the failure case, and getError then supplies the
						// text to show.
						if (token.getToken() != null) {
							NavigationManager.getInstance().transitionToFragment(
									getActivity().getSupportFragmentManager(), new LoginSuccess());
						} else {
							((TextView) root.findViewById(R.id.login_error)).setText(token.getError());
						}
					});
		});
		return root;
	}

	/**
	 * Casts the view with that id to TextView and returns a copy of its current text as a String.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
