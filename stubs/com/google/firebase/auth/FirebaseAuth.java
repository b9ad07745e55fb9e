// Stand-in for Firebase Authentication (a sign-in service, not rebuilt here): keeps the accounts
// of this process in memory. An email signs up once; a Google ID token (see GoogleSignInAccount)
// signs in the account it names, made on first use. Tasks complete at once, with the user or the
// error, and report to their listeners as the real ones do.
package com.google.firebase.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> createUserWithEmailAndPassword(String email, String password) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return Tasks.forException(new IllegalArgumentException("Given String is empty or null"));
        }
        if (users.containsKey(email)) {
            return Tasks.forException(new IllegalStateException("The email address is already in use by another account."));
        }
        return signIn(new FirebaseUser(email, null, null));
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        Uri claims = Uri.parse("?" + credential.idToken);
        String email = claims.getQueryParameter("email");
        if (TextUtils.isEmpty(email)) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed."));
        }
        FirebaseUser user = users.get(email);
        if (user == null) {
            String picture = claims.getQueryParameter("picture");
            user = new FirebaseUser(email, claims.getQueryParameter("name"), picture == null ? null : Uri.parse(picture));
        }
        return signIn(user);
    }

    private Task<FirebaseUser> signIn(FirebaseUser user) {
        users.put(user.getEmail(), user);
        currentUser = user;
        return Tasks.forResult(user);
    }
}
