package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Proxy;

import com.ralmevio.eobject.corebluetooth.tools.delegate.CBCentralManagerDelegate;
import com.ralmevio.eobject.corebluetooth.tools.model.CBScanListener;

/**
 * CBCentralManager wrapper: scan, connection and disconnection of peripherals, whose outcomes reach
 * its delegate
 * 
 */
public class CBCentralManagerWrapper {

	private final Proxy proxy;
	private final CBCentralManagerDelegate cbCentralManagerDelegate;

	public CBCentralManagerWrapper(Proxy proxy, CBCentralManagerDelegate cbCentralManagerDelegate) {
		this.proxy = proxy;
		this.cbCentralManagerDelegate = cbCentralManagerDelegate;
	}

	/**
	 * Scan for all peripherals, each one found being given to the listener
	 * 
	 * @param scanListener
	 */
	public void scanForPeripherals(CBScanListener scanListener) {
		cbCentralManagerDelegate.setScanListener(scanListener);
		proxy.send("scanForPeripheralsWithServices:options:", null, null);
	}

	public void stopScan() {
		proxy.send("stopScan");
	}

	public void connectPeripheral(CBPeripheralWrapper peripheral) {
		proxy.send("connectPeripheral:options:", peripheral.proxy, null);
	}

	public void cancelPeripheralConnection(CBPeripheralWrapper peripheral) {
		proxy.send("cancelPeripheralConnection:", peripheral.proxy);
	}
}
