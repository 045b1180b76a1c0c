/*
 * Checks that fixed ids in the commerce R class resolve, through Robolectric's resources, to their
 * package-qualified names. It also checks that the core module's R holds the same value for a
 * shared id, and that a raw HTML resource opens and contains the [CONTENT] marker.
 */
package com.obvizo.v2.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's fixed resource ids (R.java, first commit) find their resources in the linked table. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void fixedIdsNameTheirResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("com.obvizo.v2.commerce:id/addAddressContainer", res.getResourceName(R.id.addAddressContainer));
        assertEquals("com.obvizo.v2.commerce:drawable/ic_card_visa", res.getResourceName(R.drawable.ic_card_visa));
        assertEquals("com.obvizo.v2.commerce:dimen/commerce_list_padding", res.getResourceName(R.dimen.commerce_list_padding));
        // the core's R is generated from the same table
        assertEquals(R.id.fragment_container, com.obvizo.v2.R.id.fragment_container);
        // The try-with-resources closes the raw stream; readAllBytes loads it whole before it is
        // decoded as UTF-8.
        try (InputStream in = res.openRawResource(R.raw.product_html)) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("[CONTENT]"));
        }
    }
}
