// Stand-in for Firebase Authentication, which is not served and signs in through Google's servers.
package com.google.firebase.ktx

object Firebase
