package app;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class LocalHost {
    /** This host's LAN address; the system property lan.address sets it. */
    public static InetAddress getAddress() throws UnknownHostException {
        String address = System.getProperty("lan.address");
        return address == null ? InetAddress.getLocalHost() : InetAddress.getByName(address);
    }
}
