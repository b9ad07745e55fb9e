/*
 * Runs the home screen: it shows the signed-in Firebase user's name, photo and live coin balance,
 * and each button opens an earning, redeem or lottery screen or claims a bonus. The balance comes
 * from a Realtime Database query on "User Info" matched by email. Its listener keeps the shared
 * myUser field and the balance text current. The daily bonus, the hourly bonus and the manual
 * refresh each load an interstitial first, and the action runs once the ad loads. The bonus
 * cooldowns are measured with an NTP server's clock, and a claim adds coins and stamps the claim
 * time on the user's record.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;

import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends AppCompatActivity {

    private Button dailyEarnBtn, hourlyEarnBtn, watchEarnBtn, tapEarnBtn, redeemBtn, lotteryBtn;
    private ImageButton coinRefreshBtn;
    /**
     * Latest coin record read for this user. It is set by the query listeners in updateUserCoins
     * and addCoinsToUser, and stays null until one of them delivers the record. While it is null,
     * earnDaily and earnHourly return without doing anything.
     */
    private CoinRecord myUser;
    /**
     * Points at the "User Info" node, and every coin read and write in this screen is a query or
     * child write on it.
     */
    private DatabaseReference userDatabaseReference;
    private FirebaseUser user;
    private TextView userProfileRealTimeCoin;
    /**
     * One interstitial per ad-gated action, so each button's ad request and listener are kept
     * apart from the others.
     */
    private InterstitialAd dailyBonusInterstitialAd, hourlyBonusInterstitialAd, coinRefreshInterstitialAd;
    private ProgressBar spinner;

    /**
     * Bonus cooldowns are timed against this host's NTP reply, so the device clock plays no part
     * in them.
     */
    private static final String TIME_SERVER = "time-a.nist.gov";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Lifts the StrictMode thread checks so getTime's host lookup and NTP request can run on
        // the main thread, where the ad callbacks call it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Initialises the ad SDK with the app id from resources before any ad below is built or
        // loaded.
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        dailyBonusInterstitialAd = new InterstitialAd(this);
        dailyBonusInterstitialAd.setAdUnitId("YOUR_DAILY_BONUS_AD_UNIT_ID");

        hourlyBonusInterstitialAd = new InterstitialAd(this);
        hourlyBonusInterstitialAd.setAdUnitId("YOUR_HOURLY_BONUS_AD_UNIT_ID");

        coinRefreshInterstitialAd = new InterstitialAd(this);
        coinRefreshInterstitialAd.setAdUnitId("YOUR_COIN_REFRESH_AD_UNIT_ID");

        // The banner is loaded once at start-up and does not depend on the interstitials.
        AdView mAdView = findViewById(R.id.homeAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // init must come before listener: listener sets handlers on the buttons that init looks
        // up, so reversing the order would dereference null fields.
        init();
        listener();
    }

    private void init() {
        spinner = findViewById(R.id.HomePageSpinner);
        // Stays visible until updateUserCoins' listener delivers the record or is cancelled.
        spinner.setVisibility(View.VISIBLE);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        userDatabaseReference =  FirebaseDatabase.getInstance().getReference("User Info");

        TextView userName =  findViewById(R.id.userProfileName);
        ImageView userPhoto = findViewById(R.id.userProfileImg);
        userProfileRealTimeCoin = findViewById(R.id.userProfileRTCoin);

        dailyEarnBtn = findViewById(R.id.daily_earn_btn);
        hourlyEarnBtn = findViewById(R.id.hourly_earn_btn);
        watchEarnBtn = findViewById(R.id.watch_earn_btn);
        tapEarnBtn = findViewById(R.id.tap_earn_btn);
        coinRefreshBtn = findViewById(R.id.coin_refresh_btn);
        redeemBtn = findViewById(R.id.redeemBtn);
        lotteryBtn = findViewById(R.id.lotto_earn_btn);

        // updateUserCoins at the end reads this user's email, so the screen requires a signed-in
        // user even though the name and photo steps check for null.
        user = mAuth.getCurrentUser();
        if (user != null) {
            // When no display name is set, the email is shown in its place.
            if(user.getDisplayName() == null)
                userName.setText(user.getEmail());
            else
                userName.setText(user.getDisplayName());
        }

        if (user != null && user.getPhotoUrl() != null) {
            String photoUrl = user.getPhotoUrl().toString();

            // Picasso loads the photo asynchronously and puts it into the image view when it
            // arrives.
            Picasso.with(this)
                    .load(photoUrl)
                    .into(userPhoto);
        }

        // First balance read, which also fills myUser so that the bonus buttons have a record to
        // check.
        updateUserCoins();
    }

    private void listener(){
        dailyEarnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.setVisibility(View.VISIBLE);

                // Each click makes a new ad request. The reward runs only from onAdLoaded, so a
                // failed load grants nothing and just hides the spinner.
                dailyBonusInterstitialAd.loadAd(new AdRequest.Builder().build());
                dailyBonusInterstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdLoaded() {
                        // earnDaily runs right after show() while the ad is on screen. It does its
                        // own cooldown check, so seeing the ad does not by itself earn coins.
                        dailyBonusInterstitialAd.show();
                        earnDaily();
                    }

                    @Override
                    public void onAdClosed() {
                        // Every way the ad can end hides the spinner.
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdOpened() {
                        spinner.setVisibility(View.GONE);
                    }
                });
            }
        });

        hourlyEarnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.setVisibility(View.VISIBLE);

                hourlyBonusInterstitialAd.loadAd(new AdRequest.Builder().build());
                hourlyBonusInterstitialAd.setAdListener(new AdListener(){

                    @Override
                    public void onAdLoaded() {
                        hourlyBonusInterstitialAd.show();
                        // Same flow as the daily button, but the reward comes from earnHourly.
                        earnHourly();
                    }

                    @Override
                    public void onAdClosed() {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdOpened() {
                        spinner.setVisibility(View.GONE);
                    }
                });

            }
        });

        // The watch, tap, redeem and lottery buttons go straight to their screens with no ad or
        // time check.
        watchEarnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                earnByWatch();
            }
        });

        tapEarnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                earnByTap();
            }
        });

        coinRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.setVisibility(View.VISIBLE);

                coinRefreshInterstitialAd.loadAd(new AdRequest.Builder().build());
                coinRefreshInterstitialAd.setAdListener(new AdListener(){

                    @Override
                    public void onAdLoaded() {
                        coinRefreshInterstitialAd.show();
                        // Attaches another email query through updateUserCoins, which re-reads the
                        // record and rewrites the balance text.
                        updateUserCoins();
                    }

                    @Override
                    public void onAdClosed() {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdOpened() {
                        spinner.setVisibility(View.GONE);
                    }
                });
            }
        });

        redeemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemByUser();
            }
        });

        lotteryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                earnByLottery();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the instruction item is handled; any other item goes to the default handling.
        int id = item.getItemId();
        if(id == R.id.instruction_menu){
            startActivity(new Intent(this, InstructionActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries "User Info" for children whose userEmailId equals the signed-in email and keeps
     * listening. onChildAdded fires for each matching record already stored and for any added
     * later; it copies the record into myUser and shows its coins. user must be non-null.
     */
    private void updateUserCoins(){
        userDatabaseReference.orderByChild("userEmailId").equalTo(user.getEmail()).addChildEventListener(new ChildEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                myUser = dataSnapshot.getValue(CoinRecord.class);
                if(myUser != null){
                    userProfileRealTimeCoin.setText(myUser.getCoins().toString());
                }
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Handling changes the same way as additions keeps myUser and the balance in step
                // with coin and timer writes, which the next cooldown check reads.
                onChildAdded(dataSnapshot, s);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                spinner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Grants 10 coins when dailyTimer is 0 (never claimed) or at least 86,400,000 ms (24 hours)
     * older than the NTP time. Otherwise it shows the time left. If the time lookup fails, it
     * shows an error and grants nothing.
     */
    private void earnDaily(){
        // No record has arrived yet, so there is no timer to compare against.
        if (myUser == null) return;
        try {
            long currentTime = getTime();
            // Example: with a claim stamped at 1,000,000,000 ms, the next claim is allowed from
            // 1,086,400,000 ms onward.
            if (myUser.getDailyTimer() == 0 || (currentTime - myUser.getDailyTimer()) >= 86400000L) {
                try {
                    // Stamps dailyTimer with this server time, so the next 24-hour window counts
                    // from this claim.
                    addCoinsToUser(currentTime, 10, "dailyTimer");
                    // Re-query so myUser and the balance text pick up the write.
                    updateUserCoins();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Milliseconds left in the window. The value is always positive here, because the
                // elapsed time in this branch is below 86,400,000.
                long remain = 86400000L - (currentTime - myUser.getDailyTimer());

                // Builds h:m:s without zero padding by subtracting the hours and minutes already
                // counted. remain = 3,723,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3,723 -
                // 3,720 = 3 seconds, so it shows "1:2:3".
                String timeLeft = Long.toString(TimeUnit.MILLISECONDS.toHours(remain)) + ":"
                        + Long.toString(TimeUnit.MILLISECONDS.toMinutes(remain) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remain)))
                        + ":" + Long.toString(TimeUnit.MILLISECONDS.toSeconds(remain) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remain)));
                spinner.setVisibility(View.GONE);
                Toast.makeText(HomeActivity.this, "Claim after "+ timeLeft, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            // Reached when the host lookup or NTP request fails. No coins are written.
            e.printStackTrace();
            spinner.setVisibility(View.GONE);
            Toast.makeText(HomeActivity.this, "Could not get the time. Try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds coins to the stored balance and writes currentTime into the named timer field
     * (dailyTimer or hourlyTimer as called here). Both writes go to the child keyed by the
     * record's userId. It runs its own email query, so the addition uses the balance in that
     * query's snapshot.
     */
    private void addCoinsToUser(final long currentTime, final int coins, final String timer) {
        spinner.setVisibility(View.VISIBLE);
        userDatabaseReference.orderByChild("userEmailId").equalTo(user.getEmail()).addChildEventListener(new ChildEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                myUser = dataSnapshot.getValue(CoinRecord.class);
                if(myUser != null){
                    // Shows the balance from before the addition. The new total reaches the text
                    // through updateUserCoins' onChildChanged.
                    userProfileRealTimeCoin.setText(myUser.getCoins().toString());
                    // Coins and timer are two separate setValue calls on fields of the same
                    // record.
                    userDatabaseReference.child(myUser.getUserId()).child("coins").setValue(myUser.getCoins() + coins);
                    userDatabaseReference.child(myUser.getUserId()).child(timer).setValue(currentTime);
                }
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Changes, including the ones this listener's own writes trigger, only hide the
                // spinner, so one claim does not add coins twice through this listener.
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                spinner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same check as earnDaily, but with a 14,400,000 ms (4-hour) window, the hourlyTimer field and
     * a 4-coin reward.
     */
    private void earnHourly(){
        if (myUser == null) return;
        try {
            long currentTime = getTime();
            if (myUser.getHourlyTimer() == 0 || (currentTime - myUser.getHourlyTimer()) >= 14400000L) {
                addCoinsToUser(currentTime, 4, "hourlyTimer");
                updateUserCoins();
            } else {
                // Example: a claim 3,600,000 ms ago leaves 10,800,000 ms, which shows as "3:0:0".
                long remain = 14400000L - (currentTime - myUser.getHourlyTimer());

                String timeLeft = Long.toString(TimeUnit.MILLISECONDS.toHours(remain)) + ":"
                        + Long.toString(TimeUnit.MILLISECONDS.toMinutes(remain) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remain)))
                        + ":" + Long.toString(TimeUnit.MILLISECONDS.toSeconds(remain) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remain)));
                spinner.setVisibility(View.GONE);
                Toast.makeText(HomeActivity.this, "Claim after " + timeLeft, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            spinner.setVisibility(View.GONE);
            Toast.makeText(HomeActivity.this, "Could not get the time. Try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These helpers only start the target activity and pass no extras.
     */
    private void earnByWatch(){
        Intent watchEarnIntent = new Intent(HomeActivity.this, WatchVideoActivity.class);
        startActivity(watchEarnIntent);
    }

    private void earnByTap(){
        Intent tapEarnIntent = new Intent(HomeActivity.this, TapGameActivity.class);
        startActivity(tapEarnIntent);
    }

    private void redeemByUser(){
        Intent redeemIntent = new Intent(HomeActivity.this, RedeemActivity.class);
        startActivity(redeemIntent);
    }

    private void earnByLottery(){
        Intent lotteryIntent = new Intent(HomeActivity.this, LotteryActivity.class);
        startActivity(lotteryIntent);
    }

    /**
     * Resolves the host and asks it for the time. It returns the transmit timestamp of the reply
     * as Java epoch milliseconds, the same unit as the stored timers. Both steps run on the
     * calling thread, and any failure comes out as IOException.
     */
    private static long getTime() throws IOException {
        NtpClient client = new NtpClient();
        InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
        TimeInfo timeInfo = client.getTime(inetAddress);
        return timeInfo.getMessage().getTransmitTimeStamp().getTime();   //server time
    }

}
