/*
 * Test fixture shared by the engine tests. createService runs before each test, so preferences put
 * before create are what the new engine starts with. create makes the engine and reads its model,
 * and destroy ends it after the test. After that, a test either calls show and shownAfter, which
 * run the real render thread and wait on its swap count, or calls surface and frames, which call
 * the scene's callbacks synchronously on the test thread.
 */
package com.cyterex.aircraft.pro;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import com.cyterex.aircraft.pro.effects.BackgroundRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Creates the wallpaper service and its engine as the host does. Frames come either from the GL
 * thread on a surface (show) or straight through GameRenderer on the stand-in GL (surface, frames).
 */
@RunWith(StandInGLRunner.class)
abstract class EngineTestBase {
	GLWallpaperEngineProvider service;
	GLWallpaperEngineProvider.RendererEngine engine;
	SharedPreferences prefs;
	BackgroundRenderer model;
	/**
	 * One holder is used for every surface callback, so onSurfaceDestroyed gets the object
	 * onSurfaceCreated got.
	 */
	final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
	/**
	 * Set by surface and used by frames, so surface must run first.
	 */
	private GL10 gl;

	@Before
	public void createService() {
		service = Robolectric.setupService(GLWallpaperEngineProvider.class);
		// SettingsActivityTest reads the same file, so settings written here reach the engine.
		prefs = service.getSharedPreferences("OXONAircraftWallpaperPreferencies", 0);
	}

	void create() {
		engine = (GLWallpaperEngineProvider.RendererEngine) service.onCreateEngine();
		engine.onCreate(holder);
		model = engine.getGameModel();
	}

	@After
	public void destroy() {
		// Null if no engine was made, or if a test destroyed its engine and cleared the field, so
		// it is not destroyed twice.
		if (engine != null) engine.onDestroy();
	}

	/** Gives the engine a surface and shows it, as the host does. */
	void show(int width, int height) {
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	/** Waits for the GL thread to swap more frames, and returns what the last one drew. */
	List<float[]> shownAfter(int frames) throws InterruptedException {
		// Counting starts from the swaps already made, so earlier frames don't count; the wait
		// lasts at most 500 × 10 ms = 5 s.
		int target = EGLContext.swaps.get() + frames;
		for (int i = 0; i < 500 && EGLContext.swaps.get() < target; i++) Thread.sleep(10);
		assertTrue("the GL thread draws", EGLContext.swaps.get() >= target);
		// The GL thread may swap again before the caller reads the list.
		return EGLContext.shown;
	}

	/** Surface callbacks and frames driven directly through the engine's GameRenderer. */
	void surface(int width, int height) {
		// The display, config and attributes are null; the context serves only to get a GL.
		gl = (GL10) ((EGL10) EGLContext.getEGL()).eglCreateContext(null, null, null, null).getGL();
		engine.scene.onSurfaceCreated(gl, null);
		engine.scene.onSurfaceChanged(gl, width, height);
	}

	List<float[]> frames(int count) {
		for (int i = 0; i < count; i++) engine.scene.onDrawFrame(gl);
		// The tests read EGLContext.drawing as the quads of the last onDrawFrame call.
		return EGLContext.drawing;
	}

	void put(int key, String value) {
		// commit writes at once, and tests assert right after put, relying on the engine having
		// seen the change.
		prefs.edit().putString(service.getString(key), value).commit();
	}

	void put(int key, boolean value) {
		prefs.edit().putBoolean(service.getString(key), value).commit();
	}

	/** The quads of a frame that show this texture. */
	static List<float[]> quadsOf(List<float[]> frame, Texture texture) {
		List<float[]> quads = new ArrayList<>();
		for (float[] quad : frame) {
			// The first float of a quad holds the texture's GL name; for example, a quad starting
			// 3.0f belongs to a texture with textureId 3.
			if ((int) quad[0] == texture.textureId) quads.add(quad);
		}
		return quads;
	}
}
