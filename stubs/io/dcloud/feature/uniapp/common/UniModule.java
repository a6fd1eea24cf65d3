// Stand-in for the uni-app module runtime: the base of every module. The runtime sets
// mUniSDKInstance and calls the activity hooks as the host's Activity resumes and pauses.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }
}
