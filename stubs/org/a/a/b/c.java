// Stand-in for an obfuscated name of Apache commons-io's FilenameUtils: hands on to commons-io.
package org.a.a.b;

import org.apache.commons.io.FilenameUtils;

public class c {
    /** FilenameUtils.getName: the file-name part of a path. */
    public static String a(String fileName) {
        return FilenameUtils.getName(fileName);
    }
}
