/*
 * Builds one multi-line text block from every LeagueInfo field, puts it in the league_info view,
 * then lets MainActivity.showBanner add this screen's banner. A field never stored shows as
 * nothing after its label, for example "Phone: " followed by an empty value.
 */
package com.fenvetec.lysa.leagueInfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetec.lysa.Banner.BannerListHolder;
import com.fenvetec.lysa.R;
import com.fenvetec.lysa.main.MainActivity;

/**
 * The League Info screen: the contact details that LeagueInfo keeps.
 */
public class LeagueInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_league_info, container, false);
		LeagueInfo info = LeagueInfo.getInstance(getActivity());
		// Latitude is placed before longitude here, the reverse of LeagueInfo's declaration order.
		String text = info.getLeagueName() + "\n"
				+ info.getAdmin() + ", " + info.getTitle() + "\n"
				+ "Phone: " + info.getPhone() + "\n"
				+ "Mobile: " + info.getMobile() + "\n"
				+ "Email: " + info.getEmail() + "\n"
				+ info.getAddress() + "\n"
				+ info.getCity() + ", " + info.getState() + " " + info.getZip() + "\n"
				+ "Location: " + info.getLatitude() + ", " + info.getLongitude() + "\n"
				+ "Website: " + info.getWebsite() + "\n"
				+ "Facebook: " + info.getFacebook() + "\n"
				+ "Twitter: " + info.getTwitter();
		((TextView) root.findViewById(R.id.league_info)).setText(text);
		// When no banner is held for this screen, showBanner returns early and the banner view
		// keeps its layout state.
		MainActivity.showBanner(root, BannerListHolder.BANNER_LEAGUE_INFO);
		return root;
	}
}
