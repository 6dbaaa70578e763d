package com.torreria.location.sensors;

/**
 * One detection of a Bluetooth LE beacon: its identity (UUID, major, minor), the power it
 * transmits at (calibrated at 1 m), the signal strength it was received with, and when.
 */
public class BLEBeacon {
    private final String uuid;
    private final int majorVersion;
    private final int minorVersion;
    private final int txPower;
    private final int rssi;
    private final long time;

    public BLEBeacon(String uuid, int majorVersion, int minorVersion, int txPower, int rssi, long time) {
        this.uuid = uuid;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.txPower = txPower;
        this.rssi = rssi;
        this.time = time;
    }

    public String getUUID() {
        return uuid;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getRSSI() {
        return rssi;
    }

    public long getTime() {
        return time;
    }
}
