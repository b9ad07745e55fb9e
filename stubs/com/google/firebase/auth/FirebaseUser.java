// Stand-in for Firebase Authentication's user (see FirebaseAuth).
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Keeps an account's email, name and photo, set once.
 */
public class FirebaseUser {

    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    FirebaseUser(String email, String displayName, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
