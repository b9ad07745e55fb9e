/*
 * Checks the login screen. The launcher opens it with its fields and buttons. Sign-up without a
 * password is refused. A sign-up creates the three records with their timers. A late time server
 * lets sign-up finish with a zero tap timer. A signed-in user is sent straight to Home.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.common.SignInButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestSupport {

    @Test
    public void launcherOpensTheLoginScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity that the manifest declares for this package.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = open(LoginActivity.class, launch);
        assertEquals("Email", ((EditText) login.findViewById(R.id.email_text)).getHint().toString());
        assertEquals("Password", ((EditText) login.findViewById(R.id.password_text)).getHint().toString());
        assertEquals("Sign Up", ((Button) login.findViewById(R.id.sign_up_btn)).getText().toString());
        assertTrue(login.findViewById(R.id.sign_in_button) instanceof SignInButton);
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void signUpStoresTheNewUserAndOpensHome() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.email_text, "new@example.com");
        // Only the email is typed, so the password is empty and sign-up stops with a toast and no
        // new screen.
        login.findViewById(R.id.sign_up_btn).performClick();
        idle();
        assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(login));

        long before = System.currentTimeMillis();
        signUp("new@example.com");
        assertEquals("Welcome new@example.com", ShadowToast.getTextOfLatestToast());
        CoinRecord coins = stored("User Info", "new@example.com", CoinRecord.class);
        assertEquals(Integer.valueOf(0), coins.getCoins());
        // The daily and hourly timers start at 0, while the tap and video timers are set near the
        // current time.
        assertEquals(0, coins.getDailyTimer());
        assertEquals(0, coins.getHourlyTimer());
        TapRecord taps = stored("User Tap Game Info", "new@example.com", TapRecord.class);
        assertEquals(Integer.valueOf(0), taps.getTapCount());
        assertTrue(Math.abs(taps.getTapTimer() - before) < 60000);
        VideoRecord videos = stored("User Video Game Info", "new@example.com", VideoRecord.class);
        assertEquals(Integer.valueOf(0), videos.getVideoCount());
        assertTrue(Math.abs(videos.getVideoTimer() - before) < 60000);

        // The time comes too late: the sign-up goes on without it.
        Thread lateServer = answerTimeLate();
        try {
            signUp("late@example.com");
        } finally {
            // Joining waits until the late reply is sent and the socket is closed, so
            // startTimeServer can bind port 123 again for later tests.
            lateServer.join();
            startTimeServer();
        }
        // Without a timely time answer, the tap timer keeps 0.
        assertEquals(0, stored("User Tap Game Info", "late@example.com", TapRecord.class).getTapTimer());
    }

    @Test
    public void returningUserGoesHomeAfterTheAd() {
        signUp("back@example.com");
        LoginActivity login = open(LoginActivity.class, null);
        // No click is needed: a user who is already signed in is sent on to Home as soon as the
        // login screen opens.
        assertEquals(HomeActivity.class.getName(), nextScreen(login).getComponent().getClassName());
    }
}
