package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Proxy;

/**
 * NSData wrapper
 * 
 */
public class NSDataWrapper {

	private final Proxy proxy;

	public NSDataWrapper(Proxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * @return a copy of the data's bytes
	 */
	public byte[] getBytes() {
		int length = proxy.sendInt("length");
		// empty data may have no bytes pointer at all
		return length == 0 ? new byte[0] : proxy.sendPointer("bytes").getByteArray(0, length);
	}
}
