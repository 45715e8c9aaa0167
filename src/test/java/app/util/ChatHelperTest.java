/*
 * Drives ChatHelper's URL rewriting through the process-wide host settings in PluginKt: one test
 * switches the current area between 1 and 2, the other turns domain replacement on.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.ixnelin.moment.core.PluginKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CDN host rewriting that every avatar, image and file URL of the app passes through. */
@RunWith(RobolectricTestRunner.class)
public class ChatHelperTest {
    @After
    public void restoreHosts() {
        // Each test's changes are undone here so the next test starts on area 1 with no
        // replacement.
        PluginKt.setCurrentArea(1);
        PluginKt.setDomainReplace(false);
        PluginKt.setOldHostUrl("");
        PluginKt.setNewHostUrl("");
    }

    @Test
    public void urlsMoveToTheCurrentAreasHost() {
        String zh = PluginKt.getQnZhHost(), asia = PluginKt.getQnAsiaHost();
        PluginKt.setCurrentArea(1);
        // null gives an empty string, not null.
        assertEquals("", ChatHelper.replaceCdnHosts(null));
        assertEquals(zh + "avatar/1.png", ChatHelper.replaceCdnHosts("avatar/1.png"));
        // In area 1 a URL on the other area's host moves to this area's host; one already there is
        // left alone.
        assertEquals(zh + "img/2.jpg", ChatHelper.replaceCdnHosts(asia + "img/2.jpg"));
        assertEquals(zh + "img/2.jpg", ChatHelper.replaceCdnHosts(zh + "img/2.jpg"));
        // Local paths, content URIs and other hosts pass unchanged.
        assertEquals("/sdcard/a.jpg", ChatHelper.replaceCdnHosts("/sdcard/a.jpg"));
        assertEquals("content://media/1", ChatHelper.replaceCdnHosts("content://media/1"));
        assertEquals("https://other.example/x.png", ChatHelper.replaceCdnHosts("https://other.example/x.png"));
        // restoreCdnHosts prefixes the asia host even while area 1 is current.
        assertEquals(asia + "img/2.jpg", ChatHelper.restoreCdnHosts("img/2.jpg"));

        PluginKt.setCurrentArea(2);
        assertEquals(asia + "avatar/1.png", ChatHelper.replaceCdnHosts("avatar/1.png"));
        assertEquals(asia + "img/2.jpg", ChatHelper.replaceCdnHosts(zh + "img/2.jpg"));
    }

    @Test
    public void domainReplacementSwapsTheOldHostForTheNew() {
        String zh = PluginKt.getQnZhHost();
        PluginKt.setCurrentArea(1);
        PluginKt.setOldHostUrl(zh);
        PluginKt.setNewHostUrl("http://new.example/");
        // With replacement off, the old and new hosts have no effect.
        assertEquals(zh + "a.png", ChatHelper.replaceCdnHosts("a.png"));
        PluginKt.setDomainReplace(true);
        assertEquals("http://new.example/a.png", ChatHelper.replaceCdnHosts("a.png"));
        // An asia-host URL also ends on the new host.
        assertEquals("http://new.example/b.png", ChatHelper.replaceCdnHosts(PluginKt.getQnAsiaHost() + "b.png"));
    }
}
