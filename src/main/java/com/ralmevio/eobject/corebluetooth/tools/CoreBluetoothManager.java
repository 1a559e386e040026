package com.ralmevio.eobject.corebluetooth.tools;

import ca.weblite.objc.Client;
import ca.weblite.objc.Proxy;

import com.ralmevio.eobject.corebluetooth.tools.delegate.CBCentralManagerDelegate;
import com.ralmevio.eobject.corebluetooth.tools.exception.CoreBluetoothException;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBCentralManagerWrapper;
import com.sun.jna.Native;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton holding some native stuff
 * 
 */
public final class CoreBluetoothManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(CoreBluetoothManager.class);

	// singleton instance
	private static CoreBluetoothManager instance;

	// JCocoa native library name
	private static final String JCOCOA_JAR_PATH = "libjcocoa-jni";
	private static final String JCOCOA_PREFIX = "libjcocoa";
	private static final String JCOCOA_SUFFIX = ".dylib";
	private static final String JCOCOA_NAME = JCOCOA_PREFIX + JCOCOA_SUFFIX;

	// CoreBluetooth central manager
	private CBCentralManagerWrapper cbCentralManagerWrapper;

	/**
	 * Initializing pieces to interconnect CoreBluetooth with java
	 * 
	 * @throws CoreBluetoothException
	 */
	private CoreBluetoothManager() throws CoreBluetoothException {
		// Any failure, including linkage errors, is rethrown as CoreBluetoothException carrying
		// only the original message.
		try {
			// two native libraries: the JCocoa bridge and CoreBluetooth
			LOGGER.info("loading JCocoa native lib ...");
			// The JCocoa bridge is loaded first, since the Client calls below go through it.
			loadJCocoaNativeLib();
			LOGGER.info("JCocoa native lib loaded");

			LOGGER.info("loading CoreBluetooth library ...");
			Native.loadLibrary("CoreBluetooth", JNACoreBluetooth.class);
			LOGGER.info("CoreBluetooth library loaded");

			// Instantiate CBCentralManager and CBCentralManagerDelegate on java side
			Client client = Client.getInstance();
			CBCentralManagerDelegate cbCentralManagerDelegate = new CBCentralManagerDelegate();
			// A null queue makes CoreBluetooth deliver delegate callbacks on the main dispatch
			// queue.
			Proxy cbCentralManager = client.sendProxy("CBCentralManager", "alloc").sendProxy("initWithDelegate:queue:", cbCentralManagerDelegate, null);
			cbCentralManagerWrapper = new CBCentralManagerWrapper(cbCentralManager, cbCentralManagerDelegate);

			LOGGER.info("waiting few seconds for initialization...");
			// Gives the central manager time to report its first state through the delegate. The
			// first getInstance call therefore takes at least 2000 ms.
			Thread.sleep(2000);

		} catch (Throwable t) {
			throw new CoreBluetoothException(String.format("fail to initialize CoreBluetooth : %s", t.getMessage()));
		}
	}

	/**
	 * Retrieve singleton instance
	 * 
	 * @return singleton instance
	 * @throws CoreBluetoothException
	 */
	public static CoreBluetoothManager getInstance() throws CoreBluetoothException {
		// If the constructor throws, instance stays null and the next call retries the full
		// initialization.
		if (instance == null)
			instance = new CoreBluetoothManager();
		return instance;
	}

	public CBCentralManagerWrapper getCbCentralManagerWrapper() {
		return cbCentralManagerWrapper;
	}

	/**
	 * Load JCocoa native library extracted from JAR resources
	 * 
	 * @throws IOException
	 */
	private void loadJCocoaNativeLib() throws IOException {
		// create an empty dylib file to temp folder
		File temp = File.createTempFile(JCOCOA_PREFIX, JCOCOA_SUFFIX);
		temp.deleteOnExit();

		if (!temp.exists()) {
			throw new FileNotFoundException("File " + temp.getAbsolutePath() + " does not exist.");
		}

		byte[] buffer = new byte[1024];
		int readBytes;

		// retrieve embedded resource stream
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(JCOCOA_NAME);
		// Looked up as libjcocoa.dylib at the classpath root. On failure the temp file already
		// created stays until JVM exit.
		if (is == null) {
			throw new FileNotFoundException("File " + JCOCOA_NAME + " was not found inside JAR.");
		}

		// output filestream onto the temp dylib file
		OutputStream os = new FileOutputStream(temp);
		try {
			// copy data buffered from jar to temp file
			while ((readBytes = is.read(buffer)) != -1) {
				// Writes only the bytes actually read, so a final partial chunk of the 1024-byte
				// buffer is not padded.
				os.write(buffer, 0, readBytes);
			}
		} finally {
			// close streams
			os.close();
			is.close();
		}

		// load new temporary dylib in memory
		System.load(temp.getAbsolutePath());

	}
}
