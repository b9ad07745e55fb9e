/*
 * Exercises Google sign-in through the sign-in stubs. A cancelled pick shows an error toast and
 * stays on the login screen. A picked account creates the coin, tap and video records with zero
 * counts, and Home shows its name and photo. Signing in again after clearing Firebase's current
 * user opens Home straight away and keeps the stored coins.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Native graphics make Bitmap creation and PNG compression produce real image data that can be
 * loaded again later.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleSignInTest extends AppTestSupport {

    /**
     * Gives each test a fresh folder and deletes it afterwards, photo included.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Plays the account picker: answers the sign-in intent that the button started. */
    private static void pickAccount(LoginActivity login, Intent account) {
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // nextScreen consumes the sign-in intent that the button started, and the result is
        // delivered to the login activity as its answer.
        shadowOf(login).receiveResult(nextScreen(login), Activity.RESULT_OK, account);
        idle();
    }

    @Test
    public void googleAccountSignsInAndOpensHome() throws Exception {
        File photo = folder.newFile("ann.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes an 8×8 PNG so that Home has a local photo URL to load.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LoginActivity login = open(LoginActivity.class, null);
        // An empty Intent has no email extra, so the stub reports cancellation with status code
        // 12501.
        pickAccount(login, new Intent());
        assertEquals("12501: Sign in cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(login));

        pickAccount(login, new Intent().putExtra("email", "ann@example.com").putExtra("displayName", "Ann")
                .putExtra("photoUrl", Uri.fromFile(photo).toString()));
        assertEquals("Welcome Ann", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(0), stored("User Info", "ann@example.com", CoinRecord.class).getCoins());
        assertEquals(Integer.valueOf(0), stored("User Tap Game Info", "ann@example.com", TapRecord.class).getTapCount());
        assertEquals(Integer.valueOf(0), stored("User Video Game Info", "ann@example.com", VideoRecord.class).getVideoCount());

        HomeActivity home = open(HomeActivity.class, nextScreen(login));
        assertEquals("Ann", ((TextView) home.findViewById(R.id.userProfileName)).getText().toString());
        ImageView picture = home.findViewById(R.id.userProfileImg);
        // Polls at most 50 times; each pass sleeps 100 ms and advances the looper by 300 ms, so
        // the wait is about 5 s of real time at most.
        for (int wait = 0; wait < 50 && picture.getDrawable() == null; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // Picasso batches its results
        }
        assertNotNull(picture.getDrawable());

        // Signed out of the app, the Google account still on the device: signing in keeps the records.
        setCoins("ann@example.com", 7);
        // Clears FirebaseAuth's private currentUser field by reflection so that the app sees no
        // signed-in user; the test depends on that field name.
        Field currentUser = FirebaseAuth.class.getDeclaredField("currentUser");
        currentUser.setAccessible(true);
        currentUser.set(FirebaseAuth.getInstance(), null);
        login = open(LoginActivity.class, null);
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        // The 7 coins set earlier survive, showing that this sign-in does not reset the existing
        // records.
        assertEquals(Integer.valueOf(7), stored("User Info", "ann@example.com", CoinRecord.class).getCoins());
        assertEquals(Integer.valueOf(0), stored("User Tap Game Info", "ann@example.com", TapRecord.class).getTapCount());
    }
}
