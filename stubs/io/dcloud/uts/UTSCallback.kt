// Stand-in for the UTS runtime: a script function handed to a UTS module.
package io.dcloud.uts

fun interface UTSCallback {
    fun invoke(result: Any?)
}
