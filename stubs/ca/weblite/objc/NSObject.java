package ca.weblite.objc;

import ca.weblite.objc.annotations.Msg;

import java.lang.reflect.Method;

import macos.ObjcObject;

/**
 * Stand-in for java-objc-bridge's NSObject, for the tests and the example on Linux: a simulated
 * macOS object that answers each selector of a @Msg method by calling that method.
 */
public class NSObject extends Proxy {

	public NSObject(String className) {
		ObjcObject object = new ObjcObject();
		for (Method method : getClass().getMethods()) {
			Msg msg = method.getAnnotation(Msg.class);
			if (msg != null)
				object.answer(msg.selector(), args -> invoke(method, args));
		}
		setPeer(object.peer);
	}

	private Object invoke(Method method, Object[] args) {
		try {
			return method.invoke(this, toJava(args));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
