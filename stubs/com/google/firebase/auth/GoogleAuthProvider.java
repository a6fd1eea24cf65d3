// Stand-in for Firebase Authentication, which is not served and signs in through Google's servers.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    /** A Google credential; this stand-in signs in with the ID token alone. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
