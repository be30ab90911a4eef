package com.bridano.sdkandroid.core;

/**
 * Index NETWORK_TYPE only with values 0 to 20. A larger value throws
 * ArrayIndexOutOfBoundsException.
 */
final class Constants {

	/**
	 * Network type names indexed by TelephonyManager's NETWORK_TYPE_* values.
	 */
	static final String[] NETWORK_TYPE = {
		"UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA",
		"HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"
	};

	private Constants() {
	}
}
