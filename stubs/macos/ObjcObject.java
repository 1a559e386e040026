package macos;

import com.sun.jna.Pointer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Stand-in for an object of macOS's Objective-C runtime, for the tests and the example on Linux: it
 * answers each selector with a Java function, a property with its value. Its peer is a made-up
 * address that maps back to it.
 */
public class ObjcObject {

	private static final Map<Pointer, ObjcObject> OBJECTS = new ConcurrentHashMap<>();
	private static final AtomicLong ADDRESSES = new AtomicLong();

	// CoreBluetooth's main queue: callbacks arrive asynchronously, in order, on one daemon thread
	private static final ExecutorService MAIN_QUEUE = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "main-queue");
		thread.setDaemon(true);
		return thread;
	});

	public final Pointer peer = new Pointer(ADDRESSES.addAndGet(16));
	private final Map<String, Function<Object[], Object>> answers = new ConcurrentHashMap<>();

	public ObjcObject() {
		OBJECTS.put(peer, this);
		answer("init", args -> this);
	}

	public static ObjcObject forPeer(Pointer peer) {
		return OBJECTS.get(peer);
	}

	public ObjcObject answer(String selector, Function<Object[], Object> answer) {
		answers.put(selector, answer);
		return this;
	}

	public ObjcObject set(String property, Object value) {
		return answer(property, args -> value);
	}

	public Object send(String selector, Object... args) {
		Function<Object[], Object> answer = answers.get(selector);
		if (answer == null)
			throw new IllegalArgumentException("unrecognized selector sent to instance: " + selector);
		return answer.apply(args);
	}

	static Object queue(Runnable task) {
		MAIN_QUEUE.execute(task);
		return null;
	}

	/**
	 * Sends a callback to a delegate from the main queue
	 */
	static Object callback(ObjcObject delegate, String selector, Object... args) {
		return queue(() -> delegate.send(selector, args));
	}
}
