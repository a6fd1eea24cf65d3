/*
 * Tests the snSigninGoogle entry points. Before each test the host Activity is registered on
 * UTSAndroid and FirebaseAuth is signed out. signIn drives one round: signInByJs starts the
 * account chooser for a result, and the test checks the serverClientId the chooser was given. It
 * then hands a result Intent back through dispatchActivityResult under the chooser's request code.
 * signIn reads the newest answer right after dispatch, so the callback must have run by then. A
 * null Intent acts as a cancelled chooser.
 */
package uts.sdk.modules.snSigninGoogle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.jallavel.snplugin.Host;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSJSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    private static final String CLAIMS = "{\"sub\":\"uid-1\",\"name\":\"Ann Lee\",\"email\":\"ann@example.com\","
            + "\"picture\":\"https://example.com/ann.png\",\"aud\":\"server-1\"}";

    private Activity activity;
    private final List<UTSJSONObject> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Host.activity();
        UTSAndroid.INSTANCE.setUniActivity(activity);
        FirebaseAuth.getInstance().signOut();
    }

    /** An ID token as Google issues it, with these claims. */
    private static String idToken(String claims) {
        // Each part is base64url without padding. The claims part supplies the uid, name, email
        // and photo the tests expect, and the last part is fixed text.
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".signature";
    }

    /** signInByJs, then the account chooser's result handed back as the uni activity does. */
    private UTSJSONObject signIn(Intent chooserResult) {
        SignInParamsJSONObject params = new SignInParamsJSONObject();
        params.setServerClientId("server-1");
        IndexKt.signInByJs(params, result -> results.add((UTSJSONObject) result));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("server-1", chooser.intent.getStringExtra("serverClientId"));
        UTSAndroid.INSTANCE.dispatchActivityResult(chooser.requestCode, Activity.RESULT_OK, chooserResult);
        return results.get(results.size() - 1);
    }

    private UTSJSONObject signInAsAnn() {
        return signIn(new Intent().putExtra("idToken", idToken(CLAIMS)));
    }

    @Test
    public void signInWithAChosenAccount() {
        UTSJSONObject result = signInAsAnn();
        assertEquals(0, result.get("code"));
        UTSJSONObject user = (UTSJSONObject) result.get("user");
        // The user's token is the raw ID token exactly as the chooser returned it.
        assertEquals(idToken(CLAIMS), user.get("token"));
        // photoUrl is compared through toString, so its value need not be a String.
        assertEquals("https://example.com/ann.png", user.get("photoUrl").toString());
        assertEquals("Ann Lee", user.get("displayName"));
        assertEquals("uid-1", user.get("uid"));
        // A second sign-in while already signed in still answers, adding a second result.
        signInAsAnn();
        assertEquals(2, results.size());
    }

    @Test
    public void signInCancelledInTheChooser() {
        UTSJSONObject result = signIn(null);
        assertEquals(-1, result.get("code"));
        // A cancelled chooser answers errCode 12501 and leaves no user signed in.
        assertEquals(12501, result.get("errCode"));
        assertEquals("Sign in cancelled", result.get("msg"));
        assertFalse(IndexKt.isLoggedInByJs());
    }

    @Test
    public void signInWithATokenFirebaseCantRead() {
        // A string without the three dot-joined parts fails with a message that begins as shown.
        UTSJSONObject result = signIn(new Intent().putExtra("idToken", "not-a-token"));
        assertEquals(-1, result.get("code"));
        assertTrue(((String) result.get("msg")).startsWith("The Google ID token can't be read"));
    }

    @Test
    public void isLoggedIn() {
        assertFalse(IndexKt.isLoggedInByJs());
        signInAsAnn();
        assertTrue(IndexKt.isLoggedInByJs());
    }

    @Test
    public void getCurrentUser() {
        // null before any sign-in, because setUp signed FirebaseAuth out.
        assertNull(IndexKt.getCurrentUserByJs());
        signInAsAnn();
        UTSJSONObject user = (UTSJSONObject) IndexKt.getCurrentUserByJs();
        assertEquals("Ann Lee", user.get("displayName"));
        assertEquals("ann@example.com", user.get("email"));
        assertEquals("uid-1", user.get("uid"));
    }

    @Test
    public void signOut() {
        signInAsAnn();
        IndexKt.signOutByJs();
        assertFalse(IndexKt.isLoggedInByJs());
    }
}
