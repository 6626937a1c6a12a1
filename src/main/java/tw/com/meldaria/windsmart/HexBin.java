package tw.com.meldaria.windsmart;

/**
 * Turns the raw bytes of a Bluetooth LE advertisement into upper-case hex text, two characters per
 * byte, which is the form the sensor frame parsers search for their markers.
 */
public final class HexBin {

    private static final char[] CIFRE = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] podatki) {
        if (podatki == null) {
            return null;
        }
        char[] hex = new char[podatki.length * 2];
        for (int i = 0; i < podatki.length; i++) {
            hex[2 * i] = CIFRE[(podatki[i] >> 4) & 0x0F];
            hex[2 * i + 1] = CIFRE[podatki[i] & 0x0F];
        }
        return new String(hex);
    }
}
