/*
 * Wraps a CBService proxy, giving its UUID bytes and its characteristics as new wrappers on each
 * call.
 */
package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * CBService wrapper
 * 
 */
public class CBServiceWrapper {

	final Proxy proxy;

	public CBServiceWrapper(Proxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * @return the bytes of the service's CBUUID
	 */
	public byte[] getUuid() {
		// Two bytes for a short UUID such as 2A21, sixteen for a full one.
		return new NSDataWrapper(proxy.sendProxy("UUID").sendProxy("data")).getBytes();
	}

	public List<CBCharacteristicWrapper> getCharacteristics() {
		List<CBCharacteristicWrapper> characteristics = new ArrayList<>();
		for (Object characteristic : new NSArrayWrapper(proxy.sendProxy("characteristics")).getList())
			characteristics.add(new CBCharacteristicWrapper((Proxy) characteristic));
		return characteristics;
	}
}
