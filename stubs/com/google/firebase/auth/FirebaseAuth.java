// Stand-in for Firebase Authentication (a sign-in service, not rebuilt here): keeps the accounts
// of this process in memory. An email signs up once; a Google ID token (see GoogleSignInAccount)
// signs in the account it names, made on first use. Tasks complete at once, with the result (which
// tells whether the account is new) or the error, and report to their listeners as the real ones
// do; an empty email or password is refused at the call, as the real one refuses it.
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

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        if (users.containsKey(email)) {
            return Tasks.forException(new IllegalStateException("The email address is already in use by another account."));
        }
        return signIn(new FirebaseUser(email, null, null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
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

    private Task<AuthResult> signIn(FirebaseUser user) {
        boolean newUser = users.put(user.getEmail(), user) == null;
        currentUser = user;
        return Tasks.forResult(() -> () -> newUser);
    }
}
