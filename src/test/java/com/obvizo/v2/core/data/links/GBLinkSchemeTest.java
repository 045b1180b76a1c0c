/*
 * Checks how GBLinkScheme.parse reads the app's links into a type, section and item ids, extra
 * path segments and query values, both for the app's own scheme and for web URLs on the app's
 * domain. It also checks how GBLinksManager lists the scheme and www variants of a base URL.
 */
package com.obvizo.v2.core.data.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's internal links as read from their URLs. */
@RunWith(RobolectricTestRunner.class)
public class GBLinkSchemeTest {

    @Test
    public void customSchemeLinks() {
        // With both a section and an item given, the link is an ITEM. The path value is split on
        // slashes into its segments, and any other key, such as order_id, stays in the query map.
        GBLinkScheme item = GBLinkScheme.parse("obvizo://open?section=9&item=42&path=orders/42&order_id=7");
        assertEquals("9", item.getSectionId());
        assertEquals("42", item.getItemId());
        assertEquals(GBLinkScheme.GBLinkType.ITEM, item.getType());
        assertEquals(Arrays.asList("orders", "42"), item.getExtraPathParams());
        assertEquals("7", item.getQparams().get("order_id"));

        // A type value with no item makes a CUSTOM_TYPELINK, whose name is that value.
        GBLinkScheme screen = GBLinkScheme.parse("obvizo://open?section=9&type=orders");
        assertEquals(GBLinkScheme.GBLinkType.CUSTOM_TYPELINK, screen.getType());
        assertEquals("orders", screen.getTypeLink());

        // A section alone gives SECTION, and a product slug alone gives PRODUCT.
        assertEquals(GBLinkScheme.GBLinkType.SECTION, GBLinkScheme.parse("obvizo://open?section=2").getType());
        assertEquals(GBLinkScheme.GBLinkType.PRODUCT, GBLinkScheme.parse("obvizo://open?product=red-shoes").getType());
    }

    @Test
    public void appDomainLinksAndOthers() {
        // On the app's domain the first path segment is read as the section id and the rest as
        // extra segments, while the raw query is kept whole.
        GBLinkScheme page = GBLinkScheme.parse("https://www.app.example/7/shoes?utm=x");
        assertEquals("7", page.getSectionId());
        assertEquals(Arrays.asList("shoes"), page.getExtraPathParams());
        assertEquals("utm=x", page.getqFullparams());
        // A host other than the app's gives null rather than a link.
        assertNull(GBLinkScheme.parse("https://elsewhere.example/7"));
    }

    @Test
    public void allVersionsOfABaseUrl() {
        // The expected order puts http before https and the bare host before www, even though the
        // input is the https www form.
        assertEquals(Arrays.asList("http://shop.example/payment", "https://shop.example/payment",
                        "http://www.shop.example/payment", "https://www.shop.example/payment"),
                GBLinksManager.getAllVersionsOfBaseUrl("https://www.shop.example/payment"));
    }
}
