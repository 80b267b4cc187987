// Stand-in for an obfuscated name of Apache commons-codec's StringUtils: hands on to commons-codec.
package org.a.a.a.a;

import org.apache.commons.codec.binary.StringUtils;

public class b {
    /** StringUtils.getBytesUtf8. */
    public static byte[] a(String string) {
        return StringUtils.getBytesUtf8(string);
    }
}
