// Stand-in for an obfuscated name of a UPnP library's gateway device: the one gateway on this machine,
// reached on loopback, which keeps its port-mapping table in memory for the life of the process.
// Nothing is sent over the network.
package org.b.a;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private static final List<e> table = new ArrayList<>();

    /** Friendly name, model name and model description. */
    public String n = "Loopback gateway";
    public String t = "Stand-in";
    public String p = "In-memory port mapping table";
    /** The local address this machine has towards the gateway. */
    public InetAddress r = InetAddress.getLoopbackAddress();
    /** Control URL and service type. */
    public String f = "http://127.0.0.1/control";
    public String c = "urn:schemas-upnp-org:service:WANIPConnection:1";

    /** Sends a UPnP command to the gateway and returns the named values of its answer. */
    public static Map<String, String> a(String controlUrl, String serviceType, String action, Map<String, String> args) {
        Map<String, String> answer = new HashMap<>();
        if ("GetExternalIPAddress".equals(action)) {
            answer.put("NewExternalIPAddress", InetAddress.getLoopbackAddress().getHostAddress());
        } else if ("GetPortMappingNumberOfEntries".equals(action)) {
            synchronized (table) {
                answer.put("NewPortMappingNumberOfEntries", String.valueOf(table.size()));
            }
        }
        return answer;
    }

    /** The number of port mappings. */
    public Integer a() {
        synchronized (table) {
            return table.size();
        }
    }

    /** Reads the mapping at an index of the table into the entry. */
    public boolean a(int index, e entry) {
        synchronized (table) {
            if (index < 0 || index >= table.size()) {
                return false;
            }
            copy(table.get(index), entry);
            return true;
        }
    }

    /** Removes the mapping of a port and protocol. */
    public boolean a(int externalPort, String protocol) {
        synchronized (table) {
            return table.removeIf(row -> row.b == externalPort && row.e.equals(protocol));
        }
    }

    /** Reads the mapping of a port and protocol into the entry. */
    public boolean a(int externalPort, String protocol, e entry) {
        synchronized (table) {
            for (e row : table) {
                if (row.b == externalPort && row.e.equals(protocol)) {
                    copy(row, entry);
                    return true;
                }
            }
            return false;
        }
    }

    /** Adds a mapping from an external port to a port of an internal client. */
    public boolean a(int externalPort, int internalPort, String internalClient, String protocol, String description) {
        synchronized (table) {
            for (e row : table) {
                if (row.b == externalPort && row.e.equals(protocol)) {
                    return false;
                }
            }
            e row = new e();
            row.b = externalPort;
            row.d = internalClient;
            row.e = protocol;
            row.g = description;
            table.add(row);
            return true;
        }
    }

    private static void copy(e from, e to) {
        to.b = from.b;
        to.d = from.d;
        to.e = from.e;
        to.g = from.g;
    }
}
