/*
 * Stand-in for the wind sensors (devices, not rebuilt; not a test). It builds Bluetooth LE
 * advertisement records the way the sensors send them and hands each to the LeScanCallbacks the
 * app registered with the (Robolectric) Bluetooth adapter.
 *
 * Record: flags, the sensor family's 128-bit marker, then a data field whose 32-bit payload sits
 * at hex characters 50..57. Payload bits, counted from the most significant: bit 0 unused,
 * bits 1-9 address, bit 10 low battery, bits 11-20 speed in 0.1 m/s (direction sensor: degrees),
 * bits 21-31 per family: speed sensors an 11-bit temperature (0.1 degC, +400); combined sensors
 * bit 21 = 1 for a 10-bit temperature (0.1 degC, +300) or 0 for a 10-bit direction in degrees.
 */
package tw.com.meldaria.windsmart;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class WindSensors {
    public static final String SPEED = "1D136AFBCD7A4A4EBAE0D0BFC7FBCE00";
    public static final String SPEED_LOG = "1D136AFBCD7A4A4EBAE0D0BFC7FBCE06";
    public static final String COMBI = "1D136AFBCD7A4A4EBAE0D0BFC7FBCE02";
    public static final String COMBI_LOG = "1D136AFBCD7A4A4EBAE0D0BFC7FBCE07";
    public static final String MARINE = "1D136AFBCD7A4A4EBAE0D0BFC7FBCE08";
    public static final String DIRECTION = "CC801A35876C4B4F835FEF5C557ADA6D";

    /** A speed sensor frame (SPEED or SPEED_LOG marker). */
    public static byte[] speed(String marker, int address, boolean lowBattery, double speedMs, double tempC) {
        return record(marker, payload(address, lowBattery, (int) Math.round(speedMs * 10),
                (int) Math.round(tempC * 10) + 400));
    }

    /** A direction sensor frame. */
    public static byte[] direction(int address, boolean lowBattery, int degrees) {
        return record(DIRECTION, payload(address, lowBattery, degrees, 0));
    }

    /** A combined sensor frame (COMBI, COMBI_LOG or MARINE) carrying the temperature. */
    public static byte[] combiTemperature(String marker, int address, boolean lowBattery, double speedMs, double tempC) {
        return record(marker, payload(address, lowBattery, (int) Math.round(speedMs * 10),
                (1 << 10) | ((int) Math.round(tempC * 10) + 300)));
    }

    /** A combined sensor frame (COMBI, COMBI_LOG or MARINE) carrying the direction. */
    public static byte[] combiDirection(String marker, int address, boolean lowBattery, double speedMs, int degrees) {
        return record(marker, payload(address, lowBattery, (int) Math.round(speedMs * 10), degrees));
    }

    private static int payload(int address, boolean lowBattery, int bits11to20, int bits21to31) {
        return ((address & 0x1FF) << 22) | ((lowBattery ? 1 : 0) << 21) | ((bits11to20 & 0x3FF) << 11)
                | (bits21to31 & 0x7FF);
    }

    private static byte[] record(String marker, int payload) {
        String hex = "020106" + "1107" + marker + "07FF" + "0000" + String.format("%08X", payload);
        byte[] record = new byte[62];
        for (int i = 0; i < hex.length() / 2; i++) {
            record[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return record;
    }

    /** Hands one record to every scan callback the app has registered. */
    public static void send(byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        List<BluetoothAdapter.LeScanCallback> callbacks = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback callback : callbacks) {
            callback.onLeScan(device, -60, record);
        }
    }

    /**
     * Parses readings such as "speed:12:5.4:21.5;direction:7:270;combi:20:6.0:temp=18.5;
     * combi:20:6.0:dir=90", each optionally ending in ":low" for a low battery. Kinds: speed,
     * speed-log, direction, combi, combi-log, marine.
     */
    public static List<byte[]> parse(String readings) {
        List<byte[]> records = new ArrayList<>();
        for (String reading : readings.split(";")) {
            String[] f = reading.trim().split(":");
            if (f.length < 3) continue;
            boolean low = f[f.length - 1].equals("low");
            int address = Integer.parseInt(f[1]);
            switch (f[0]) {
                case "speed":
                case "speed-log":
                    records.add(speed(f[0].equals("speed") ? SPEED : SPEED_LOG, address, low,
                            Double.parseDouble(f[2]), Double.parseDouble(f[3])));
                    break;
                case "direction":
                    records.add(direction(address, low, Integer.parseInt(f[2])));
                    break;
                case "combi":
                case "combi-log":
                case "marine":
                    String marker = f[0].equals("combi") ? COMBI : f[0].equals("marine") ? MARINE : COMBI_LOG;
                    String[] value = f[3].split("=");
                    records.add(value[0].equals("temp")
                            ? combiTemperature(marker, address, low, Double.parseDouble(f[2]), Double.parseDouble(value[1]))
                            : combiDirection(marker, address, low, Double.parseDouble(f[2]), Integer.parseInt(value[1])));
                    break;
                default:
                    throw new IllegalArgumentException("unknown sensor kind: " + f[0]);
            }
        }
        return records;
    }
}
