/*
 * Opens a new CoachesToolFragment through NavigationManager when the view it listens to is
 * clicked.
 */
package com.fenvetec.lysa.coachestool;

import android.view.View;

import com.fenvetec.lysa.main.NavigationManager;

class LoginSuccessClickListener implements View.OnClickListener {
    final LoginSuccess loginSuccess;

     LoginSuccessClickListener(LoginSuccess loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    @Override
    public void onClick(View v) {
        // Each click builds a fresh fragment and uses the fragment manager of the activity that
        // hosts loginSuccess.
        CoachesToolFragment frag = new CoachesToolFragment();
        NavigationManager.getInstance().transitionToFragment(
                this.loginSuccess.getActivity().getSupportFragmentManager(),
                frag);
    }
}
