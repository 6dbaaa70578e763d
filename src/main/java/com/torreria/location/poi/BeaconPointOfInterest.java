package com.torreria.location.poi;

/**
 * A Bluetooth beacon installed in a venue, known by its key (its minor number), with the signal
 * strength and time it was last detected at.
 */
public class BeaconPointOfInterest extends PIPointOfInterest {
    private final int beaconKey;
    private int rssi;
    private long lastDetected;

    public BeaconPointOfInterest(int beaconKey) {
        this.beaconKey = beaconKey;
    }

    public int getBeaconKey() {
        return beaconKey;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getLastDetected() {
        return lastDetected;
    }

    public void setLastDetected(long lastDetected) {
        this.lastDetected = lastDetected;
    }
}
