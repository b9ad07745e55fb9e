/*
 * Signs the user in through Firebase Auth, either with Google or by creating an email-and-password
 * account. After sign-in it shows an interstitial and opens HomeActivity once the ad closes or
 * fails to load. A user who is already signed in skips sign-in and goes straight to the ad. A new
 * account gets three database records linked by email: a coin record in "User Info", plus tap and
 * video game records stamped with the NTP time. Google sign-in passes through
 * startActivityForResult, onActivityResult and handleSignInResult before reaching
 * firebaseAuthWithGoogle.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;

public class LoginActivity extends AppCompatActivity {

    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    /**
     * Parent nodes for the coin, tap game and video game records created for each new account.
     */
    private DatabaseReference userDatabaseReference, tapGameDatabaseReference, videoGameDatabaseReference;

    private InterstitialAd mInterstitialAd;
    private ProgressBar spinner;

    /**
     * Request code that onActivityResult matches to pick out the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * NTP host used for the creation time of the game records; HomeActivity uses the same host for
     * its bonus timing.
     */
    private static final String TIME_SERVER = "time-a.nist.gov";

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Allows getTime's network calls on the main thread, where the sign-in callbacks run it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        mAuth = FirebaseAuth.getInstance();
        userDatabaseReference =  FirebaseDatabase.getInstance().getReference("User Info");
        tapGameDatabaseReference = FirebaseDatabase.getInstance().getReference("User Tap Game Info");
        videoGameDatabaseReference = FirebaseDatabase.getInstance().getReference("User Video Game Info");

        SignInButton signInButton = findViewById(R.id.sign_in_button);

        spinner = findViewById(R.id.loginPageSpinner);
        spinner.setVisibility(View.GONE);

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_LOGIN_AD_UNIT_ID");

        // Only a signed-out user gets a working sign-in button. A signed-in user goes straight to
        // the ad and then HomeActivity.
        if(FirebaseAuth.getInstance().getCurrentUser() == null) {
            // Configure sign-in to request the user's ID token and email address.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

            signInButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    signInWithGoogle();
                }
            });

        }
        else {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            // Stays visible until the ad loads or fails.
            spinner.setVisibility(View.VISIBLE);
            LoginScreenAdListener();
        }
    }

    /**
     * Makes the interstitial the hand-off to HomeActivity. A loaded ad is shown, and closing it or
     * failing to load it starts the home screen.
     */
    private void LoginScreenAdListener(){
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                Intent signInIntent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(signInIntent);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                spinner.setVisibility(View.GONE);
                // Calling onAdClosed directly means a failed ad still opens the home screen.
                onAdClosed();
            }

            // Leaving the app through the ad does nothing; navigation waits for onAdClosed.
            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {
                spinner.setVisibility(View.GONE);
                mInterstitialAd.show();
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Reuses an account from an earlier Google sign-in if there is one. Otherwise it opens
     * Google's sign-in screen, whose result comes back to onActivityResult under RC_SIGN_IN.
     */
    private void signInWithGoogle(){
        spinner.setVisibility(View.VISIBLE);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        else {
            firebaseAuthWithGoogle(account);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Returns a completed task; a failed or cancelled sign-in shows up as ApiException in
            // handleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed sign-in as ApiException, and its message is shown as a
            // toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            firebaseAuthWithGoogle(account);

        } catch (ApiException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Turns the Google ID token into a Firebase credential; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        FirebaseUser user = mAuth.getCurrentUser();

                        String welcomeMessage = String.format("Welcome %s", user.getDisplayName());
                        // True only on the first Firebase sign-in for this account, so the three
                        // records are written for new users only.
                        if (task.getResult().getAdditionalUserInfo().isNewUser()) {
                            // Stays 0 if the time lookup fails, and the game records are then
                            // stamped with 0.
                            long currentTime = 0;
                            try {
                                currentTime = getTime();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The push key is used both as the child key and as the userId inside
                            // CoinRecord; HomeActivity writes coins through child(userId).
                            String userId = userDatabaseReference.push().getKey();

                            CoinRecord newUser = new CoinRecord(userId, user.getEmail());

                            userDatabaseReference.child(userId).setValue(newUser);

                            // Each game record has its own push key and is linked to the coin
                            // record only by the email.
                            String tapGameKey = tapGameDatabaseReference.push().getKey();
                            TapRecord newTapGameUser = new TapRecord(tapGameKey, newUser.getUserEmailId(), currentTime);

                            tapGameDatabaseReference.child(tapGameKey).setValue(newTapGameUser);

                            String videoGameKey = videoGameDatabaseReference.push().getKey();
                            VideoRecord newVideoGameUser = new VideoRecord(videoGameKey, newUser.getUserEmailId(), currentTime);

                            videoGameDatabaseReference.child(videoGameKey).setValue(newVideoGameUser);
                        }

                        Toast.makeText(LoginActivity.this, welcomeMessage, Toast.LENGTH_SHORT).show();

                        // HomeActivity opens only once this ad closes or fails to load.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        LoginScreenAdListener();
                    }
                    else if (task.getException() != null) {
                        Toast.makeText(LoginActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(LoginActivity.this, "Unknown Error Occurred.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Creates a Firebase account from the two text fields. Both values are trimmed, and if either
     * is empty the method stops with a message. On success it always writes the coin, tap and
     * video records, then runs the same ad hand-off as Google sign-in.
     */
    public void newUserSignUp(View view){
        spinner.setVisibility(View.VISIBLE);
        //Get Email ID
        EditText emailEditText = findViewById(R.id.email_text);
        String emailId = emailEditText.getText().toString().trim();

        //Get Password
        EditText passwordEditText = findViewById(R.id.password_text);
        String password = passwordEditText.getText().toString().trim();

        if (emailId.isEmpty() || password.isEmpty()) {
            spinner.setVisibility(View.GONE);
            Toast.makeText(this, "Enter your email and password", Toast.LENGTH_SHORT).show();
            return;
        }

        mAuth.createUserWithEmailAndPassword(emailId, password)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        FirebaseUser user = mAuth.getCurrentUser();
                        String displayName = user.getDisplayName();
                        String emailAddress = user.getEmail();
                        String welcomeMessage;

                        // When no display name is set, the greeting uses the email.
                        if(displayName == null){
                            welcomeMessage = String.format("Welcome %s", emailAddress);
                        }
                        else {
                            welcomeMessage = String.format("Welcome %s", displayName);
                        }

                        // Stays 0 if the lookup fails, and the game records then carry 0.
                        long currentTime = 0;
                        try {
                            currentTime = getTime();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        String userId = userDatabaseReference.push().getKey();

                        CoinRecord newUser = new CoinRecord(userId, user.getEmail());

                        userDatabaseReference.child(userId).setValue(newUser);

                        String tapGameKey = tapGameDatabaseReference.push().getKey();
                        TapRecord newTapGameUser = new TapRecord(tapGameKey, newUser.getUserEmailId(), currentTime);

                        tapGameDatabaseReference.child(tapGameKey).setValue(newTapGameUser);

                        String videoGameKey = videoGameDatabaseReference.push().getKey();
                        VideoRecord newVideoGameUser = new VideoRecord(videoGameKey, newUser.getUserEmailId(), currentTime);

                        videoGameDatabaseReference.child(videoGameKey).setValue(newVideoGameUser);

                        Toast.makeText(LoginActivity.this, welcomeMessage, Toast.LENGTH_SHORT).show();

                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        LoginScreenAdListener();
                    }
                    else {
                        Toast.makeText(LoginActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Same lookup as HomeActivity's: returns the server's transmit time in epoch milliseconds or
     * throws IOException.
     */
    private static long getTime() throws IOException {
        NtpClient client = new NtpClient();
        InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
        TimeInfo timeInfo = client.getTime(inetAddress);
        return timeInfo.getMessage().getTransmitTimeStamp().getTime();   //server time
    }
}
