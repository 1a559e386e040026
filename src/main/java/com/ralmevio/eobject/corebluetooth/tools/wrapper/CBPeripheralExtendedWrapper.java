/*
 * Adds GATT requests to a peripheral's proxy. Each method sends one Objective-C message and
 * returns at once, and the outcome reaches the delegate given to setDelegate, which must therefore
 * be set first. getServices reads whatever discovery has filled in so far.
 */
package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Client;
import ca.weblite.objc.Proxy;

import com.ralmevio.eobject.corebluetooth.tools.delegate.CBPeripheralDelegate;
import com.sun.jna.Memory;

import java.util.ArrayList;
import java.util.List;

/**
 * Connected CBPeripheral wrapper: discovery, reads, writes and notifications, whose outcomes reach
 * its delegate
 * 
 */
public class CBPeripheralExtendedWrapper extends CBPeripheralWrapper {

	public CBPeripheralExtendedWrapper(Proxy proxy) {
		super(proxy);
	}

	/**
	 * Builds new wrappers on every call from the peripheral's services array at that moment,
	 * casting each element to Proxy.
	 */
	public List<CBServiceWrapper> getServices() {
		List<CBServiceWrapper> services = new ArrayList<>();
		for (Object service : new NSArrayWrapper(proxy.sendProxy("services")).getList())
			services.add(new CBServiceWrapper((Proxy) service));
		return services;
	}

	public void setDelegate(CBPeripheralDelegate cbPeripheralDelegate) {
		proxy.send("setDelegate:", cbPeripheralDelegate);
	}

	/**
	 * Discover all services, which starts the delegate's discovery of characteristics and descriptors
	 */
	public void discoverServices() {
		// The cast passes one nil argument, meaning all services, rather than a null varargs
		// array.
		proxy.send("discoverServices:", (Object) null);
	}

	public void discoverCharacteristicForService(CBServiceWrapper service) {
		// A nil UUID list asks for all characteristics.
		proxy.send("discoverCharacteristics:forService:", null, service.proxy);
	}

	public void discoverDescriptorForCharacteristic(CBCharacteristicWrapper characteristic) {
		proxy.send("discoverDescriptorsForCharacteristic:", characteristic.proxy);
	}

	public void readValueForCharacteristic(CBCharacteristicWrapper characteristic) {
		proxy.send("readValueForCharacteristic:", characteristic.proxy);
	}

	/**
	 * Write with response, acknowledged to the delegate
	 * 
	 * @param characteristic
	 * @param value
	 */
	public void writeValueForCharacteristic(CBCharacteristicWrapper characteristic, byte[] value) {
		// Copied into native memory for dataWithBytes:length:. An empty value fails here, since
		// JNA rejects a Memory of size zero.
		Memory bytes = new Memory(value.length);
		bytes.write(0, value, 0, value.length);
		Proxy data = Client.getInstance().sendProxy("NSData", "dataWithBytes:length:", bytes, (long) value.length);
		// 0 is CBCharacteristicWriteWithResponse
		proxy.send("writeValue:forCharacteristic:type:", data, characteristic.proxy, 0L);
	}

	public void setNotifyValueForCharacteristic(CBCharacteristicWrapper characteristic, boolean enabled) {
		proxy.send("setNotifyValue:forCharacteristic:", enabled, characteristic.proxy);
	}
}
