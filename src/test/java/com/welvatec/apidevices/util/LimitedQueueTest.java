/*
 * Checks LimitedQueue with a limit of 3: lookup returns the oldest value under a key, and
 * remove(key) drops each entry with that key.
 */
package com.welvatec.apidevices.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bounded queue drops its oldest entry past the limit; remove drops every match. */
@RunWith(RobolectricTestRunner.class)
public class LimitedQueueTest {

    @Test
    public void oldestDroppedPastLimitAndLookupFindsOldestMatch() {
        LimitedQueue q = new LimitedQueue(3);
        q.add(1, "a");
        q.add(2, "b");
        q.add(2, "c");
        assertEquals("a", q.lookup(1));
        // The queue holds (1,a), (2,b), (2,c); adding (4,d) pushes out (1,a), so key 2 still finds
        // "b".
        q.add(4, "d");
        assertNull(q.lookup(1));
        assertEquals("b", q.lookup(2));
        assertEquals("d", q.lookup(4));

        q.remove(2);
        assertNull(q.lookup(2));
        assertEquals("d", q.lookup(4));
        q.add(5, "e");
        q.add(6, "f");
        assertEquals("d", q.lookup(4));
    }
}
