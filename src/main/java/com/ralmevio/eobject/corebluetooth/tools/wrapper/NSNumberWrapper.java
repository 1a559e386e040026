/*
 * Reads an NSNumber's value as a Java int through intValue.
 */
package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Proxy;

/**
 * NSNumber wrapper
 * 
 */
public class NSNumberWrapper {

	private final Proxy proxy;

	public NSNumberWrapper(Proxy proxy) {
		this.proxy = proxy;
	}

	public int getInt() {
		return proxy.sendInt("intValue");
	}
}
