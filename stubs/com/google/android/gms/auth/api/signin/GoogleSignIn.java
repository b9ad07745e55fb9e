// Stand-in for Google Sign-In (a sign-in service, not rebuilt here). The sign-in intent is answered
// by whoever plays the account picker: a result Intent with the extras "email", "displayName" and
// "photoUrl" (optional) is the chosen account; a result without "email" is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        }
        lastSignedInAccount = new GoogleSignInAccount(email, data.getStringExtra("displayName"), data.getStringExtra("photoUrl"));
        return Tasks.forResult(lastSignedInAccount);
    }
}
