/*
 * Typed sign-in parameters holding the server client ID that signIn passes to requestIdToken.
 */
package uts.sdk.modules.snSigninGoogle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SignInParams : UTSObject {
	@JsonNotNull
	open var serverClientId: String;
	constructor(serverClientId: String){
		this.serverClientId = serverClientId
	}
}
