/*
 * Drives the coaches tool sign-in and message screens end to end against the local league server.
 * Before each test the server's league state is reloaded and MainActivity is launched again. A
 * test signs in through LoginFragment, then waits for the result text the screen shows. The first
 * test sends one accepted and one censored message, then restarts the activity to check that the
 * earlier sign-in opens the tool straight away.
 */
package com.fenvetec.lysa.coachestool;

import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvetec.lysa.Host;
import com.fenvetec.lysa.LysaTestRunner;
import com.fenvetec.lysa.R;
import com.fenvetec.lysa.main.MainActivity;

import leagueserver.LeagueServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(LysaTestRunner.class)
public class CoachesToolTest {
    private ActivityController<MainActivity> app;

    @Before
    public void startServerAndApp() throws Exception {
        LeagueServer.start();
        app = Host.launch();
    }

    @Test
    public void aSignedInCoachSendsMessagesAndLaterOpensTheToolDirectly() {
        signIn("COACH-46-7731", LoginSuccess.class);
        click(R.id.open_tool, CoachesToolFragment.class);
        ((Spinner) app.get().findViewById(R.id.team_spinner)).setSelection(2);
        send("Practice moved to 6 pm", "success");
        // The server masks a listed word with one asterisk per letter and rejects the message. The
        // result line is then expected to show that masked text instead of "success".
        send("Nobody likes a loser", "Nobody likes a *****");

        app.pause().stop().destroy();
        app = Host.launch();
        // A fresh activity must go straight to CoachesToolFragment from the nav item, so the
        // sign-in has to have been kept across the restart.
        click(R.id.nav_coaches_tool, CoachesToolFragment.class);
    }

    @Test
    public void aWrongKeyShowsTheError() {
        signIn("COACH-00-0000", LoginFragment.class);
        // An unknown key gets status 403 from the server, and the login screen is expected to show
        // that code as its error.
        Host.waitFor(() -> text(R.id.login_error).equals("403"));
    }

    private void signIn(String key, Class<? extends Fragment> then) {
        click(R.id.nav_coaches_tool, LoginFragment.class);
        ((TextView) app.get().findViewById(R.id.first_name)).setText("Sam");
        ((TextView) app.get().findViewById(R.id.last_name)).setText("Lee");
        ((TextView) app.get().findViewById(R.id.key)).setText(key);
        click(R.id.log_in, then);
    }

    private void send(String message, String outcome) {
        ((TextView) app.get().findViewById(R.id.message_text)).setText(message);
        app.get().findViewById(R.id.send).performClick();
        Host.waitFor(() -> text(R.id.send_result).equals(outcome));
    }

    private void click(int id, Class<? extends Fragment> screen) {
        Host.tap(app.get(), id, screen);
    }

    private String text(int id) {
        return ((TextView) app.get().findViewById(id)).getText().toString();
    }
}
