// Stand-in for Google Sign-In's account (see GoogleSignIn). Its ID token carries the account's
// claims (email, name, picture) as a query string, which the Firebase Authentication stand-in reads.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String email, String displayName, String photoUrl) {
        Uri.Builder claims = new Uri.Builder().appendQueryParameter("email", email);
        if (displayName != null) {
            claims.appendQueryParameter("name", displayName);
        }
        if (photoUrl != null) {
            claims.appendQueryParameter("picture", photoUrl);
        }
        idToken = claims.build().getEncodedQuery();
    }

    public String getIdToken() {
        return idToken;
    }
}
