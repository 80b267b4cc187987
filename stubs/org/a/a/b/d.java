// Stand-in for an obfuscated name of Apache commons-io's IOUtils: hands on to commons-io.
package org.a.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

public class d {
    /** IOUtils.copy: the stream's bytes, decoded with the given charset, written to the writer. */
    public static void a(InputStream input, Writer output, String encoding) throws IOException {
        IOUtils.copy(input, output, encoding);
    }
}
