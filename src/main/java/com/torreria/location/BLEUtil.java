package com.torreria.location;

import com.torreria.location.sensors.BLEBeacon;

import java.nio.ByteBuffer;
import java.util.UUID;

/** Reads Bluetooth LE advertisements. */
public class BLEUtil {

    /** Length of the beacon's manufacturer data structure, its type byte included. */
    private static final int BEACON_DATA_LENGTH = 26;

    /**
     * Reads a beacon from an advertisement: a manufacturer-specific data structure (type 0xFF)
     * whose data, after the two-byte company id, is 0x02 0x15, the 16-byte UUID, the major and
     * minor numbers (big-endian) and the signed power measured at 1 m.
     *
     * @param scanRecord the advertisement's bytes: length-type-data structures
     * @param txPower    the TX power level the scan reported (-1 when unknown); the beacon
     *                   carries the calibrated power of its own record instead
     * @return the beacon, or null when the record holds none
     */
    public static BLEBeacon processScanRecord(byte[] scanRecord, int rssi, int txPower, long timeMillis) {
        for (int i = 0; i + 1 < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 0xFF) + 1) {
            int length = scanRecord[i] & 0xFF;
            if (length >= BEACON_DATA_LENGTH && i + length < scanRecord.length
                    && (scanRecord[i + 1] & 0xFF) == 0xFF && scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
                ByteBuffer data = ByteBuffer.wrap(scanRecord, i + 6, 21);
                String uuid = new UUID(data.getLong(), data.getLong()).toString();
                int major = data.getShort() & 0xFFFF;
                int minor = data.getShort() & 0xFFFF;
                return new BLEBeacon(uuid, major, minor, data.get(), rssi, timeMillis);
            }
        }
        return null;
    }
}
