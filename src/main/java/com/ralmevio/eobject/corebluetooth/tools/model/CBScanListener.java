package com.ralmevio.eobject.corebluetooth.tools.model;

import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBPeripheralWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.NSDictionaryWrapper;

/**
 * Listener of the peripherals found while scanning
 * 
 */
public interface CBScanListener {

	/**
	 * Callback invoked for each peripheral advertisement received while scanning.
	 * 
	 * @param cbPeripheralWrapper
	 * @param rssi
	 * @param advertisements
	 */
	void onScan(CBPeripheralWrapper cbPeripheralWrapper, int rssi, NSDictionaryWrapper advertisements);
}
