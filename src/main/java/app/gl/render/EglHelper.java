/*
 * Holds one thread's EGL handles and calls the chooser and both factories in a fixed order. start
 * must run before createSurface, which needs the display, config and context, and createSurface
 * must run before swap, which uses the surface it made current. destroySurface unbinds the context
 * before freeing the surface. finish frees the context and then terminates the display but keeps
 * egl, so a later start fetches a new display, config and context.
 */
package app.gl.render;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The EGL work of one GLThread: display, config and context in start, a window surface made
 * current in createSurface, and their release. start keeps what an earlier call made.
 */
class EglHelper {
	private final EglConfigChooser configChooser;
	private final EglContextFactory contextFactory;
	private final EglWindowSurfaceFactory surfaceFactory;
	private final GLWrapper glWrapper;

	private EGL10 egl;
	private EGLDisplay eglDisplay;
	/**
	 * Package-visible, unlike the other handles; start sets it only when it also fetches the
	 * display.
	 */
	EGLConfig eglConfig;
	private EGLContext eglContext;
	private EGLSurface eglSurface;

	EglHelper(EglConfigChooser configChooser, EglContextFactory contextFactory, EglWindowSurfaceFactory surfaceFactory, GLWrapper glWrapper) {
		this.configChooser = configChooser;
		this.contextFactory = contextFactory;
		this.surfaceFactory = surfaceFactory;
		this.glWrapper = glWrapper;
	}

	void start() {
		if (egl == null) {
			egl = (EGL10) EGLContext.getEGL();
		}
		if (eglDisplay == null) {
			eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			// eglInitialize needs an array for the major and minor version, but the values are
			// never read.
			egl.eglInitialize(eglDisplay, new int[2]);
			eglConfig = configChooser.chooseConfig(egl, eglDisplay);
		}
		if (eglContext == null) {
			eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);
		}
	}

	GL createSurface(SurfaceHolder holder) {
		// A surface from an earlier call is released first, so calling createSurface twice
		// replaces the old surface with the new one.
		destroySurface();
		eglSurface = surfaceFactory.createWindowSurface(egl, eglDisplay, eglConfig, holder);
		egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
		GL gl = eglContext.getGL();
		// GLWallpaperService passes a null wrapper, so there the context's own GL is returned.
		return glWrapper == null ? gl : glWrapper.wrap(gl);
	}

	void swap() {
		egl.eglSwapBuffers(eglDisplay, eglSurface);
	}

	void destroySurface() {
		if (eglSurface != null) {
			// Unbinding comes first because EGL only frees a surface once it is no longer current.
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
			eglSurface = null;
		}
	}

	void finish() {
		// The null checks make a second finish, or a finish before start, do nothing.
		if (eglContext != null) {
			contextFactory.destroyContext(egl, eglDisplay, eglContext);
			eglContext = null;
		}
		if (eglDisplay != null) {
			egl.eglTerminate(eglDisplay);
			eglDisplay = null;
		}
	}
}
