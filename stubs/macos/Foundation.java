/*
 * Builds simulated Foundation objects that each answer a handful of selectors, far fewer than the
 * real classes, plus a by-name table of classes.
 */
package macos;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the macOS classes that the project sends messages to, for the tests and the example
 * on Linux: Foundation's NSArray, NSMutableDictionary, NSData, NSNumber, NSError and NSUUID, and
 * CoreBluetooth's CBCentralManager.
 */
public final class Foundation {

	private static final Map<String, ObjcObject> CLASSES = new HashMap<>();

	static {
		CLASSES.put("NSMutableDictionary", new ObjcObject().answer("alloc", args -> dictionary()));
		CLASSES.put("NSData", new ObjcObject().answer("dataWithBytes:length:", args -> data(((Pointer) args[0]).getByteArray(0, ((Number) args[1]).intValue()))));
		CLASSES.put("CBCentralManager", new ObjcObject().answer("alloc", args -> new CoreBluetooth.CentralManager()));
	}

	public static ObjcObject objcClass(String name) {
		return CLASSES.get(name);
	}

	static ObjcObject array(List<?> items) {
		return new ObjcObject().answer("count", args -> items.size()).answer("objectAtIndex:", args -> items.get(((Number) args[0]).intValue()));
	}

	static ObjcObject dictionary() {
		Map<Object, Object> entries = new LinkedHashMap<>();
		return new ObjcObject().answer("setObject:forKey:", args -> {
			entries.put(args[1], args[0]);
			return null;
		}).answer("objectForKey:", args -> entries.get(args[0])).answer("allKeys", args -> array(new ArrayList<>(entries.keySet())));
	}

	static ObjcObject data(byte[] bytes) {
		// Empty data still gets a one-byte buffer, so bytes is never null here, whereas NSData
		// returns NULL for empty data.
		Memory memory = new Memory(Math.max(1, bytes.length));
		memory.write(0, bytes, 0, bytes.length);
		return new ObjcObject().set("length", bytes.length).set("bytes", memory);
	}

	static ObjcObject number(int value) {
		return new ObjcObject().set("intValue", value);
	}

	static ObjcObject error(String description, String reason) {
		return new ObjcObject().set("localizedDescription", description).set("localizedFailureReason", reason);
	}

	static ObjcObject uuid(UUID uuid) {
		byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
		return new ObjcObject().answer("getUUIDBytes:", args -> {
			((Pointer) args[0]).write(0, bytes, 0, bytes.length);
			return null;
		});
	}
}
