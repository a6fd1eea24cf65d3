/*
 * Signs the user in with Google through Firebase Authentication and exposes login state, current
 * user and sign-out to the uni-app layer. signIn builds a Google client with the caller's server
 * client ID and registers a one-shot activity-result listener. It then opens the account chooser
 * and turns the returned ID token into a Firebase credential. The callback gets a code 0 object
 * with user fields, or a code -1 object with an error message. The ByJs functions wrap the Kotlin
 * ones for JSON parameters and callbacks.
 */
package uts.sdk.modules.snSigninGoogle

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

/**
 * 判断是否有google账号登录过
 */
fun isLoggedIn(): Boolean {
	return Firebase.auth.currentUser !== null;
}
/**
 * 获取当前登录用户的昵称、邮箱和用户ID
 */
fun getCurrentUser(): Any? {
	// null when nobody is signed in
	val user = Firebase.auth.currentUser ?: return null;
	return object: UTSJSONObject() {
		var displayName = user.displayName;
		var email = user.email;
		var uid = user.uid;
	};
}
/**
 * 退出登录
 */
fun signOut(): Unit {
	Firebase.auth.signOut();
}
/**
 * 登录
 */
fun signIn(params: SignInParams, callback: ((result: Any) -> Unit)): Unit {
	// Throws if no uni activity is available; this activity hosts both the chooser and the
	// Firebase completion listener.
	val uniActivity: Activity = UTSAndroid.getUniActivity()!!;
	val auth = Firebase.auth;
	// request code used to recognise the Google sign-in activity result
	val rcSignIn = 9001;
	val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
	.requestIdToken(params.serverClientId)
	.requestEmail()
	.build();
	val client = GoogleSignIn.getClient(uniActivity, gso);
	// Registered before the chooser is launched at the end of signIn, so the result cannot arrive
	// before a handler exists.
	UTSAndroid.onAppActivityResult({ requestCode, resultCode, data ->
		if (requestCode == rcSignIn) {
			val task = GoogleSignIn.getSignedInAccountFromIntent(data)
			try {
				// Google Sign In was successful, authenticate with Firebase
				val account = task.getResult(ApiException::class.java)!!;
				// The ID token is present because requestIdToken was set with the server client
				// ID; no access token is passed.
				val credential = GoogleAuthProvider.getCredential(account.idToken!!, null);
				val signInTask = auth.signInWithCredential(credential);
				signInTask.addOnCompleteListener(uniActivity, { task ->
					if (task.isSuccessful) {
						// Sign in success, return the signed-in user's information
						val currentUser = auth.currentUser!!;
						callback(object: UTSJSONObject() {
							var code: Number = 0;
							var msg = "success";
							var user = object: UTSJSONObject() {
								var token = account.idToken;
								var photoUrl = currentUser.photoUrl;
								var displayName = currentUser.displayName;
								var uid = currentUser.uid;
							};
						});
					} else {
						// If sign in fails, report the error
						console.log("signInWithCredential:failure", task.exception);
						callback(object: UTSJSONObject() {
							var code: Number = -1;
							var msg = task.exception!!.message;
						});
					}
					// Runs after both success and failure, clearing the Google client's signed-in
					// account while the Firebase session stays.
					client.signOut();
				});
			} catch (e: ApiException) {
				// Google Sign In failed
				console.log("Google sign in failed", e);
				callback(object: UTSJSONObject() {
					var code: Number = -1;
					var errCode = e.statusCode;
					var msg = e.statusMessage;
				});
			}
		}
		// Removes the listener after the first activity result of any request code, so each signIn
		// call handles only one result.
		UTSAndroid.offAppActivityResult();
	});
	uniActivity.startActivityForResult(client.signInIntent, rcSignIn);
}
fun isLoggedInByJs(): Boolean {
	return isLoggedIn();
}
fun getCurrentUserByJs(): Any? {
	return getCurrentUser();
}
fun signOutByJs() {
	signOut();
}
fun signInByJs(params: SignInParamsJSONObject, callback: UTSCallback) {
	// Only serverClientId is copied into the typed params; the JS callback receives the same
	// result object unchanged.
	signIn(SignInParams(params.serverClientId), { result ->
		callback.invoke(result);
	});
}
