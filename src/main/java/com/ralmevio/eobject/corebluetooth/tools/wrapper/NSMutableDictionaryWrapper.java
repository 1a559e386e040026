/*
 * Creates an empty NSMutableDictionary through alloc and init, to which set adds entries.
 */
package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Client;

/**
 * New NSMutableDictionary wrapper
 * 
 */
public class NSMutableDictionaryWrapper extends NSDictionaryWrapper {

	public NSMutableDictionaryWrapper() {
		super(Client.getInstance().sendProxy("NSMutableDictionary", "alloc").sendProxy("init"));
	}

	public void set(String key, Object value) {
		// The value precedes the key, following the selector.
		proxy.send("setObject:forKey:", value, key);
	}
}
