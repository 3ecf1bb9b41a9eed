/*
 * Holds one scanned beacon's identity (MAC address, type, UUID, major/minor or namespace/instance)
 * and its signal readings, and turns received signal strength plus transmit power into a distance
 * estimate. The getters and setters fill the fields one by one; setDistance and toString then
 * derive the distance from whatever rssi and txPower hold at that moment. The class also offers
 * small formatting helpers for rounding and hex output.
 */
package itc.booking.mars;

import java.text.DecimalFormat;

public class Beacon {
	
	public enum BeaconType {
		iBeacon,
		eddystoneUID,
		any
	}
	
	private BeaconType type;
	private String uuid;
	private Integer major;
	private Integer minor;
	/**
	 * Boxed and null until set; the methods that compute distance unbox it, so it must be set
	 * before they are called.
	 */
	private Integer rssi;
	private Integer txPower;
	/**
	 * Stays 0.0 until setDistance copies in the estimate from getDistace.
	 */
	private double distance;
	
	private String manufacturer;
	private String macAddress;
	private String namespace;
	private String instance;
	
	public Beacon(String macAddress) {
		this.macAddress = macAddress;
		// Every beacon starts untyped until setType is called.
		type = BeaconType.any;
	}
	
	@Override
	public String toString() {
		// Recomputes the distance on each call rather than reading the stored field.
		return manufacturer + "-" + type + "-" + uuid + "-" + macAddress + "-    " + txPower + "-" + rssi + "-   Distance:  " + getDistace(rssi, txPower);
	}
	
	public double getDistace(int p_rssi, int p_txpower) {
		// Uses a path-loss exponent of 2. For example, txPower -59 and rssi -69 give 10^(10/20) =
		// 3.1622..., which the next step cuts to 3.1.
		double distance = Double.parseDouble(String.valueOf(Math.pow(10d, ((double) p_txpower - p_rssi) / (10 * 2))));
		int index = String.valueOf(distance).indexOf(".");
		// Truncate to one decimal place
		if (index > 0 && String.valueOf(distance).length() > index + 2) {
			return Double.parseDouble(String.valueOf(distance).substring(0, index + 2));
		}
		return distance;
	}
	
	/**
	 * An alternative estimate based on the ratio of signal to transmit power. Signal -50 with
	 * power -59 gives a ratio of 0.847, so the result is 0.847^10, about 0.19. Signal -70 gives a
	 * ratio of 1.186, so the result is 0.89976 times 1.186^7.7095, plus 0.111, about 3.47.
	 */
	protected double calculateDistance(int signalLevel, int txPower) {
		
		double rssi = signalLevel * 1.0;
		double power = txPower;
		
		// A signal level of 0 is treated as no reading and returns -1.0.
		if (rssi == 0) {
			return -1.0;
		}
		
		double ratio = rssi / power;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10);
		} else {
			return (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
		}
		
	}
	
	double RoundTo2Decimals(double val) {
		// Formats with DecimalFormat's default half-even rounding and parses the text back, so
		// 3.14159 becomes "3.14" and then 3.14.
		DecimalFormat df2 = new DecimalFormat("####0.00");
		val = Double.valueOf(df2.format(val));
		return val;
	}
	
	/**
	 * Maps each value from 0 to 15 to its uppercase hex digit.
	 */
	private final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
	
	public final String getMacAddress() {
		return macAddress;
	}
	
	public final String getManufacturer() {
		return manufacturer;
	}
	
	public final void setManufacturer(String value) {
		manufacturer = value;
	}
	
	public final BeaconType getType() {
		return type;
	}
	
	public final void setType(BeaconType value) {
		type = value;
	}
	
	public final String getUuid() {
		return uuid;
	}
	
	public final void setUuid(String value) {
		uuid = value;
	}
	
	public final Integer getMajor() {
		return major;
	}
	
	public final void setMajor(Integer value) {
		major = value;
	}
	
	public final Integer getMinor() {
		return minor;
	}
	
	public final void setMinor(Integer value) {
		minor = value;
	}
	
	public final String getNamespace() {
		return namespace;
	}
	
	public final void setNamespace(String value) {
		namespace = value;
	}
	
	public final String getInstance() {
		return instance;
	}
	
	public final void setInstance(String value) {
		instance = value;
	}
	
	public final Integer getRssi() {
		return rssi;
	}
	
	public final void setRssi(Integer value) {
		rssi = value;
	}
	
	public final Integer getTxPower() {
		return txPower;
	}
	
	public final void setTxPower(Integer value) {
		txPower = value;
	}
	
	public final double getDistance() {
		return distance;
	}
	
	public final void setDistance() {
		// Throws NullPointerException if rssi or txPower was never set, because both are unboxed
		// into getDistace's int parameters.
		distance = getDistace(rssi, txPower);
	}
	
	public String toHexString(byte[] bytes) {
		// Null and empty arrays both give an empty string.
		if (bytes == null || bytes.length == 0) return "";
		
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			// Masking turns a negative byte into 0 to 255, so -1 becomes 255 and is written as
			// "FF", high nibble first.
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_ARRAY[v >>> 4];
			hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
		}
		return new String(hexChars);
	}
}
