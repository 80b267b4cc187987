// Stand-in for an obfuscated name of Apache commons-codec's DigestUtils: hands on to commons-codec.
package org.a.a.a.b;

import org.apache.commons.codec.digest.DigestUtils;

public class a_2 {
    /** DigestUtils.md5: the 16-byte MD5 digest. */
    public static byte[] a(byte[] data) {
        return DigestUtils.md5(data);
    }
}
