/*
 * Runs a dedicated OpenGL render thread that sleeps on a shared lock until it can draw: a surface
 * exists, it is not paused, the window size is positive, and either mode 1 is set or a render has
 * been requested. Callers such as surfaceCreated, onWindowResize, onPause, onResume and
 * requestRender change flags under the lock and call notifyAll to wake it. Once woken, the thread
 * copies the size out of the lock, creates the EGL surface when needed, calls the renderer's
 * created, changed and draw callbacks, and swaps buffers. surfaceDestroyed and requestExitAndWait
 * block until the thread has released the surface or has stopped.
 */
package app.gl.render;

import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLThread extends Thread {
	
	
	public SurfaceHolder surfaceHolder;
	private GLWallpaperService.Renderer renderer;
	private EglHelper eglHelper;
	private EglConfigChooser configChooser;
	private EglContextFactory contextFactory;
	private EglWindowSurfaceFactory surfaceFactory;
	private GLWrapper glWrapper;
	
	/**
	 * Starts true so that the first frame always recreates the surface and reports its size.
	 */
	private boolean sizeChanged;
	private boolean requestRender;
	private boolean paused;
	
	private boolean requestReleaseEgl;
	// Set once the EGL surface has been released after the surface went away.
	private boolean surfaceReleased;
	
	/**
	 * Together with hasSurface and the size, these flags are read and written only while holding
	 * lock, so a waiting thread sees every change made by the callers.
	 */
	private boolean hasEglContext;
	private boolean hasSurface;
	private int renderMode;
	private int width;
	private int height;
	
	/**
	 * RenderLock is an inner class, and owner is a field of each GLThread, so every thread has its
	 * own lock and keeps its own record of who owns the EGL context.
	 */
	private final RenderLock lock = new RenderLock();
	
	private GLThread owner;
	private ArrayList<Runnable> eventQueue;
	public boolean finishedFlag;

	GLThread(GLWallpaperService.Renderer renderer, EglConfigChooser configChooser, EglContextFactory contextFactory, EglWindowSurfaceFactory surfaceFactory, GLWrapper glWrapper) {
		this.renderer = renderer;
		this.configChooser = configChooser;
		this.contextFactory = contextFactory;
		this.surfaceFactory = surfaceFactory;
		this.glWrapper = glWrapper;
		sizeChanged = true;
		finishedFlag = false;
		eventQueue = new ArrayList<Runnable>();

		// Mode 1 draws continuously, and mode 0 draws only after requestRender. Width and height
		// start at 0, so no frame is drawn until onWindowResize supplies a positive size.
		renderMode = 1;
		width = 0;
		height = 0;
		requestRender = true;
	}

	@Override
	public void run() {
		setName("GLThread " + getId());
		try {
			guardedRun();
		} catch (InterruptedException e) {
			// interrupted: leave the thread quietly
		} finally {
			// Sets finishedFlag and clears ownership even when the loop fails, which wakes any
			// surfaceDestroyed caller waiting on the lock.
			lock.releaseThread(this);
		}
	}
	
	private void releaseEglSurface() {
		// The check makes repeated calls harmless: pausing and losing the surface can both reach
		// this method in the same pass.
		if (hasEglContext) {
			hasEglContext = false;
			eglHelper.destroySurface();
			lock.releaseEgl(this);
		}
	}

	private void guardedRun() throws InterruptedException {
		eglHelper = new EglHelper(configChooser, contextFactory, surfaceFactory, glWrapper);
		boolean notifySurfaceChanged = true;
		boolean notifySurfaceCreated = true;
		GL10 gl10 = null;

		try {
			renderLoop:
			while (true) {
				if (shouldExit()) {
					break;
				}

				boolean contextCreated = false;
				boolean processEvents = false;
				int w = 0, h = 0;
				boolean changed = false;

				synchronized (lock) {
					
					while (true) {
						// While paused, the surface and the context are dropped on every pass, so
						// onResume always goes through context creation again.
						if (paused)
							releaseEglSurface();

						// Handshake with surfaceDestroyed: release the EGL surface, then set
						// surfaceReleased and wake the blocked caller.
						if (!hasSurface) {
							if (!surfaceReleased) {
								releaseEglSurface();
								surfaceReleased = true;
								lock.notifyAll();
							}
						} else if (!hasEglContext) {
							// If another thread owns the context, acquisition fails and the loop
							// waits on the lock until a notifyAll wakes it.
							if (lock.tryAcquireEgl(this)) {
								hasEglContext = true;
								eglHelper.start();
								requestRender = true;
								contextCreated = true;
							}
						}
						
						if (finishedFlag) {
							return;
						}
						
						if (requestReleaseEgl) {
							requestReleaseEgl = false;
							processEvents = true;
							break;
						} else if (paused || !hasSurface || !hasEglContext || width <= 0 || height <= 0 || (!requestRender && renderMode != 1)) {
							
							lock.wait();
						} else {
							// Values are copied here so that rendering runs outside the lock. For
							// example, onWindowResize(1080, 1920) gives w=1080, h=1920 and
							// changed=true, which leads to createSurface and onSurfaceChanged(gl,
							// 1080, 1920).
							changed = sizeChanged;
							w = width;
							h = height;
							sizeChanged = false;
							requestRender = false;
							
							// A surface that returns after being released clears surfaceReleased,
							// wakes any waiter and forces the EGL surface to be recreated.
							if (hasSurface && surfaceReleased) {
								surfaceReleased = false;
								lock.notifyAll();
								changed = true;
							}
							break;
						}
					}
				}
				
				if (processEvents) {
					// Runs queued events one at a time. When the queue is empty it goes back to
					// the render loop, and it returns once an exit has been requested.
					do
					{
						Runnable event = nextEvent();
						
						if (event == null) {
							continue renderLoop;
						}
						
						event.run();
					} while (!shouldExit());
					return;
				}
				
				// A new context always needs a new surface and a fresh onSurfaceCreated call,
				// which is then followed by onSurfaceChanged.
				if (contextCreated) {
					changed = true;
					notifySurfaceCreated = true;
				}
				
				if (changed) {
					gl10 = (GL10) eglHelper.createSurface(surfaceHolder);
					notifySurfaceChanged = true;
				}
				
				if (notifySurfaceCreated) {
					renderer.onSurfaceCreated(gl10, eglHelper.eglConfig);
					notifySurfaceCreated = false;
				} 
				
				if (notifySurfaceChanged) {
					renderer.onSurfaceChanged(gl10, w, h);
					notifySurfaceChanged = false;
				}
				
				if (w > 0 && h > 0) {
					renderer.onDrawFrame(gl10);
					eglHelper.swap();
					// Pauses for 10 ms after every frame, which caps the continuous rate no matter
					// what the renderer does.
					Thread.sleep(10);
				}
			}
		} finally {
			// Whether the loop returns, breaks or throws, the EGL surface is released and the
			// helper is finished under the lock.
			synchronized (lock) {
				releaseEglSurface();
				eglHelper.finish();
			}
		}
	}

	private boolean shouldExit() {
		synchronized (lock) {
			return finishedFlag;
		}
	}

	public void setRenderMode(int mode) {
		// Only 0 and 1 are accepted, so setRenderMode(2) throws.
		if ((mode < 0) || (mode > 1)) {
			throw new IllegalArgumentException("renderMode");
		}
		synchronized (lock) {
			renderMode = mode;
			if (mode == 1) {
				lock.notifyAll();
			}
		}
	}

	public void requestRender() {
		synchronized (lock) {
			requestRender = true;
			lock.notifyAll();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		synchronized (lock) {
			hasSurface = true;
			lock.notifyAll();
		}
	}

	public void surfaceDestroyed() {
		synchronized (lock) {
			hasSurface = false;
			lock.notifyAll();
			
			// Keeps the caller blocked until the render thread has released the EGL surface. It
			// also returns if the thread has died or is finishing, so it cannot hang on a thread
			// that will never answer.
			while ((!surfaceReleased) && (isAlive()) && (!finishedFlag)) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public void onPause() {
		synchronized (lock) {
			paused = true;
			lock.notifyAll();
		}
	}

	public void onResume() {
		synchronized (lock) {
			paused = false;
			requestRender = true;
			lock.notifyAll();
		}
	}

	public void onWindowResize(int w, int h) {
		synchronized (lock) {
			width = w;
			height = h;
			sizeChanged = true;
			lock.notifyAll();
		}
	}

	public void requestExitAndWait() {
		synchronized (lock) {
			finishedFlag = true;
			lock.notifyAll();
		}
		
		try {
			// join runs outside the synchronized block because the exiting thread must take the
			// lock in guardedRun's finally, and holding the lock here would block it.
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private Runnable nextEvent() {
		// Synchronizes on the thread object rather than on lock, so access to the queue does not
		// compete with the render state.
		synchronized (this) {
			Runnable event = null;
			if (eventQueue.size() > 0) {
				event = eventQueue.remove(0);
			}
			return event;
		}		
	}

	private class RenderLock {
		public synchronized void releaseThread(GLThread thread) {
			thread.finishedFlag = true;
			if (owner == thread) {
				owner = null;
			}
			notifyAll();
		}

		public synchronized boolean tryAcquireEgl(GLThread thread) {
			// Acquisition is reentrant: the current owner gets true again, and an unowned lock is
			// taken.
			if ((owner == thread) || (owner == null)) {
				owner = thread;
				notifyAll();
				return true;
			} else {
				return false;
			}
		}

		public synchronized void releaseEgl(GLThread thread) {
			if (owner == thread) {
				owner = null;
			}
			notifyAll();
		}
	}
}
