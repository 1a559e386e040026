package com.ralmevio.eobject.corebluetooth.tools.delegate;

import ca.weblite.objc.NSObject;
import ca.weblite.objc.Proxy;
import ca.weblite.objc.annotations.Msg;

import com.ralmevio.eobject.corebluetooth.tools.exception.CoreBluetoothException;
import com.ralmevio.eobject.corebluetooth.tools.helper.ByteHelper;
import com.ralmevio.eobject.corebluetooth.tools.model.CBBLEStatus;
import com.ralmevio.eobject.corebluetooth.tools.model.CBScanListener;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBPeripheralWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.NSDictionaryWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.NSErrorWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.NSMutableDictionaryWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.NSNumberWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CBCentralManagerDelegate base implementation
 * 
 * 1) status change
 * 2) peripheral scanned
 * 3) peripheral connected
 * 4) peripheral disconnected
 * 5) fail to connect peripheral
 * 
 */
public class CBCentralManagerDelegate extends NSObject {

	private static final Logger LOGGER = LoggerFactory.getLogger(CBCentralManagerDelegate.class);

	// map of scanned peripherals, identified by UUID in String
	private NSMutableDictionaryWrapper scannedPeripherals = new NSMutableDictionaryWrapper();

	/**
	 * Optional. While null, discovered peripherals are still cached and logged but reported to no
	 * one.
	 */
	private CBScanListener scanListener;

	/**
	 * Manual instantiation of CBCentralManagerDelegate using JCocoa
	 * 
	 * @throws CoreBluetoothException
	 */
	public CBCentralManagerDelegate() throws CoreBluetoothException {
		// Backed by an Objective-C NSObject. The @Msg methods below answer the delegate selectors
		// CoreBluetooth sends to it.
		super("NSObject");
	}

	public void setScanListener(CBScanListener scanListener) {
		this.scanListener = scanListener;
	}

	/**
	 * Callback invoked when the central manager’s state is updated.
	 * 
	 * @param cbCentralManager
	 */
	@Msg(selector = "centralManagerDidUpdateState:", signature = "v@:@")
	public void onStatusUpdate(Proxy cbCentralManager) {

		// check BLE status
		CBBLEStatus cbBLEStatus = CBBLEStatus.forValue(cbCentralManager.sendInt("state"));
		// The new state is only logged; no listener is told of it.
		LOGGER.info("the new CB BLE status is {}", cbBLEStatus);
	}

	/**
	 * Callback invoked when the central manager discovers a peripheral while scanning.
	 * 
	 * @param cbCentralManager
	 * @param cbPeripheral
	 * @param advertisementData
	 * @param proxyRssi
	 */
	@Msg(selector = "centralManager:didDiscoverPeripheral:advertisementData:RSSI:", signature = "v@:@@@@")
	public void onScan(Proxy cbCentralManager, Proxy cbPeripheral, Proxy advertisementData, Proxy proxyRssi) {
		// Every failure is logged and swallowed so no exception returns into the native callback.
		try {
			// wraps central peripheral injecting to uuid, rssi and advertisements
			CBPeripheralWrapper cbPeripheralWrapper = new CBPeripheralWrapper(cbPeripheral);
			// The RSSI arrives boxed in an NSNumber and is read as an int, in dBm.
			int rssi = new NSNumberWrapper(proxyRssi).getInt();
			NSDictionaryWrapper advertisements = new NSDictionaryWrapper(advertisementData);

			// find peripheral UUID
			String identifier = ByteHelper.toHexString(cbPeripheralWrapper.getIdentifier());
			LOGGER.debug("scanned device : name={}, identifier={}, rssi={}", cbPeripheralWrapper.getName(), identifier, rssi);

			// caches discovered peripherals awaiting further connection
			if (!scannedPeripherals.getMap().keySet().contains(identifier))
				scannedPeripherals.set(identifier, cbPeripheral.getPeer());
			// The first peripheral object seen for an identifier is kept and reused. Repeated
			// scans of one device hand the listener the same cached peer, held for a later
			// connection.
			cbPeripheralWrapper = new CBPeripheralWrapper((Proxy) scannedPeripherals.getMap().get(identifier));

			// give peripherals discoverd back to client
			if (scanListener != null)
				scanListener.onScan(cbPeripheralWrapper, rssi, advertisements);

		} catch (Throwable t) {
			LOGGER.error("following exception occurred on scan", t);
		}
	}

	/**
	 * Callback invoked when a connection succeeds.
	 * 
	 * @param cbCentralManager
	 * @param cbPeripheral
	 */
	@Msg(selector = "centralManager:didConnectPeripheral:", signature = "v@:@@")
	public void onConnectPeripheral(Proxy cbCentralManager, Proxy cbPeripheral) {
		try {
			// console logs
			CBPeripheralWrapper peripheral = new CBPeripheralWrapper(cbPeripheral);
			// Only logged; no listener is notified of the connection.
			LOGGER.info("connected to {}", ByteHelper.toHexString(peripheral.getIdentifier()));

		} catch (Throwable t) {
			LOGGER.error("following exception occurred", t);
		}
	}

	/**
	 * Callback invoked when an existing connection with a peripheral is torn down.
	 * 
	 * @param cbCentralManager
	 * @param cbPeripheral
	 * @param nsError
	 */
	@Msg(selector = "centralManager:didDisconnectPeripheral:error:", signature = "v@:@@@")
	public void onDisconnectPeripheral(Proxy cbCentralManager, Proxy cbPeripheral, Proxy nsError) {
		try {
			// error description
			CBPeripheralWrapper peripheral = new CBPeripheralWrapper(cbPeripheral);
			NSErrorWrapper error = new NSErrorWrapper(nsError);

			// console logs
			if (error.isNull()) {
				// A null error means the disconnection was requested through
				// cancelPeripheralConnection. Otherwise the error gives the cause.
				LOGGER.info("disconnected from {}", ByteHelper.toHexString(peripheral.getIdentifier()));
			} else {
				LOGGER.warn("disconnected from {} : description={}, reason={}", ByteHelper.toHexString(peripheral.getIdentifier()), error.getDescription(), error.getReason());
			}
		} catch (Throwable t) {
			LOGGER.error("following exception occurred", t);
		}
	}

	/**
	 * Callback invoked when connection failed
	 * 
	 * @param cbCentralManager
	 * @param cbPeripheral
	 * @param nsError
	 */
	@Msg(selector = "centralManager:didFailToConnectPeripheral:error:", signature = "v@:@@@")
	public void onConnectPeripheralFailure(Proxy cbCentralManager, Proxy cbPeripheral, Proxy nsError) {
		try {
			// error description
			CBPeripheralWrapper peripheral = new CBPeripheralWrapper(cbPeripheral);
			// Connection failures are only logged; no listener is notified.
			NSErrorWrapper error = new NSErrorWrapper(nsError);

			// console logs
			LOGGER.warn("fail to connect to {} : description={}, reason={}", ByteHelper.toHexString(peripheral.getIdentifier()), error.getDescription(), error.getReason());

		} catch (Throwable t) {
			LOGGER.error("following exception occurred", t);
		}
	}
}
