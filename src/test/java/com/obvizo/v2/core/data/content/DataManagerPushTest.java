/*
 * Calls two DataManager network loaders against the test push server and checks what they return.
 * Results come back through callbacks, so each one is stored in an AtomicReference. The test polls
 * with await until the reference is set before asserting.
 */
package com.obvizo.v2.core.data.content;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.obvizo.v2.core.data.models.GBPushSetting;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** DataManager reads the push server (backend stand-in): the settings by category, the history. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerPushTest {

    @Before
    public void startBackend() throws Exception {
        // The server must be running before any request is made.
        StandInServer.ensureStarted();
    }

    @Test
    public void pushSettingsAndHistory() throws Exception {
        AtomicReference<Map<String, List<GBPushSetting>>> settings = new AtomicReference<>();
        DataManager.instance().loadProfilePushSettings(new IDataManager.PushSettingsCallback() {
            @Override
            public void onSettingsLoaded(Map<String, List<GBPushSetting>> list) {
                settings.set(list);
            }

            @Override
            public void onSucess() {
            }

            @Override
            public void onError(String error) {
                // Any error fails the test at once instead of only waiting in await.
                fail(error);
            }
        });
        await(() -> settings.get() != null);
        // Settings come grouped by category name. The checks on the first and third Shop entries
        // depend on the server's data.
        List<GBPushSetting> shop = settings.get().get("Shop");
        assertNotNull(shop);
        assertEquals(-1, shop.get(0).getSubSectionIndex());
        assertFalse(shop.get(2).isEnabled());

        AtomicReference<IDataManager.PushsContainer> pushs = new AtomicReference<>();
        DataManager.instance().getCommercePushs(new IDataManager.PushsListener() {
            @Override
            public void pushsRetrieved(IDataManager.PushsContainer container) {
                pushs.set(container);
            }

            @Override
            public void pushsNotRetrieved() {
                fail("no pushes");
            }
        }, "s-profile", 1, false, false, true, true);
        await(() -> pushs.get() != null);
        // A nextPage of -1 is expected for this response, and the first push carries its item id
        // and section id.
        assertEquals(-1, pushs.get().nextPage);
        assertEquals("p-shirt", pushs.get().pushs.get(0).getItemId());
        assertEquals("2", pushs.get().pushs.get(0).getSectionId());
    }
}
