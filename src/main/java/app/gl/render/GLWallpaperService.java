/*
 * Gives each wallpaper engine its own render thread. setRenderer builds a GLThread with new EGL
 * helpers and no GL wrapper, then starts it, and every later engine callback is passed on to that
 * thread. setRenderer must therefore run before any other GLEngine method, since each one
 * dereferences glThread. Visibility is mapped onto pause and resume.
 */
package app.gl.render;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper service whose engines draw with OpenGL ES on a GLThread of their own.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/**
	 * Draws the frames; called on the GL thread.
	 */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);
		void onSurfaceChanged(GL10 gl, int width, int height);
		void onDrawFrame(GL10 gl);
	}

	/**
	 * Hands the host's surface and visibility callbacks to its GLThread.
	 */
	public class GLEngine extends Engine {
		/**
		 * Null until setRenderer runs; each engine gets one thread.
		 */
		private GLThread glThread;

		public void setRenderer(Renderer renderer) {
			glThread = new GLThread(renderer, new EglConfigChooser(), new EglContextFactory(), new EglWindowSurfaceFactory(), null);
			glThread.start();
		}

		public void setRenderMode(int renderMode) {
			glThread.setRenderMode(renderMode);
		}

		public void requestRender() {
			glThread.requestRender();
		}

		public void onPause() {
			glThread.onPause();
		}

		public void onResume() {
			glThread.onResume();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Shown means resume and hidden means pause; the thread is told before the superclass
			// hears of the change.
			if (visible) {
				onResume();
			} else {
				onPause();
			}
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			// The holder is handed to the thread, which makes its EGL window surface from it.
			glThread.surfaceCreated(holder);
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Only the size is passed on; the pixel format is ignored.
			glThread.onWindowResize(width, height);
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			glThread.surfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// This blocks until the thread has ended; WallpaperSceneTest checks that no GLThread
			// is still alive afterwards.
			glThread.requestExitAndWait();
		}
	}
}
