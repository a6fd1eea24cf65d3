// Stand-in for Google Play services, which only runs as the device's Play services app.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The account chooser: it is asked for an ID token for the server client ID. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("serverClientId", options.serverClientId);
    }

    /** This stand-in keeps no Google account signed in, so there is nothing to clear. */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
