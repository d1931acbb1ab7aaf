/*
 * Makes the window surface that is drawn on and destroys it. EglHelper passes a SurfaceHolder as
 * nativeWindow, which Android's EGL10 accepts along with a Surface.
 */
package app.gl.render;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys the window surface drawn on the wallpaper's SurfaceHolder.
 */
class EglWindowSurfaceFactory {
	EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
		// A null attribute list takes the default surface attributes.
		return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
	}

	void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}
