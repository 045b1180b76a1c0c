package com.obvizo.v2.stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Stand-in (not app code): starts the backend stand-in before the first test, as the device stand-in
 * does before the app, so that the application's own start (which asks the shop's infos once) finds
 * its servers. Named as surefire's JUnit listener in pom.xml.
 */
public class StandInFirst extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StandInServer.ensureStarted();
    }
}
