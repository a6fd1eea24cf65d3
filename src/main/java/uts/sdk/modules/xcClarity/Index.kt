/*
 * Starts Microsoft Clarity on Android with a project id and optional user ids; the second function
 * just passes its arguments to the first.
 */
package uts.sdk.modules.xcClarity

import com.microsoft.clarity.Clarity
import com.microsoft.clarity.ClarityConfig
import io.dcloud.uts.UTSAndroid

fun initClarity(id: String, userId: String?, customId: String?) {
    val config = ClarityConfig(id, userId)
    Clarity.initialize(UTSAndroid.appContext, config)
    Clarity.setCustomUserId(customId)
}

fun initClarityByJs(
    id: String,
    userId: String?,
    customId: String?
) {
    initClarity(id, userId, customId)
}
