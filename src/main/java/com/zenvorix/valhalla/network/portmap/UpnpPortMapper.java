/*
 * Sets up UPnP forwarding of TCP port 4476 and UDP port 4491 to this host through the device
 * returned by discovery.b(). Each mapping is recorded both in memory and in the UPNP_PREFERENCES
 * store, keyed by the port number. mapPorts first removes mappings an earlier run stored, then
 * reads indexed entries from the device looking for these ports at this host's address, then
 * requests both mappings. A successful request stores the device that removeAllMappings later uses
 * to delete what was saved. On Android both public methods set the process-wide org.xml.sax.driver
 * property to the xmlpull SAX2 driver while they talk to the device.
 */
package com.zenvorix.valhalla.network.portmap;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.b.a.c;
import org.b.a.e;
import org.xml.sax.SAXException;

public class UpnpPortMapper {
    private static final String tag = "b";
    /**
     * Set only by a successful mapPort, so it stays null until at least one port is mapped, and
     * removeAllMappings does nothing while it is null.
     */
    private org.b.a.a_2 gateway;
    /**
     * Maps port to protocol for each mapping saved in this session, for example 4476 to TCP,
     * mirroring the preference entries.
     */
    private final Map<Integer, String> savedMappings = new HashMap();
    private final c discovery = new c();
    /**
     * The org.xml.sax.driver value captured at construction on Android, used only in a debug log;
     * it is null on other platforms.
     */
    private final String originalSaxDriver;

    public UpnpPortMapper() {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            this.originalSaxDriver = System.getProperty("org.xml.sax.driver");
            Gdx.app.debug(tag, "original sax property: " + this.originalSaxDriver);
        } else {
            this.originalSaxDriver = null;
        }
    }

    /**
     * Synchronized so concurrent calls cannot interleave their use of the global SAX driver
     * property. On Android the property is cleared when the method ends, including after the
     * early return below or an exception.
     */
    public final synchronized void mapPorts() throws IOException, SAXException, ParserConfigurationException {
        // System properties are global to the process, so until the finally block clears it, this
        // driver applies to any SAX parser created anywhere in the app.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        }
        try {
        this.discovery.a();

        Gdx.app.debug(tag, "all gateways:");
        for (org.b.a.a_2 device : this.discovery.a.values()) {
            Gdx.app.debug(tag, "Device: ");
            Gdx.app.debug(tag, device.n);
            Gdx.app.debug(tag, device.t);
            Gdx.app.debug(tag, device.p);
            Gdx.app.debug(tag, "");
        }

        // A null result returns at once, touching neither preferences nor mappings; the finally
        // block still runs.
        org.b.a.a_2 validGateway = this.discovery.b();

        if (validGateway == null) {
            Gdx.app.debug(tag, "validgateway device is null");
            return;
        }

        Gdx.app.debug(tag, "found gateway device");
        Gdx.app.debug(tag, validGateway.n);
        Gdx.app.debug(tag, validGateway.t);
        Gdx.app.debug(tag, validGateway.p);
        Preferences upnpPreferences = Gdx.app.getPreferences("UPNP_PREFERENCES");
        // These keys are the ports as text, the same keys savePortMapping writes, so TCP stored
        // under 4476 means an earlier run saved that mapping.
        String tcpProtocol = upnpPreferences.getString("4476");
        String udpProtocol = upnpPreferences.getString("4491");
        // Remove mappings left over from a previous session
        if (!tcpProtocol.isEmpty()) {
            // A failed removal of a stale mapping is printed and skipped, so the fresh mapping
            // attempts below still happen.
            try {
                removePortMapping(4476, tcpProtocol, validGateway);
            } catch (IOException | SAXException ex) {
                ex.printStackTrace();
            }
        }
        if (!udpProtocol.isEmpty()) {
            try {
                removePortMapping(4491, udpProtocol, validGateway);
            } catch (IOException | SAXException ex) {
                ex.printStackTrace();
            }
        }
        InetAddress address = validGateway.r;
        Gdx.app.debug(tag, "using local address: " + address);
        // The external address is fetched only for the log; the cast expects the returned map to
        // hold it as a String.
        String externalAddress = (String) org.b.a.a_2.a(validGateway.f, validGateway.c, "GetExternalIPAddress", null).get("NewExternalIPAddress");
        Gdx.app.debug(tag, "External address: " + externalAddress);
        // A null count is logged as unsupported, and the scan below does not depend on it.
        Integer entryCount = validGateway.a();
        Gdx.app.debug(tag, "GetPortMappingNumberOfEntries: " + (entryCount != null ? entryCount.toString() : "(unsupported)"));
        e entry = new e();
        // The scan is bounded by time, not by entryCount. It stops when reading index i fails or
        // 10000 ms after this point, whichever comes first.
        long currentTimeMillis = System.currentTimeMillis();
        int i = 0;
        do {
            // The same e instance is refilled on each pass, so its fields always describe the
            // entry just read at index i.
            if (!validGateway.a(i, entry)) {
                Gdx.app.debug(tag, "Portmapping #" + i + " retrieval failed");
                break;
            }
            Gdx.app.debug(tag, "Portmapping #" + i + " successfully retrieved (" + entry.g + ":" + entry.b + ")");
            // A matching entry for this device's host address is recorded through savePortMapping
            // and then removed so mapPort can map the port again. Other entries are left alone.
            if ((entry.b == 4476 || entry.b == 4491) && entry.d.equals(address.getHostAddress())) {
                Gdx.app.debug(tag, "there already exists a mapping for this client for port " + entry.b);
                savePortMapping(entry.b, entry.e);
                validGateway.a(entry.b, entry.e);
                // In a do-while, continue jumps to the time check without incrementing i, so the
                // next pass reads the same index again.
                continue;
            }
            i++;
        } while (System.currentTimeMillis() - currentTimeMillis < 10000);
        // TCP is tried before UDP, and if the TCP call throws, UDP is not attempted.
        mapPort(4476, "TCP", validGateway, address);
        mapPort(4491, "UDP", validGateway, address);
        } finally {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                System.clearProperty("org.xml.sax.driver");
            }
        }
    }

    private void mapPort(int port, String protocol, org.b.a.a_2 device, InetAddress localAddress) throws IOException, SAXException {
        if (device == null) {
            return;
        }
        String addressString = localAddress.toString();
        String hostAddress = localAddress.getHostAddress();
        Gdx.app.debug(tag, "Attempting to map port " + port + " : to ip: " + addressString);
        Gdx.app.debug(tag, "localAddressHostAddress: " + hostAddress);
        e entry = new e();
        Gdx.app.debug(tag, "Querying device to see if mapping for port already exists" + port);
        // A true result here ends the method, so that port is neither saved nor counted toward
        // setting gateway.
        if (device.a(port, protocol, entry)) {
            Gdx.app.debug(tag, "Port was already mapped. Aborting test.");
            return;
        }
        Gdx.app.debug(tag, "Sending port mapping request");
        // Passes the port twice, this host's address, the protocol and the description test. A
        // false result leaves gateway and savedMappings unchanged.
        if (!device.a(port, port, localAddress.getHostAddress(), protocol, "test")) {
            Gdx.app.debug(tag, "Port mapping attempt failed");
            Gdx.app.debug(tag, "Test FAILED");
            return;
        }
        Gdx.app.debug(tag, "Mapping successful! " + port + ": " + protocol);
        // Recording in both places lets removeAllMappings undo the mapping in this session and
        // lets the next mapPorts undo it after a restart.
        savePortMapping(port, protocol);
        this.gateway = device;
    }

    private void savePortMapping(int port, String protocol) {
        this.savedMappings.put(Integer.valueOf(port), protocol);
        Preferences upnpPreferences = Gdx.app.getPreferences("UPNP_PREFERENCES");
        upnpPreferences.putString(String.valueOf(port), protocol);
        // flush writes the entry to storage at once, so it survives even if the app exits before
        // anything else is saved.
        upnpPreferences.flush();
    }

    private static void removePortMapping(int port, String protocol, org.b.a.a_2 device) throws IOException, SAXException {
        device.a(port, protocol);
        Gdx.app.debug(tag, "Port mapping removed: " + port + ": " + protocol);
        Preferences upnpPreferences = Gdx.app.getPreferences("UPNP_PREFERENCES");
        // The preference entry goes only after device.a returns. If that call throws, the stored
        // protocol stays and the next mapPorts tries the removal again.
        upnpPreferences.remove(String.valueOf(port));
        upnpPreferences.flush();
    }

    public final void removeAllMappings() throws IOException, SAXException {
        if (this.gateway == null) {
            return;
        }
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        }
        // A removal that throws propagates out of this loop, so savedMappings is not cleared.
        for (Integer num : this.savedMappings.keySet()) {
            String protocol = this.savedMappings.get(num);
            removePortMapping(num.intValue(), protocol, this.gateway);
        }
        this.savedMappings.clear();
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            System.clearProperty("org.xml.sax.driver");
        }
    }
}
