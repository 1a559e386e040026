package ca.weblite.objc;

import com.sun.jna.Pointer;

import java.util.Arrays;

import macos.ObjcObject;

/**
 * Stand-in for java-objc-bridge's Proxy, for the tests and the example on Linux: a message goes to
 * the simulated macOS object that the peer maps back to. As the bridge coerces them, objects pass as
 * Proxy, nil as null and NSString as String.
 */
public class Proxy {

	private Pointer peer;

	public Proxy() {
	}

	public Proxy(Pointer peer) {
		this.peer = peer;
	}

	public Pointer getPeer() {
		return peer;
	}

	void setPeer(Pointer peer) {
		this.peer = peer;
	}

	public Object send(String selector, Object... args) {
		return toJava(ObjcObject.forPeer(peer).send(selector, toHost(args)));
	}

	public Proxy sendProxy(String selector, Object... args) {
		return (Proxy) send(selector, args);
	}

	public String sendString(String selector, Object... args) {
		return (String) send(selector, args);
	}

	public int sendInt(String selector, Object... args) {
		return ((Number) send(selector, args)).intValue();
	}

	public Pointer sendPointer(String selector, Object... args) {
		return (Pointer) send(selector, args);
	}

	static Object[] toHost(Object[] args) {
		return Arrays.stream(args).map(arg -> {
			Pointer peer = arg instanceof Proxy ? ((Proxy) arg).peer : arg instanceof Pointer ? (Pointer) arg : null;
			// a peer maps back to its object, other pointers stay raw memory
			ObjcObject object = peer == null ? null : ObjcObject.forPeer(peer);
			return object != null ? object : arg;
		}).toArray();
	}

	static Object[] toJava(Object[] values) {
		return Arrays.stream(values).map(Proxy::toJava).toArray();
	}

	static Object toJava(Object value) {
		return value instanceof ObjcObject ? new Proxy(((ObjcObject) value).peer) : value;
	}
}
