/*
 * Part of the stand-in for Android's EGL and GL (see javax.microedition.khronos.egl.EGLContext in
 * stubs/): EGL10's constants build new EGLContextImpl(0), and the real one needs native code.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	@Override
	public GL getGL() {
		// Gives null here, unlike Android, which returns its GLImpl.
		return null;
	}
}
