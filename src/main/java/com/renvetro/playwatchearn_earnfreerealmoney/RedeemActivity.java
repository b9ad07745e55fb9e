/*
 * Lets a signed-in user trade stored coins for a payout request. onCreate sets up the views and
 * shows an interstitial as soon as it loads. It then starts getUserInfo, which fills myUser from
 * the "User Info" record whose userEmailId matches the current user. listener binds three buttons.
 * Each button checks myUser against its coin price, calls removeCoinsFromUser to debit both the
 * local copy and the database, then calls giveRedeemRequest to write a new entry under "Redeem
 * Request Info". A press before myUser has arrived is treated as not enough coins.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public class RedeemActivity extends AppCompatActivity {
    private ProgressBar spinner;
    private Button redeem5Btn, redeem10Btn, redeem20Btn;
    private FirebaseUser user;
    private DatabaseReference userDatabaseReference, redeemRequestReference;
    /**
     * Local copy of the user's coin record. It is null until getUserInfo's first onChildAdded, and
     * the buttons read its balance to decide whether a payout is allowed.
     */
    private CoinRecord myUser;
    private InterstitialAd redeemInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        spinner = findViewById(R.id.redeem_progress_bar);
        // The spinner is hidden by whichever comes first: the interstitial loading or the user's
        // record arriving.
        spinner.setVisibility(View.VISIBLE);
        redeem5Btn = findViewById(R.id.redeem5Btn);
        redeem10Btn = findViewById(R.id.redeem10Btn);
        redeem20Btn = findViewById(R.id.redeem20Btn);

        // Initializing AdMob
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        redeemInterstitialAd = new InterstitialAd(this);
        String redeemInterstitialAdId = "YOUR_REDEEM_INTERSTITIAL_AD_UNIT_ID";
        redeemInterstitialAd.setAdUnitId(redeemInterstitialAdId);

        AdView redeemTopAdView = findViewById(R.id.redeemTopAdView);
        redeemTopAdView.loadAd(new AdRequest.Builder().build());
        AdView redeemBottomAdView = findViewById(R.id.redeemBottomAdView);
        redeemBottomAdView.loadAd(new AdRequest.Builder().build());

        // AdMob load ad for Redeem page
        redeemInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener is attached just after loadAd. Loading is asynchronous, so onAdLoaded still
        // arrives here and shows the ad at once over this screen.
        redeemInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                redeemInterstitialAd.show();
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

        // Getting the logged in user
        user = FirebaseAuth.getInstance().getCurrentUser();
        // Getting the user database reference
        userDatabaseReference = FirebaseDatabase.getInstance().getReference("User Info");
        redeemRequestReference = FirebaseDatabase.getInstance().getReference("Redeem Request Info");

        // Starts the asynchronous fetch of myUser. The buttons are live right away, so a press
        // before the data lands sees null and falls to the Not Enough Coin branch.
        getUserInfo();

        listener();
    }

    private void getUserInfo() {
        // The query matches records by email, so onChildAdded fires once per matching record and
        // myUser ends up as the last one delivered. The listener is never removed. Changes,
        // removals, moves and cancellation only hide the spinner and do not refresh myUser.
        userDatabaseReference.orderByChild("userEmailId").equalTo(user.getEmail()).addChildEventListener(new ChildEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                myUser = dataSnapshot.getValue(CoinRecord.class);
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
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

    private void listener() {

        redeem5Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price is 1000 coins per payout unit: 5000 for 5, 10000 for 10, 20000 for 20.
                // For example, a balance of 12000 passes this check and the 10 button's check but
                // fails the 20 button's. The null test covers presses before getUserInfo has
                // delivered the record.
                if (myUser != null && myUser.getCoins() >= 5000) {
                    spinner.setVisibility(View.VISIBLE);
                    // Coins are debited before the request is written. Neither call waits for the
                    // other's database write to finish.
                    removeCoinsFromUser(5000);
                    giveRedeemRequest(5);
                } else {
                    Toast.makeText(RedeemActivity.this, "Not Enough Coin", Toast.LENGTH_SHORT).show();
                }
            }
        });

        redeem10Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myUser != null && myUser.getCoins() >= 10000) {
                    spinner.setVisibility(View.VISIBLE);
                    removeCoinsFromUser(10000);
                    giveRedeemRequest(10);
                } else {
                    Toast.makeText(RedeemActivity.this, "Not Enough Coin", Toast.LENGTH_SHORT).show();
                }
            }
        });

        redeem20Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myUser != null && myUser.getCoins() >= 20000) {
                    spinner.setVisibility(View.VISIBLE);
                    removeCoinsFromUser(20000);
                    giveRedeemRequest(20);
                } else {
                    Toast.makeText(RedeemActivity.this, "Not Enough Coin", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * push() generates a new unique child key locally, so each call creates a separate request
     * even for identical payouts. The key is stored both as the child name and inside the record.
     */
    private void giveRedeemRequest(Integer payout) {
        String id = redeemRequestReference.push().getKey();
        RedeemRecord request = new RedeemRecord(id, user.getEmail(), payout);
        redeemRequestReference.child(id).setValue(request);
        // The confirmation appears as soon as setValue is issued, not after the server
        // acknowledges the write.
        Toast.makeText(this, "We have received your payout request. You will hear from us within 24 hours.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Debits in two places. myUser is decremented at once, so the next button check sees the lower
     * balance. A one-shot query then rereads the stored record and writes its coins minus
     * coinsToRemove; for example, stored 12000 with the 10 button writes 2000.
     */
    private void removeCoinsFromUser(int coinsToRemove) {
        spinner.setVisibility(View.VISIBLE);
        myUser.setCoins(myUser.getCoins() - coinsToRemove);
        final Query userQuery = userDatabaseReference.orderByChild("userEmailId").equalTo(user.getEmail());
        userQuery.addChildEventListener(new ChildEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Detaching on the first match makes this a single read. Later matches, and the
                // change caused by the coins write below, no longer reach this listener.
                userQuery.removeEventListener(this);
                CoinRecord storedUser = dataSnapshot.getValue(CoinRecord.class);
                if (storedUser != null) {
                    // The new value comes from the freshly read record, not from myUser, so the
                    // server debit is based on what the database held at read time.
                    userDatabaseReference.child(storedUser.getUserId()).child("coins").setValue(storedUser.getCoins() - coinsToRemove);
                }
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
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
}
