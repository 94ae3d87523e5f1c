package com.fenvetec.lysa.coachestool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetec.lysa.R;

/**
 * Shown once a coach's device is registered; its button opens the Coaches Tool.
 */
public class LoginSuccess extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_login_success, container, false);
		root.findViewById(R.id.open_tool).setOnClickListener(new LoginSuccessClickListener(this));
		return root;
	}
}
