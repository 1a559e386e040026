package com.ralmevio.eobject.corebluetooth.tools;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * CoreBluetooth Interface
 * 
 */
public interface JNACoreBluetooth extends Library {

	// Direct mapping library instance
	JNACoreBluetooth INSTANCE = Native.loadLibrary("CoreBluetooth", JNACoreBluetooth.class);

}
