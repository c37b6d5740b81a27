// Stand-in for the GPU's OpenGL ES 1.1 context, which this host does not have. Every call does
// nothing and returns the neutral value (0, false or null), except glGenTextures, which hands out
// new texture names. The start example and the tests hand it to GameRenderer.
package javax.microedition.khronos.opengles;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public class StandInGL11 implements InvocationHandler {

	private int lastTextureName = 0;

	public static GL11 create() {
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
				new StandInGL11());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getName().equals("glGenTextures")) {
			int count = (Integer) args[0];
			for (int i = 0; i < count; i++) {
				if (args[1] instanceof IntBuffer) {
					((IntBuffer) args[1]).put(++lastTextureName);
				} else {
					((int[]) args[1])[(Integer) args[2] + i] = ++lastTextureName;
				}
			}
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return false;
		} else if (type == int.class) {
			return 0;
		}
		return null;
	}
}
