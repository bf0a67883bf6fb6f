/*
 * Checks that StringPool returns one shared String for equal character runs read at different
 * offsets. It also checks that a string whose hash collides takes over the slot, so the first
 * string is built anew when asked for again.
 */
package com.google.gson.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StringPoolTest
{
    @Test
    public void equalRunsShareOneInstanceAndACollisionReplacesTheSlot()
    {
        StringPool pool = new StringPool();
        char[] chars = "xnamenamex".toCharArray();
        String first = pool.get(chars, 1, 4);
        assertEquals("name", first);
        assertSame(first, pool.get(chars, 5, 4));

        // "Aa" and "BB" have the same String hash, so they land in the same slot.
        String aa = pool.get("Aa".toCharArray(), 0, 2);
        String bb = pool.get("BB".toCharArray(), 0, 2);
        assertEquals("BB", bb);
        String aaAgain = pool.get("Aa".toCharArray(), 0, 2);
        assertEquals("Aa", aaAgain);
        assertNotSame(aa, aaAgain);
    }
}
