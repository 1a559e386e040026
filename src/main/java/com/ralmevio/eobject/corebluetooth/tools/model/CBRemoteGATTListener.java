package com.ralmevio.eobject.corebluetooth.tools.model;

/**
 * Listener of a connected peripheral's characteristics
 * 
 */
public interface CBRemoteGATTListener {

	/**
	 * Callback invoked when a characteristic's value is read or notified.
	 * 
	 * @param uuid
	 * @param value
	 */
	void onRemoteCharacteristicChanged(byte[] uuid, byte[] value);

	/**
	 * Callback invoked when a write with response to a characteristic is acknowledged.
	 * 
	 * @param uuid
	 */
	void onRemoteCharacteristicWrite(byte[] uuid);
}
