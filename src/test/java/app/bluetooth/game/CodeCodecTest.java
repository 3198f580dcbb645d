/*
 * Checks CodeCodec on fixed inputs: isValid accepts only well-formed host codes, encode builds a
 * bounded joiner 'B' name, and decode recovers a name from the base-62 digits after the prefix.
 */
package app.bluetooth.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The device-name code: a host's code (markers, salt, MD5 check characters, game id, base-62 name) and a joiner's 'B' name. */
public class CodeCodecTest {
    // "Alice" hosting game 1 with the salt "a9Z".
    private static final String ALICE = "Gax9OPZqh1racKiw4";

    @Test
    public void refusesCodesThatBreakTheRules() {
        // Null, a bare prefix with no name, and a joiner's 'B' name all fail; each later case
        // changes one short piece of a valid host code.
        assertFalse(CodeCodec.isValid(null));
        assertFalse(CodeCodec.isValid(ALICE.substring(0, CodeCodec.PREFIX_LENGTH)));
        assertFalse(CodeCodec.isValid(CodeCodec.encode("Alice")));
        assertFalse(CodeCodec.isValid("Q" + ALICE.substring(1)));
        assertFalse(CodeCodec.isValid(ALICE.replace("9O", "9A")));
        assertFalse(CodeCodec.isValid(ALICE.replace("Gax", "Gbx")));
        assertFalse(CodeCodec.isValid(ALICE.replace("h1", "h2")));
        assertFalse(CodeCodec.isValid(ALICE.replace("Kiw", "Kix")));
    }

    @Test
    public void encodeCutsLongNamesToEighteenDigits() {
        String code = CodeCodec.encode("abcdefghijklmnopqrstuvwxyz");
        assertEquals('B', code.charAt(0));
        assertTrue(code.length() <= 1 + CodeCodec.MAX_LENGTH);
        // The ten characters of "0123456789" fill the prefix, so decode reads only the kept
        // digits, which hold just the first thirteen letters.
        assertEquals("abcdefghijklm", CodeCodec.decode("0123456789" + code.substring(1)));
        assertNull(CodeCodec.encode(""));
    }

    @Test
    public void decodeKeepsNamesThatStartWithNonAsciiLetters() {
        // A round trip through toBase62 keeps a non-ASCII first letter.
        assertEquals("\u00c9lan", CodeCodec.decode("0123456789" + CodeCodec.toBase62("\u00c9lan")));
    }
}
