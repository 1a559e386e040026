package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Proxy;

/**
 * CBCharacteristic wrapper
 * 
 */
public class CBCharacteristicWrapper {

	final Proxy proxy;

	public CBCharacteristicWrapper(Proxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * @return the bytes of the characteristic's CBUUID
	 */
	public byte[] getUuid() {
		return new NSDataWrapper(proxy.sendProxy("UUID").sendProxy("data")).getBytes();
	}

	/**
	 * @return the last value read or notified
	 */
	public byte[] getValue() {
		return new NSDataWrapper(proxy.sendProxy("value")).getBytes();
	}
}
