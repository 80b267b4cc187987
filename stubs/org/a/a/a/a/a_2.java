// Stand-in for an obfuscated name of Apache commons-codec's Hex: hands on to commons-codec.
package org.a.a.a.a;

import org.apache.commons.codec.binary.Hex;

public class a_2 {
    /** Hex.encodeHex: lower-case hex digits of the bytes. */
    public static char[] a(byte[] data) {
        return Hex.encodeHex(data);
    }
}
