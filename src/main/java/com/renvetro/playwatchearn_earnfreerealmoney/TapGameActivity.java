/*
 * Runs a tap-to-earn game. The user taps a button through a 250-step countdown, and finishing a
 * round shows an interstitial and then calls addTapDataOfUser. That method reads the user's "User
 * Tap Game Info" record and, through addCoinsToUser, credits 5 coins to the matching "User Info"
 * record for each of the first 20 rounds of a cycle. After 20 rounds, a further credit waits until
 * 24 hours have passed since the cycle's first round, measured by getTime against an NTP server.
 * The count field holds the progress of the current round, and the database records hold progress
 * across rounds.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public class TapGameActivity extends AppCompatActivity {

    // Variables for user, database, counters and spinner
    private FirebaseUser user;
    /**
     * The last tap record read by addTapDataOfUser. Its tapCount and tapTimer drive the credit
     * rules.
     */
    private TapRecord tapGame;
    private CoinRecord myUser;
    private DatabaseReference tapGameDatabaseReference, userDatabaseReference;
    /**
     * Taps left in the current round, shown in tapCounterTxt. It is reset to 250 when a round
     * completes.
     */
    private int count = 250;
    private ProgressBar spinner;
    private TextView tapCounterTxt;
    private InterstitialAd tapEarnInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tap_game);

        // Permitting everything on the main thread lets getTime's blocking NTP lookup run from
        // database callbacks on the UI thread without StrictMode rejecting it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        spinner = findViewById(R.id.TapGamePageSpinner);
        spinner.setVisibility(View.VISIBLE);

        // Initializing AdMob
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        tapEarnInterstitialAd = new InterstitialAd(this);
        String tapEarnInterstitialAdId = "YOUR_TAP_EARN_INTERSTITIAL_AD_UNIT_ID";
        tapEarnInterstitialAd.setAdUnitId(tapEarnInterstitialAdId);

        AdView tapGameAdView = findViewById(R.id.tapGameAdView);
        tapGameAdView.loadAd(new AdRequest.Builder().build());

        // Getting the logged in user
        user = FirebaseAuth.getInstance().getCurrentUser();
        // Getting the user database reference
        tapGameDatabaseReference = FirebaseDatabase.getInstance().getReference("User Tap Game Info");
        userDatabaseReference = FirebaseDatabase.getInstance().getReference("User Info");

        // Finding tap image button
        ImageButton tapBtn = findViewById(R.id.tap_image_btn);
        // Finding tap counter textview
        tapCounterTxt = findViewById(R.id.tapCounterTxt);

        // AdMob load ad for TapGame
        tapEarnInterstitialAd.loadAd(new AdRequest.Builder().build());
        // This first listener only shows the ad that opens the screen. tapGame replaces it with
        // one that records a finished round.
        tapEarnInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                tapEarnInterstitialAd.show();
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the ad is clicked.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the interstitial ad is opened.
            }
        });

        // Tap button click listener
        tapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapGame();
            }
        });
    }

    // For tap game in which user has to tap image button 250 times before earning 5 coins
    @SuppressLint("SetTextI18n")
    private void tapGame() {
        // Taps 1 to 250 move the display from 249 down to 0. The next tap, with count at 0,
        // completes the round, so a round takes 251 taps in total.
        if (count != 0)
        {
            count--;
            tapCounterTxt.setText(Integer.toString(count));
        }
        else {
            // Count is reset before the ad request, so further taps start a new round immediately,
            // independent of the ad.
            count = 250;
            spinner.setVisibility(View.VISIBLE);
            tapEarnInterstitialAd.loadAd(new AdRequest.Builder().build());
            // Setting a new listener replaces the one from onCreate. The round is recorded whether
            // the ad loads or fails, so a missing ad never blocks the credit. When the ad does
            // load, the round is recorded at show time, not when the ad is closed.
            tapEarnInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    tapEarnInterstitialAd.show();
                    addTapDataOfUser();
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the ad is closed.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    addTapDataOfUser();
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the ad is clicked.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the interstitial ad is opened.
                }
            });
        }
    }

    /**
     * Reads the user's coin record once and writes coins + 5 under its userId, for example 120
     * becomes 125. It then hides the spinner that was shown when the round finished.
     */
    private void addCoinsToUser() {
        final Query userQuery = userDatabaseReference.orderByChild("userEmailId").equalTo(user.getEmail());
        userQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Detaching on the first match makes this a one-time read, so the coins write
                // below is issued once per call.
                userQuery.removeEventListener(this);
                myUser = dataSnapshot.getValue(CoinRecord.class);
                userDatabaseReference.child(myUser.getUserId()).child("coins").setValue(myUser.getCoins()+5);
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Applies the cycle rules from the stored tapCount. Counts 0 to 19 each credit 5 coins, 100
     * per cycle, and count 0 also stamps tapTimer with NTP time. From count 20 on, a credit is
     * given only once 24 hours (86,400,000 ms) have passed since tapTimer. That credit resets
     * tapCount to 0 and returns, so the next round starts a fresh cycle and restamps the timer.
     * Otherwise the remaining time is shown and the count still rises.
     */
    private void addTapDataOfUser() {
        final Query tapQuery = tapGameDatabaseReference.orderByChild("userEmailId").equalTo(user.getEmail());
        tapQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                tapQuery.removeEventListener(this);
                tapGame = dataSnapshot.getValue(TapRecord.class);
                // If the NTP call fails here, tapTimer keeps its stored value and the flow still
                // continues to the credit below.
                if (tapGame.getTapCount() == 0)
                {
                    try {
                        long time= getTime();
                        tapGameDatabaseReference.child(tapGame.getUserId()).child("tapTimer").setValue(time);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Checking if user has completed 20 tap game
                if (tapGame.getTapCount() <= 19)
                {
                    addCoinsToUser();
                }
                if (tapGame.getTapCount() >= 20)
                {
                    long time = 0;
                    try {
                        time = getTime();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Example: with tapTimer at T and now at T + 25 h, elapsed is 90,000,000 ms.
                    // That is at least 86,400,000, so coins are credited and the cycle restarts.
                    if ((time - tapGame.getTapTimer()) >= (24*60*60*1000))
                    {
                        addCoinsToUser();
                        tapGameDatabaseReference.child(tapGame.getUserId()).child("tapCount").setValue(0);
                        Toast.makeText(TapGameActivity.this, "Added 5 coins", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Example: 3,723,000 ms left gives 1 hour, 62 − 60 = 2 minutes and 3723 −
                        // 3720 = 3 seconds, shown as 1:2:3 with no zero padding.
                        long timeUntilAddCoin = (24*60*60*1000) - (time - tapGame.getTapTimer());
                        String formattedTime=Long.toString(TimeUnit.MILLISECONDS.toHours(timeUntilAddCoin))+":"+Long.toString(TimeUnit.MILLISECONDS.toMinutes(timeUntilAddCoin) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeUntilAddCoin)))+":"+Long.toString(TimeUnit.MILLISECONDS.toSeconds(timeUntilAddCoin) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeUntilAddCoin)));
                        Toast.makeText(TapGameActivity.this, "Coin will be credited after "+formattedTime, Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached on every path except the reset and a failed NTP read at count 20 or
                // more. A waiting round therefore still advances the count, for example from 20 to
                // 21.
                Integer tapCount = (tapGame.getTapCount() + 1);
                tapGameDatabaseReference.child(tapGame.getUserId()).child("tapCount").setValue(tapCount);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Host name resolved and queried by getTime.
     */
    private static final String TIME_SERVER = "time-a.nist.gov";

    // Current time in milliseconds, taken from the NTP server
    private static long getTime() throws IOException {
        // Resolves the host and queries it synchronously on the calling thread. An unresolvable
        // host or a network failure surfaces as IOException, which callers catch. The value
        // returned is the server's transmit timestamp converted to Java epoch milliseconds.
        NtpClient timeClient = new NtpClient();
        TimeInfo timeInfo = timeClient.getTime(InetAddress.getByName(TIME_SERVER));

        return timeInfo.getMessage().getTransmitTimeStamp().getTime();
    }
}
