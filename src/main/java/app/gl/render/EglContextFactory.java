/*
 * Makes the EGL rendering context and frees it; EglHelper calls createContext from start and
 * destroyContext from finish.
 */
package app.gl.render;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates and destroys the OpenGL ES 1.x context.
 */
class EglContextFactory {
	EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
		// EGL_NO_CONTEXT means the new context shares no objects, and the null attribute list
		// leaves every attribute at its default.
		return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
	}

	void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}
