/*
 * Part of the stand-in for Android's EGL and GL (see javax.microedition.khronos.egl.EGLContext in
 * stubs/): a Robolectric runner that leaves javax.microedition.khronos.opengles.GL to the class
 * path, as the stand-in's GL comes from there. Tests and the start that reach GL run with it.
 */
package com.cyterex.aircraft.pro;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class StandInGLRunner extends RobolectricTestRunner {
	public StandInGLRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("javax.microedition.khronos.opengles.GL").build();
	}
}
