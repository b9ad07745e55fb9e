/*
 * Gives the app tests shared steps: it starts a local NTP time server on UDP port 123, drives
 * activities in Robolectric, and reads and writes the app's Firebase database records by email.
 * Every step that sets off asynchronous work calls idle(), so that callbacks posted to the main
 * looper run before the test asserts anything. answerTimeLate leaves timeServer null, so a caller
 * must call startTimeServer again afterwards.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import org.apache.commons.net.examples.ntp.SimpleNTPServer;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

/** Steps a user takes, run in Robolectric with the time server on this machine (stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    private static SimpleNTPServer timeServer;

    @BeforeClass
    public static void startTimeServer() throws IOException {
        // @BeforeClass runs once for each subclass, so the server is only created when the field
        // holds none.
        if (timeServer == null) {
            timeServer = new SimpleNTPServer(123);
            timeServer.start();
        }
    }

    /** Puts in the time server's place one that answers the next request 5 s late, with an empty packet. */
    static Thread answerTimeLate() throws IOException, InterruptedException {
        // Stops and forgets the server so that a later startTimeServer creates a fresh one on the
        // same port.
        timeServer.stop();
        timeServer = null;
        DatagramSocket socket = null;
        // Right after stop() the port may still be held, so binding is retried every 10 ms until
        // it succeeds.
        while (socket == null) {
            try {
                socket = new DatagramSocket(123);
            } catch (BindException stillClosing) {
                Thread.sleep(10);
            }
        }
        // If no request arrives within 30 s, receive throws a timeout (an IOException), which the
        // thread rethrows wrapped, so the thread cannot wait forever.
        socket.setSoTimeout(30000);
        // Copied into an effectively final variable, which both the lambda and the
        // try-with-resources header require.
        DatagramSocket lateSocket = socket;
        Thread late = new Thread(() -> {
            try (lateSocket) {
                // An NTP packet is 48 bytes, so the buffer holds exactly one request.
                DatagramPacket request = new DatagramPacket(new byte[48], 48);
                lateSocket.receive(request);
                Thread.sleep(5000);
                // The reply is all zeros and goes back to the address the request came from; the
                // socket then closes and frees the port.
                lateSocket.send(new DatagramPacket(new byte[48], 48, request.getSocketAddress()));
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        late.start();
        // Returned so that the caller can join it, and only then rebind port 123.
        return late;
    }

    /** Runs what the app posted to the main thread: ads, database answers, task listeners. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // whatever those steps posted.
        T opened = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return opened;
    }

    static Intent nextScreen(Activity from) {
        // Robolectric removes the intent from its record when returning it, so a second call gives
        // the next started activity or null.
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Throws ClassCastException if the id is not an EditText.
     */
    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Signs up on the login screen; returns the intent that opens Home once the ad closes. */
    static Intent signUp(String email) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.email_text, email);
        type(login, R.id.password_text, "secret1");
        // A click alone only queues the sign-up work; idle() lets the ad and database callbacks
        // finish.
        login.findViewById(R.id.sign_up_btn).performClick();
        idle();
        Intent home = nextScreen(login);
        // home is null if no activity was started, and this line then fails with a
        // NullPointerException, not an assertion error.
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** The user's one record under the given reference, read as the app reads it. */
    static <T> T stored(String reference, String email, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Queries by the userEmailId child, and each match arrives through onChildAdded once
        // idle() delivers it.
        FirebaseDatabase.getInstance().getReference(reference).orderByChild("userEmailId").equalTo(email)
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                        found.add(snapshot.getValue(type));
                    }

                    @Override
                    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot snapshot) {
                    }

                    @Override
                    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        // Requires exactly one match, so a missing or duplicated record fails the test.
        assertEquals(1, found.size());
        return found.get(0);
    }

    static void store(String reference, String key, String property, Object value) {
        // Overwrites a single property of one record, leaving its other fields as they are.
        FirebaseDatabase.getInstance().getReference(reference).child(key).child(property).setValue(value);
    }

    static void removeUserInfo(String email) {
        // Writing null at the record's userId key deletes the whole record.
        FirebaseDatabase.getInstance().getReference("User Info")
                .child(stored("User Info", email, CoinRecord.class).getUserId()).setValue(null);
    }

    static void setCoins(String email, int coins) {
        store("User Info", stored("User Info", email, CoinRecord.class).getUserId(), "coins", coins);
    }
}
