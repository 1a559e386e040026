package com.ralmevio.eobject.corebluetooth.tools.model;

/**
 * Bluetooth state of the central manager, as CoreBluetooth's CBManagerState values
 * 
 */
public enum CBBLEStatus {

	UNKNOWN(0), RESETTING(1), UNSUPPORTED(2), UNAUTHORIZED(3), POWERED_OFF(4), POWERED_ON(5);

	private final int value;

	CBBLEStatus(int value) {
		this.value = value;
	}

	/**
	 * Status matching a CBManagerState value
	 * 
	 * @param value
	 * @return matching status, null for a value CoreBluetooth does not define
	 */
	public static CBBLEStatus forValue(int value) {
		for (CBBLEStatus status : values()) {
			if (status.value == value)
				return status;
		}
		return null;
	}
}
