package com.ralmevio.eobject.corebluetooth.tools.exception;

/**
 * Failure reported by CoreBluetooth or met while driving it
 * 
 */
public class CoreBluetoothException extends Exception {

	private static final long serialVersionUID = 1L;

	public CoreBluetoothException(String message) {
		super(message);
	}
}
