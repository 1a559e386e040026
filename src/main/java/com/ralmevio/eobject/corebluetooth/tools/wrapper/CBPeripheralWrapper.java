package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Proxy;

import com.sun.jna.Memory;

/**
 * CBPeripheral wrapper giving its identity
 * 
 */
public class CBPeripheralWrapper {

	final Proxy proxy;

	public CBPeripheralWrapper(Proxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * Underlying peripheral, to be wrapped as a CBPeripheralExtendedWrapper once connected
	 */
	public Proxy getProxy() {
		return proxy;
	}

	/**
	 * @return the 16 bytes of the peripheral's NSUUID identifier
	 */
	public byte[] getIdentifier() {
		Memory uuid = new Memory(16);
		proxy.sendProxy("identifier").send("getUUIDBytes:", uuid);
		return uuid.getByteArray(0, 16);
	}

	public String getName() {
		return proxy.sendString("name");
	}
}
