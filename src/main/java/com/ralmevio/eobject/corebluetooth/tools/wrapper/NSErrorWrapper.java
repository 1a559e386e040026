package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Proxy;

/**
 * NSError wrapper, around null for no error
 * 
 */
public class NSErrorWrapper {

	private final Proxy proxy;

	public NSErrorWrapper(Proxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * @return true when there is no error, the bridge handing a nil error over as null
	 */
	public boolean isNull() {
		return proxy == null;
	}

	public String getDescription() {
		return proxy.sendString("localizedDescription");
	}

	public String getReason() {
		return proxy.sendString("localizedFailureReason");
	}
}
