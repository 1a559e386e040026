/*
 * Runs four tests that JUnit orders by name, each depending on the ones before it. a_start checks
 * a failing and then a succeeding start of the singleton manager, b_scan fills the shared
 * PERIPHERALS map, and c_connection and d_gatt drive those peripherals. Outcomes are checked
 * either through listener values passed over blocking queues or by polling the captured System.err
 * text for expected log lines. Renaming a test can change its place in the run.
 */
package com.ralmevio.eobject.corebluetooth.tools;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralmevio.eobject.corebluetooth.tools.delegate.CBPeripheralDelegate;
import com.ralmevio.eobject.corebluetooth.tools.exception.CoreBluetoothException;
import com.ralmevio.eobject.corebluetooth.tools.helper.ByteHelper;
import com.ralmevio.eobject.corebluetooth.tools.model.CBRemoteGATTListener;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBCentralManagerWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBCharacteristicWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBPeripheralExtendedWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBPeripheralWrapper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job, in order, through the singleton CoreBluetoothManager on the stand-in and its
 * stubs/peripherals.txt
 * 
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoreBluetoothManagerTest {

	/**
	 * Upper-case 32-digit hex, the form toHexString gives for a 16-byte identifier, because
	 * PERIPHERALS is keyed by it and the expected scan lines embed it.
	 */
	private static final String THERMOMETER = "1B5E9F0A4C2D4E6B9A713D8E2F6C0A11";
	private static final String HEART_RATE = "7C3A2B109E4F4D218B6A5F0E1D2C3B44";
	private static final String LOCK = "0D4E6F201A2B4C3D9E8F7A6B5C4D3E22";
	private static final String BEACON = "5A6B7C802D3E4F508A9BC0D1E2F30B55";

	// slf4j-simple's output
	private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
	// scanned peripherals by hex identifier
	private static final Map<String, CBPeripheralWrapper> PERIPHERALS = new ConcurrentHashMap<>();

	@BeforeClass
	public static void captureLog() {
		// Installed before any test with autoflush, so everything written to System.err afterwards
		// accumulates in LOG. Nothing clears it, so a line logged by an earlier test still matches
		// in a later one.
		System.setErr(new PrintStream(LOG, true));
	}

	@Test
	public void a_start() throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader classLoader = thread.getContextClassLoader();
		// This loader's parent is the bootstrap loader, so it sees nothing on the class path,
		// which makes the manager's start fail with the message below.
		thread.setContextClassLoader(new ClassLoader(null) {
		});
		try {
			CoreBluetoothManager.getInstance();
			fail();
		} catch (CoreBluetoothException e) {
			assertEquals("fail to initialize CoreBluetooth : File libjcocoa.dylib was not found inside JAR.", e.getMessage());
		} finally {
			// Restored in finally so that the later calls and tests use the normal loader.
			thread.setContextClassLoader(classLoader);
		}
		// Passes only if the failed attempt left no broken instance behind, and shows that
		// repeated calls return the same object.
		assertSame(CoreBluetoothManager.getInstance(), CoreBluetoothManager.getInstance());
		awaitLog("the new CB BLE status is POWERED_ON");
	}

	@Test
	public void b_scan() throws Exception {
		BlockingQueue<String> scanned = new LinkedBlockingQueue<>();
		// Lines are handed over through a BlockingQueue, whose poll waits up to five seconds for
		// each one.
		central().scanForPeripherals((peripheral, rssi, advertisements) -> {
			PERIPHERALS.put(ByteHelper.toHexString(peripheral.getIdentifier()), peripheral);
			// Each line holds the identifier, name, RSSI and advertised local name, e.g.
			// THERMOMETER + " Thermometer -48 Thermometer".
			scanned.add(String.format("%s %s %d %s", ByteHelper.toHexString(peripheral.getIdentifier()), peripheral.getName(), rssi, advertisements.getMap().get("kCBAdvDataLocalName")));
		});
		// Asserts the order of advertisements. Only three are checked, though d_gatt also takes
		// BEACON from PERIPHERALS.
		assertEquals(THERMOMETER + " Thermometer -48 Thermometer", scanned.poll(5, SECONDS));
		assertEquals(HEART_RATE + " Heart Rate -63 Heart Rate", scanned.poll(5, SECONDS));
		assertEquals(LOCK + " Lock -87 Lock", scanned.poll(5, SECONDS));
		central().stopScan();
	}

	@Test
	public void c_connection() throws Exception {
		// Connection and cancellation are visible only through the log lines written for the
		// central's callbacks.
		central().connectPeripheral(PERIPHERALS.get(HEART_RATE));
		awaitLog("connected to " + HEART_RATE);
		central().cancelPeripheralConnection(PERIPHERALS.get(HEART_RATE));
		awaitLog("disconnected from " + HEART_RATE);
		central().connectPeripheral(PERIPHERALS.get(LOCK));
		// Pins the failure log format, which carries the NSError's description and reason.
		awaitLog("fail to connect to " + LOCK + " : description=Connection timed out., reason=The peripheral did not answer the connection request");
	}

	@Test
	public void d_gatt() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		CBPeripheralDelegate delegate = new CBPeripheralDelegate();
		delegate.setRemoteGATTListener(new CBRemoteGATTListener() {

			@Override
			public void onRemoteCharacteristicChanged(byte[] uuid, byte[] value) {
				received.add(ByteHelper.toHexString(uuid) + " changed to " + ByteHelper.toHexString(value));
			}

			@Override
			public void onRemoteCharacteristicWrite(byte[] uuid) {
				received.add(ByteHelper.toHexString(uuid) + " written");
			}
		});
		CBPeripheralExtendedWrapper peripheral = new CBPeripheralExtendedWrapper(PERIPHERALS.get(THERMOMETER).getProxy());
		peripheral.setDelegate(delegate);

		// not connected yet
		peripheral.discoverServices();
		// A request on an unconnected peripheral reports an error, which is logged; the next line
		// checks that it set none of the discovery flags.
		awaitLog("CoreBluetoothException: description=The specified device is not connected.");
		assertFalse(delegate.isServicesDiscovered() || delegate.isCharacteristicsDiscovered() || delegate.isDescriptorsDiscovered());

		central().connectPeripheral(peripheral);
		peripheral.discoverServices();
		// The descriptor flag marks the last stage, so the earlier two flags are checked after it.
		await(delegate::isDescriptorsDiscovered);
		assertTrue(delegate.isServicesDiscovered() && delegate.isCharacteristicsDiscovered());

		// The second characteristic of the first service, whose UUID the assertions below expect
		// to be 2A21.
		CBCharacteristicWrapper characteristic = peripheral.getServices().get(0).getCharacteristics().get(1);
		peripheral.readValueForCharacteristic(characteristic);
		// The listener gets the UUID and the current value, here 3C00.
		assertEquals("2A21 changed to 3C00", received.poll(5, SECONDS));
		peripheral.writeValueForCharacteristic(characteristic, new byte[] { 0x5A, 0x01 });
		assertEquals("2A21 written", received.poll(5, SECONDS));
		peripheral.readValueForCharacteristic(characteristic);
		// A read after the write returns the written bytes 5A01, showing that the write took
		// effect.
		assertEquals("2A21 changed to 5A01", received.poll(5, SECONDS));
		peripheral.setNotifyValueForCharacteristic(characteristic, true);
		// Enabling notifications delivers the current value once more, without a new write.
		assertEquals("2A21 changed to 5A01", received.poll(5, SECONDS));

		// a service without characteristics
		CBPeripheralDelegate beaconDelegate = new CBPeripheralDelegate();
		CBPeripheralExtendedWrapper beacon = new CBPeripheralExtendedWrapper(PERIPHERALS.get(BEACON).getProxy());
		beacon.setDelegate(beaconDelegate);
		central().connectPeripheral(beacon);
		beacon.discoverServices();
		// A service with no characteristics must still end with the descriptor flag set, or this
		// wait fails.
		await(beaconDelegate::isDescriptorsDiscovered);
	}

	private static CBCentralManagerWrapper central() throws CoreBluetoothException {
		return CoreBluetoothManager.getInstance().getCbCentralManagerWrapper();
	}

	private static void awaitLog(String line) throws InterruptedException {
		await(() -> LOG.toString().contains(line));
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		// The condition is re-checked after up to 50 tries of 100 ms, and the log is the failure
		// message, so a timeout shows what was logged.
		assertTrue(LOG.toString(), condition.getAsBoolean());
	}
}
