// Stand-in for an obfuscated name of a UPnP library's port-mapping entry: one row of the gateway's
// port-mapping table.
package org.b.a;

public class e {
    /** External port. */
    public int b;
    /** Internal client address. */
    public String d;
    /** Protocol, TCP or UDP. */
    public String e;
    /** Description. */
    public String g;
}
