package ca.weblite.objc;

import macos.Foundation;

/**
 * Stand-in for java-objc-bridge's Client, for the tests and the example on Linux: a message to a
 * class goes to the simulated macOS host in stubs/macos instead of the Objective-C runtime.
 */
public class Client {

	private static final Client INSTANCE = new Client();

	public static Client getInstance() {
		return INSTANCE;
	}

	public Proxy sendProxy(String className, String selector, Object... args) {
		return (Proxy) Proxy.toJava(Foundation.objcClass(className).send(selector, Proxy.toHost(args)));
	}
}
