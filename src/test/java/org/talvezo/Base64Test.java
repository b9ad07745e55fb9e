/*
 * Checks org.talvezo's Base64 against java.util.Base64, both for plain output and for chunked
 * output with line breaks.
 */
package org.talvezo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class Base64Test {

    private static byte[] bytes(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // The byte cast keeps the low 8 bits; for example, i = 0 gives 200, stored as -56.
            data[i] = (byte) (i * 37 + 200);
        }
        return data;
    }

    @Test
    public void encodesAsTheStandardEncoders() {
        // Lengths 0 to 5 cover every padding case: no padding, one '=' and two '='.
        for (int length = 0; length <= 5; length++) {
            assertEquals(java.util.Base64.getEncoder().encodeToString(bytes(length)),
                    new String(Base64.encodeBase64(bytes(length)), StandardCharsets.US_ASCII));
        }
        for (int length : new int[] {56, 57, 120}) {
            // The MIME encoder breaks lines at 76 characters (57 bytes) with CRLF but does not end
            // with one, so a CRLF is appended. The lengths 56, 57 and 120 give less than one line,
            // exactly one line, and lines of 76, 76 and 8 characters.
            assertEquals(java.util.Base64.getMimeEncoder().encodeToString(bytes(length)) + "\r\n",
                    new String(Base64.encodeBase64(bytes(length), true), StandardCharsets.US_ASCII));
        }
    }
}
