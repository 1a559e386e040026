package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Proxy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * NSDictionary wrapper, such as a peripheral's advertisement data
 * 
 */
public class NSDictionaryWrapper {

	final Proxy proxy;

	public NSDictionaryWrapper(Proxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * @return the dictionary's entries, NSString as String and other objects as Proxy
	 */
	public Map<String, Object> getMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Object key : new NSArrayWrapper(proxy.sendProxy("allKeys")).getList())
			map.put((String) key, proxy.send("objectForKey:", key));
		return map;
	}
}
