// Stand-in for Firebase Authentication, which is not served and signs in through Google's servers.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
