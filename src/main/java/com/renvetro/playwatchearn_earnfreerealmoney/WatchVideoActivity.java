/*
 * Credits coins for watching rewarded video ads. init shows an interstitial on entry and, once it
 * closes, requests a rewarded video; pressing channel1 plays that video if one is loaded.
 * onRewarded calls addVideoDataOfUser, which reads the user's "User Video Game Info" record and,
 * through addCoinsToUser, credits 5 coins to the "User Info" record for each of the first 5 videos
 * of a cycle. After that, a credit waits until 4 hours have passed since the cycle began, timed
 * with getTime against an NTP server. Closing a rewarded video requests the next one.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/**
 * The activity itself is the rewarded-video listener registered in init, so the overrides below
 * receive that ad's events.
 */
public class WatchVideoActivity extends AppCompatActivity implements RewardedVideoAdListener {

    // Variables for user, database, spinner, videoAd and buttons
    private ProgressBar spinner;
    private Button channel1;
    private FirebaseUser user;
    private CoinRecord myUser;
    /**
     * The last video record read by addVideoDataOfUser. Its videoCount and videoTimer drive the
     * credit rules.
     */
    private VideoRecord videoGame;
    private DatabaseReference videoGameDatabaseReference, userDatabaseReference;
    private InterstitialAd videoEarnInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_video);

        // Permitting everything on the main thread lets getTime's blocking NTP lookup run from
        // database callbacks on the UI thread without StrictMode rejecting it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        init();
        listener();
    }

    private void init() {
        channel1 = findViewById(R.id.channel1Watch);
        spinner = findViewById(R.id.watch_earn_progress_bar);
        // The spinner is hidden only when the entry interstitial loads or right after a video
        // button press.
        spinner.setVisibility(View.VISIBLE);

        // Initializing AdMob
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        videoEarnInterstitialAd = new InterstitialAd(this);
        String videoEarnInterstitialAdId = "YOUR_VIDEO_EARN_INTERSTITIAL_AD_UNIT_ID";
        videoEarnInterstitialAd.setAdUnitId(videoEarnInterstitialAdId);

        AdView adViewTop = findViewById(R.id.adViewTop);
        adViewTop.loadAd(new AdRequest.Builder().build());
        AdView adViewBottom = findViewById(R.id.adViewBottom);
        adViewBottom.loadAd(new AdRequest.Builder().build());

        // AdMob load ad for VideoGame
        videoEarnInterstitialAd.loadAd(new AdRequest.Builder().build());
        // When the entry interstitial is dismissed, onAdClosed requests a rewarded video again.
        // This is in addition to the request at the end of init.
        videoEarnInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                videoEarnInterstitialAd.show();
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
                loadRewardedVideoAd();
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

        // Getting the logged in user
        user = FirebaseAuth.getInstance().getCurrentUser();
        // Getting the user database reference
        videoGameDatabaseReference = FirebaseDatabase.getInstance().getReference("User Video Game Info");
        userDatabaseReference = FirebaseDatabase.getInstance().getReference("User Info");

        // Setting up the rewarded video ad
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    /**
     * Each call requests a new video with the fixed ad unit id. It is called from init, after the
     * interstitial closes and after each rewarded video closes.
     */
    private void loadRewardedVideoAd() {
        String channel1AdsId = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
        mRewardedVideoAd.loadAd(channel1AdsId,
                new AdRequest.Builder().build());
    }

    private void listener() {
        channel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.setVisibility(View.VISIBLE);
                channel1Video();
            }
        });
    }

    /**
     * If no video is loaded yet, the press only flashes the spinner. The spinner is hidden right
     * after show() is called, not when the video ends.
     */
    private void channel1Video() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Code to be executed when an ad finishes loading.
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Code to be executed when the ad is displayed.
    }

    @Override
    public void onRewardedVideoStarted() {
        // Code to be executed when the video starts playing.
    }

    /**
     * Reloading on close prepares a video for the next press.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        // Code to be executed when the ad is closed.
        loadRewardedVideoAd();
    }

    /**
     * The SDK calls this when the viewer earns the reward. It is the only place a watched video is
     * counted.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        // Code here to reward the user
        addVideoDataOfUser();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Code to be executed when the user has left the app.
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Code to be executed when the reward video ad failed to load.
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Code to be executed when the video has completed playing.
    }

    /**
     * Reads the user's coin record and writes coins + 5 under its userId, for example 40 becomes
     * 45. This listener is not removed, so it stays attached after the credit and fires
     * onChildAdded again only for records that newly match the email.
     */
    private void addCoinsToUser() {
        userDatabaseReference.orderByChild("userEmailId").equalTo(user.getEmail()).addChildEventListener(new ChildEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                myUser = dataSnapshot.getValue(CoinRecord.class);
                if (myUser != null) {
                    userDatabaseReference.child(myUser.getUserId()).child("coins").setValue(myUser.getCoins()+5);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Applies the cycle rules from the stored videoCount. Counts 0 to 4 each credit 5 coins, 25
     * per cycle, and count 0 stamps videoTimer with NTP time. From 5 on, a credit needs 4 hours
     * (14,400,000 ms) since videoTimer. That credit resets videoCount to 0 and returns before the
     * increment. Otherwise the remaining wait is shown and the count still rises. The query
     * listener is not removed after the first match.
     */
    private void addVideoDataOfUser() {
        videoGameDatabaseReference.orderByChild("userEmailId").equalTo(user.getEmail()).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                videoGame = dataSnapshot.getValue(VideoRecord.class);
                // A failed NTP read here leaves videoTimer as stored and still lets counts up to 4
                // earn coins.
                if (videoGame.getVideoCount() == 0)
                {
                    try {
                        long time= getTime();
                        videoGameDatabaseReference.child(videoGame.getUserId()).child("videoTimer").setValue(time);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Checking if user has completed 5 video game
                if (videoGame.getVideoCount() <= 4)
                {
                    addCoinsToUser();
                }
                if (videoGame.getVideoCount() >= 5)
                {
                    long time = 0;
                    try {
                        time = getTime();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Example: with the timer at T and now at T + 3 h, elapsed is 10,800,000 ms.
                    // That is below 14,400,000, so there is no credit and 3,600,000 ms remain.
                    if ((time - videoGame.getVideoTimer()) >= (4*60*60*1000))
                    {
                        addCoinsToUser();
                        videoGameDatabaseReference.child(videoGame.getUserId()).child("videoCount").setValue(0);
                        Toast.makeText(WatchVideoActivity.this, "5 Coins Added", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else
                    {
                        long timeUntilAddCoin = (4*60*60*1000) - (time - videoGame.getVideoTimer());
                        // With 3,600,000 ms remaining: 1 hour, 60 − 60 = 0 minutes and 3600 − 3600
                        // = 0 seconds, shown as 1:0:0.
                        String formattedTime = Long.toString(TimeUnit.MILLISECONDS.toHours(timeUntilAddCoin)) + ":" + Long.toString(TimeUnit.MILLISECONDS.toMinutes(timeUntilAddCoin) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeUntilAddCoin))) + ":" + Long.toString(TimeUnit.MILLISECONDS.toSeconds(timeUntilAddCoin) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeUntilAddCoin)));
                        Toast.makeText(WatchVideoActivity.this, "Coin will be credited after " + formattedTime, Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after a credit for counts 0 to 4 and after the waiting message, for example
                // 5 becomes 6. The reset path, and a failed NTP read at 5 or more, return before
                // reaching it.
                Integer videoCount = (videoGame.getVideoCount() + 1);
                videoGameDatabaseReference.child(videoGame.getUserId()).child("videoCount").setValue(videoCount);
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
        // Resolves the host and queries it synchronously on the calling thread. Lookup or network
        // failure surfaces as IOException, which callers catch. The result is the server's
        // transmit timestamp converted to Java epoch milliseconds.
        NtpClient timeClient = new NtpClient();
        TimeInfo timeInfo = timeClient.getTime(InetAddress.getByName(TIME_SERVER));

        return timeInfo.getMessage().getTransmitTimeStamp().getTime();
    }
}
