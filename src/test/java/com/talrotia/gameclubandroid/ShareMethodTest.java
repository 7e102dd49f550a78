/*
 * Checks two network helpers of ShareMethod. `getLocalIpAddress` is compared with the addresses
 * this machine's own interfaces report. `GetIPAddress` is called against the test server and then
 * against a port where nothing listens.
 */
package com.talrotia.gameclubandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareMethodTest extends ClubTestBase {

    @Test
    public void localIpAddressIsOneOfThisMachinesOwn() throws Exception {
        // Collects every non-loopback address, IPv4 and IPv6 alike, from every interface.
        List<String> own = new ArrayList<>();
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                if (!address.isLoopbackAddress()) {
                    own.add(address.getHostAddress());
                }
            }
        }
        String ip = ShareMethod.getLocalIpAddress();
        // The helper must return one of those addresses, or null when the machine has none.
        // Passing `ip` as the message shows the value on failure.
        assertTrue(ip, own.isEmpty() ? ip == null : own.contains(ip));
    }

    @Test
    public void ipAddressIsTheSitesJsonOrNullWhenUnreachable() throws Exception {
        JSONObject answer = ShareMethod.GetIPAddress();
        assertEquals(server.base, "http://" + answer.getString("host") + "/");
        // A loopback port 1 normally refuses the connection, so the method must return null rather
        // than throw.
        ShareMethod.SiteAddress = "http://127.0.0.1:1/";
        assertNull(ShareMethod.GetIPAddress());
    }
}
