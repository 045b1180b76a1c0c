/*
 * Checks that ConsumableData returns its value on the first consumeData call and null on later
 * calls, and that a lifetime of 0 returns null at once.
 */
package com.obvizo.v2.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConsumableDataTest {

    @Test
    public void dataIsConsumedOnceAndNotAfterItExpires() {
        ConsumableData<String> data = new ConsumableData<>("order", 60_000);
        assertEquals("order", data.consumeData());
        assertNull(data.consumeData());

        ConsumableData<String> expired = new ConsumableData<>("order", 0);
        assertNull(expired.consumeData());
    }
}
