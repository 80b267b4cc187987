// Stand-in for an obfuscated name of a UPnP library's gateway discovery: finds the one gateway
// device on this machine without sending anything.
package org.b.a;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class c {
    /** The gateways found, by the local address that reaches each. */
    public final Map<InetAddress, a_2> a = new HashMap<>();

    /** Discovers the gateways. */
    public Map<InetAddress, a_2> a() throws IOException, SAXException, ParserConfigurationException {
        a_2 device = new a_2();
        a.put(device.r, device);
        return a;
    }

    /** The first gateway found, or null. */
    public a_2 b() {
        for (a_2 device : a.values()) {
            return device;
        }
        return null;
    }
}
