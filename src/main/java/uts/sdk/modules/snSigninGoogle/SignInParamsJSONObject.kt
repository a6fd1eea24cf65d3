/*
 * JSON-object form of the sign-in parameters, converted by signInByJs.
 */
package uts.sdk.modules.snSigninGoogle

import io.dcloud.uts.UTSJSONObject

open class SignInParamsJSONObject : UTSJSONObject {
	constructor(){
		
	}
	open lateinit var serverClientId: String
}
