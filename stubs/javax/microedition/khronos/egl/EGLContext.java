/*
 * Stand-in for Android's EGL and GL, a native renderer that this machine lacks. It is used under
 * Robolectric only, ahead of android-all on the test class path; nothing in src/main knows of it.
 * Its EGL10 answers success with plain objects. Its GL10 draws nothing: it keeps, for each
 * glDrawArrays, the bound texture and the corners read from the vertex pointer.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public abstract class EGLContext {
	/** The frame being drawn (glClear starts one): a quad each, {texture, x0, y0, x1, y1, ...}. */
	public static volatile List<float[]> drawing = new ArrayList<>();
	/** The last frame that eglSwapBuffers showed. */
	public static volatile List<float[]> shown = new ArrayList<>();
	public static final AtomicInteger swaps = new AtomicInteger();

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, EGLContext::egl);

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	private static Object egl(Object proxy, Method m, Object[] a) {
		switch (m.getName()) {
		case "eglGetDisplay":
			return new EGLDisplay() {};
		// Ignores the attribute list and always reports one config, whereas Android's EGL returns
		// only configs that match it.
		case "eglChooseConfig":
			if (a[2] != null) ((EGLConfig[]) a[2])[0] = new EGLConfig() {};
			((int[]) a[4])[0] = 1;
			return true;
		case "eglCreateContext":
			GL gl = newGL();
			return new EGLContext() {
				public GL getGL() {
					return gl;
				}
			};
		case "eglCreateWindowSurface":
			return new EGLSurface() {};
		case "eglSwapBuffers":
			shown = drawing;
			swaps.incrementAndGet();
			return true;
		case "eglGetError":
			return EGL10.EGL_SUCCESS;
		}
		return m.getReturnType() == boolean.class ? Boolean.TRUE : plain(proxy, m, a);
	}

	private static GL newGL() {
		AtomicInteger names = new AtomicInteger();
		int[] bound = new int[1];
		int[] size = new int[2];
		FloatBuffer[] vertices = new FloatBuffer[1];
		return (GL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, m, a) -> {
			switch (m.getName()) {
			case "glGenTextures":
				for (int i = 0; i < (int) a[0]; i++) ((int[]) a[1])[(int) a[2] + i] = names.incrementAndGet();
				break;
			case "glBindTexture":
				bound[0] = (int) a[1];
				break;
			case "glVertexPointer":
				size[0] = (int) a[0];
				vertices[0] = (FloatBuffer) a[3];
				size[1] = vertices[0].position();
				break;
			case "glClear":
				drawing = new ArrayList<>();
				break;
			case "glDrawArrays":
				int first = (int) a[1], count = (int) a[2];
				float[] quad = new float[1 + 2 * count];
				quad[0] = bound[0];
				for (int i = 0; i < count; i++) {
					// The stride and type given to glVertexPointer are ignored here: vertices are
					// read as packed floats, unlike GL, which honours the stride.
					int at = size[1] + (first + i) * size[0];
					quad[1 + 2 * i] = vertices[0].get(at);
					quad[2 + 2 * i] = vertices[0].get(at + 1);
				}
				drawing.add(quad);
				break;
			}
			return plain(proxy, m, a);
		});
	}

	/** Object's methods, and zero, false or null for the rest. */
	private static Object plain(Object proxy, Method m, Object[] a) {
		switch (m.getName()) {
		case "equals":
			return proxy == a[0];
		case "hashCode":
			return System.identityHashCode(proxy);
		case "toString":
			return "stand-in " + m.getDeclaringClass().getSimpleName();
		}
		Class<?> t = m.getReturnType();
		return t.isPrimitive() && t != void.class ? Array.get(Array.newInstance(t, 1), 0) : null;
	}
}
