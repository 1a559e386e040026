/*
 * Scans for three seconds, connects to the peripheral named by the first argument, walks its GATT
 * tree, then writes to and subscribes to the characteristic named by the second argument. Every
 * outcome comes back through callbacks, so the main thread sleeps or polls between steps. The scan
 * listener fills a map that main reads afterwards. The delegate's listener prints reads,
 * notifications and write acknowledgements, and its descriptor flag gates the GATT walk.
 */
package com.ralmevio.eobject.corebluetooth.tools.example;

import com.ralmevio.eobject.corebluetooth.tools.CoreBluetoothManager;
import com.ralmevio.eobject.corebluetooth.tools.delegate.CBPeripheralDelegate;
import com.ralmevio.eobject.corebluetooth.tools.helper.ByteHelper;
import com.ralmevio.eobject.corebluetooth.tools.model.CBRemoteGATTListener;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBCentralManagerWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBCharacteristicWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBPeripheralExtendedWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBPeripheralWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBServiceWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Example: arguments are a peripheral's name, a characteristic's hex UUID and the hex bytes to write
 * 
 */
public class CoreBluetoothExample {

	public static void main(String[] args) throws Exception {
		CBCentralManagerWrapper central = CoreBluetoothManager.getInstance().getCbCentralManagerWrapper();

		// scan a few seconds
		Map<String, CBPeripheralWrapper> scanned = new ConcurrentHashMap<>();
		// Keyed by name, so peripherals sharing a name overwrite each other and the last
		// advertisement wins.
		central.scanForPeripherals((peripheral, rssi, advertisements) -> {
			System.out.printf("scanned %s, identifier=%s, rssi=%d, advertisement=%s%n", peripheral.getName(), ByteHelper.toHexString(peripheral.getIdentifier()), rssi, advertisements.getMap());
			scanned.put(peripheral.getName(), peripheral);
		});
		Thread.sleep(3000);
		central.stopScan();
		// connect, then discover through a delegate printing what it receives
		CBPeripheralExtendedWrapper peripheral = new CBPeripheralExtendedWrapper(scanned.get(args[0]).getProxy());
		// A name not seen during the scan makes scanned.get return null, and the wrapping above
		// then throws NullPointerException.
		central.connectPeripheral(peripheral);
		CBPeripheralDelegate delegate = new CBPeripheralDelegate();
		delegate.setRemoteGATTListener(new CBRemoteGATTListener() {

			@Override
			public void onRemoteCharacteristicChanged(byte[] uuid, byte[] value) {
				System.out.printf("characteristic %s value %s%n", ByteHelper.toHexString(uuid), ByteHelper.toHexString(value));
			}

			@Override
			public void onRemoteCharacteristicWrite(byte[] uuid) {
				System.out.printf("characteristic %s write acknowledged%n", ByteHelper.toHexString(uuid));
			}
		});
		// The delegate is set before discoverServices so that the discovery callbacks reach it.
		peripheral.setDelegate(delegate);
		peripheral.discoverServices();
		// Polls at most 50 times every 100 ms, about five seconds.
		for (int i = 0; i < 50 && !delegate.isDescriptorsDiscovered(); i++)
			Thread.sleep(100);

		if (delegate.isDescriptorsDiscovered()) {
			// GATT tree, and a read of each characteristic
			CBCharacteristicWrapper chosen = null;
			for (CBServiceWrapper service : peripheral.getServices()) {
				System.out.println("service " + ByteHelper.toHexString(service.getUuid()));
				for (CBCharacteristicWrapper characteristic : service.getCharacteristics()) {
					System.out.println("  characteristic " + ByteHelper.toHexString(characteristic.getUuid()));
					// The match ignores case because toHexString gives upper case, so an argument
					// of 2a21 matches 2A21. With several matches the last one wins; with none,
					// chosen stays null and the write below throws NullPointerException.
					if (ByteHelper.toHexString(characteristic.getUuid()).equalsIgnoreCase(args[1]))
						chosen = characteristic;
					peripheral.readValueForCharacteristic(characteristic);
				}
			}
			// Reads answer asynchronously; this pause lets their values print before the write.
			Thread.sleep(500);

			// write, then notifications on
			byte[] value = new byte[args[2].length() / 2];
			// Two hex digits per byte, so 5A01 gives {0x5A, 0x01}; an odd length drops the last
			// digit.
			for (int i = 0; i < value.length; i++)
				value[i] = (byte) Integer.parseInt(args[2].substring(2 * i, 2 * i + 2), 16);
			peripheral.writeValueForCharacteristic(chosen, value);
			peripheral.setNotifyValueForCharacteristic(chosen, true);
			Thread.sleep(500);
		}
		central.cancelPeripheralConnection(peripheral);
		// Gives the asynchronous disconnection time to complete before main returns.
		Thread.sleep(500);
	}
}
