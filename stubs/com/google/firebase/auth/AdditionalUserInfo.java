// Stand-in for what Firebase Authentication tells of a signed-in account (see FirebaseAuth).
package com.google.firebase.auth;

public interface AdditionalUserInfo {

    boolean isNewUser();
}
