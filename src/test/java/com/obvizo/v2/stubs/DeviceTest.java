package com.obvizo.v2.stubs;

import static org.junit.Assert.assertEquals;

import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * The start command's session with a short script: the app boots from its launcher on the root
 * screen, a tab is opened, and back closes the app.
 */
public class DeviceTest extends DeviceSession {

    private static String visitedTab;

    @BeforeClass
    public static void script() {
        System.setProperty("device.script", "texts\nclick Bag\nstack\nback\n");
    }

    @Override
    protected void run(String line) throws Exception {
        if (line.equals("back")) {
            visitedTab = ((HomeRootActivity) topActivity()).getCurrentSectionId();
        }
        super.run(line);
    }

    @After
    public void theAppWentThroughTheScript() {
        assertEquals(Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG), visitedTab);
        assertEquals(0, stackSize());
    }
}
