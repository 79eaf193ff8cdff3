/*
 * Checks that Utils.md5 gives 32 lowercase hex digits with leading zeros kept, and that
 * Utils.SplitText gives the last path segment, or the whole text when it has no slash.
 */
package com.zenlenor.pushlibrary.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void md5IsThirtyTwoLowercaseHexDigits() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
        // Leading zero nibble kept ("0c...").
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.md5("a"));
    }

    @Test
    public void splitTextGivesTheLastPathSegment() {
        assertEquals("banner1.png", Utils.SplitText("http://media.example/ads/banner1.png"));
        // A trailing slash is skipped, so the segment before it is given.
        assertEquals("ads", Utils.SplitText("http://media.example/ads/"));
        assertEquals("plain", Utils.SplitText("plain"));
    }
}
