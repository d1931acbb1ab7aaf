/*
 * Asks EGL for one configuration whose depth buffer has at least 16 bits and returns the first
 * match.
 */
package app.gl.render;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the first configuration with a 16-bit depth buffer.
 */
class EglConfigChooser {
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] count = new int[1];
		EGLConfig[] configs = new EGLConfig[1];
		egl.eglChooseConfig(display, new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE }, configs, 1, count);
		// If nothing matches, EGL writes no entry, so the null the array was created with is
		// returned.
		return configs[0];
	}
}
