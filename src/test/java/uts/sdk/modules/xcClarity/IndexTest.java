/*
 * Tests that initClarityByJs passes the project, user and custom user ids to Clarity, and that a
 * second call with null ids clears both user values left by the first.
 */
package uts.sdk.modules.xcClarity;

import static org.junit.Assert.*;

import com.jallavel.snplugin.Host;
import com.microsoft.clarity.Clarity;

import io.dcloud.uts.UTSAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    @Test
    public void initClarityStartsItForTheProjectAndUser() {
        UTSAndroid.INSTANCE.setUniActivity(Host.activity());
        IndexKt.initClarityByJs("project-1", "user-1", "custom-1");
        assertEquals("project-1", Clarity.getConfig().getProjectId());
        assertEquals("user-1", Clarity.getConfig().getUserId());
        assertEquals("custom-1", Clarity.getCustomUserId());
        // The second call replaces the earlier config rather than keeping user-1 or custom-1.
        IndexKt.initClarityByJs("project-2", null, null);
        assertNull(Clarity.getConfig().getUserId());
        assertNull(Clarity.getCustomUserId());
    }
}
