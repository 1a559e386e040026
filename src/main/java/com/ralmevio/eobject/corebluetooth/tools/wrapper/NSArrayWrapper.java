package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * NSArray wrapper
 * 
 */
public class NSArrayWrapper {

	private final Proxy proxy;

	public NSArrayWrapper(Proxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * @return the array's objects, NSString as String and other objects as Proxy
	 */
	public List<Object> getList() {
		int count = proxy.sendInt("count");
		List<Object> list = new ArrayList<>(count);
		for (int i = 0; i < count; i++)
			list.add(proxy.send("objectAtIndex:", (long) i));
		return list;
	}
}
