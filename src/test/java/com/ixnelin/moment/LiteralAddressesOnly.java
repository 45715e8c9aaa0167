package com.ixnelin.moment;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On a device InetAddresses.isNumericAddress is true for address literals only; on the JVM
 * Robolectric resolves the name and finds "localhost" numeric too, so the OSS SDK would take the
 * object store of stubs/server for a bare IP.
 */
@Implements(InetAddresses.class)
public class LiteralAddressesOnly {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("[0-9.]+|.*:.*");
    }
}
