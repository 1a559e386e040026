package macos;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for macOS's CoreBluetooth and the Bluetooth radio, for the tests and the example on
 * Linux: a CBCentralManager that sees the peripherals of a text file, stubs/peripherals.txt unless
 * the system property stubs.peripherals names another, and answers each request with the callback
 * that a Mac sends its delegate.
 */
final class CoreBluetooth {

	/**
	 * CBCentralManager
	 */
	static final class CentralManager extends ObjcObject {

		private ObjcObject delegate;
		private final List<Peripheral> peripherals = load();

		CentralManager() {
			answer("initWithDelegate:queue:", args -> {
				delegate = (ObjcObject) args[0];
				// CBManagerStatePoweredOn
				set("state", 5);
				callback(delegate, "centralManagerDidUpdateState:", this);
				return this;
			});
			answer("scanForPeripheralsWithServices:options:", args -> {
				for (Peripheral peripheral : peripherals) {
					ObjcObject advertisementData = Foundation.dictionary();
					advertisementData.send("setObject:forKey:", peripheral.send("name"), "kCBAdvDataLocalName");
					callback(delegate, "centralManager:didDiscoverPeripheral:advertisementData:RSSI:", this, peripheral, advertisementData, Foundation.number(peripheral.rssi));
				}
				return null;
			});
			// each peripheral is reported once, so there is nothing left to stop
			answer("stopScan", args -> null);
			answer("connectPeripheral:options:", args -> queue(() -> {
				Peripheral peripheral = (Peripheral) args[0];
				peripheral.connected = peripheral.failure == null;
				if (peripheral.connected)
					delegate.send("centralManager:didConnectPeripheral:", this, peripheral);
				else
					delegate.send("centralManager:didFailToConnectPeripheral:error:", this, peripheral, peripheral.failure);
			}));
			answer("cancelPeripheralConnection:", args -> queue(() -> {
				Peripheral peripheral = (Peripheral) args[0];
				if (peripheral.connected)
					delegate.send("centralManager:didDisconnectPeripheral:error:", this, peripheral, null);
				peripheral.connected = false;
			}));
		}
	}

	/**
	 * CBPeripheral, whose GATT requests answer with an error while it is not connected
	 */
	static final class Peripheral extends ObjcObject {

		private final int rssi;
		private final List<ObjcObject> services = new ArrayList<>();
		private ObjcObject failure;
		private ObjcObject delegate;
		private boolean connected;

		Peripheral(String[] fields) {
			rssi = Integer.parseInt(fields[2]);
			set("identifier", Foundation.uuid(UUID.fromString(fields[1]))).set("name", fields[3]).set("services", null);
			answer("setDelegate:", args -> delegate = (ObjcObject) args[0]);
			answer("discoverServices:", args -> request(() -> set("services", Foundation.array(services)), "peripheral:didDiscoverServices:", this, null));
			answer("discoverCharacteristics:forService:", args -> request(null, "peripheral:didDiscoverCharacteristicsForService:error:", this, args[1], null));
			answer("discoverDescriptorsForCharacteristic:", args -> request(null, "peripheral:didDiscoverDescriptorsForCharacteristic:error:", this, args[0], null));
			answer("readValueForCharacteristic:", args -> request(null, "peripheral:didUpdateValueForCharacteristic:error:", this, args[0], null));
			answer("writeValue:forCharacteristic:type:", args -> request(() -> ((ObjcObject) args[1]).set("value", args[0]), "peripheral:didWriteValueForCharacteristic:error:", this, args[1], null));
			// once notifying, the characteristic's current value follows as a notification
			answer("setNotifyValue:forCharacteristic:", args -> request(() -> {
				if ((Boolean) args[0])
					callback(delegate, "peripheral:didUpdateValueForCharacteristic:error:", this, args[1], null);
			}, "peripheral:didUpdateNotificationStateForCharacteristic:error:", this, args[1], null));
		}

		/**
		 * Runs a GATT request's effect, if any, then answers its callback, whose last argument is the
		 * error
		 */
		private Object request(Runnable effect, String selector, Object... args) {
			return queue(() -> {
				if (!connected)
					args[args.length - 1] = Foundation.error("The specified device is not connected.", "No connection to the peripheral is open");
				else if (effect != null)
					effect.run();
				delegate.send(selector, args);
			});
		}
	}

	/**
	 * Peripherals of the file, whose lines peripherals.txt describes
	 */
	private static List<Peripheral> load() {
		List<Peripheral> peripherals = new ArrayList<>();
		List<ObjcObject> characteristics = null;
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.peripherals", "stubs/peripherals.txt")))) {
				String[] fields = line.split(" ", 4);
				Peripheral peripheral = peripherals.isEmpty() ? null : peripherals.get(peripherals.size() - 1);
				if (fields[0].equals("peripheral"))
					peripherals.add(new Peripheral(fields));
				else if (fields[0].equals("service"))
					peripheral.services.add(new ObjcObject().set("UUID", cbuuid(fields[1])).set("characteristics", Foundation.array(characteristics = new ArrayList<>())));
				else if (fields[0].equals("characteristic"))
					characteristics.add(new ObjcObject().set("UUID", cbuuid(fields[1])).set("value", Foundation.data(bytes(fields[2]))));
				else if (fields[0].equals("fail"))
					peripheral.failure = Foundation.error(line.substring(5, line.indexOf('|')), line.substring(line.indexOf('|') + 1));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return peripherals;
	}

	private static ObjcObject cbuuid(String hex) {
		return new ObjcObject().set("data", Foundation.data(bytes(hex)));
	}

	private static byte[] bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}
}
