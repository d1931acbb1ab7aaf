/*
 * Live wallpaper service whose engine draws a depth-ordered list of sprites through the GL render
 * thread. onCreateEngine builds the engine, finds the accelerometer and the display, and connects
 * a PageScroller whose scroll positions reach the engine. Inside the engine, a Timer requests
 * frames at fps, sprite adds and removals are queued and applied at the start of drawScene, and
 * sensor readings and wallpaper offsets update the shared static backgroundRenderer's parallax.
 * The renderer reloads its settings whenever a shared preference changes.
 */
package com.cyterex.aircraft.pro;

import app.gl.render.GLWallpaperService;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLU;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.cyterex.aircraft.pro.effects.BackgroundRenderer;
import com.cyterex.aircraft.pro.effects.EffectFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

public class GLWallpaperEngineProvider extends GLWallpaperService {

	class RendererEngine extends GLWallpaperService.GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener, AircraftContext, PageScroller.ScrollListener {

		/**
		 * Passed to every sprite's update and increased once for each drawScene call.
		 */
		private long frameCount=0;
		/**
		 * With 30, the timer period is 1000 / 30 = 33 ms because of integer division.
		 */
		private int fps = 30;
		private SharedPreferences prefs;
		GameRenderer scene;
		private Timer timer;
		private TimerTask timerTask;

		/**
		 * A double tap opens settings only when backgroundRenderer.doubleTap is set, but the tap
		 * counts as handled either way, so it never reaches the page scroller.
		 */
		private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				Log.w("onDoubleTap", e.toString());
				Intent showConfig = new Intent(GLWallpaperEngineProvider.this, SettingsActivity.class);
				// NEW_TASK is needed because the activity is started from a service context, not
				// from an activity.
				showConfig.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if ((GLWallpaperEngineProvider.backgroundRenderer!=null)&&(GLWallpaperEngineProvider.backgroundRenderer.doubleTap)){
					startActivity(showConfig);
				}
				return true;
			}
		});
		
		public RendererEngine() {
			super();
			// backgroundRenderer is static and shared, so it is built only the first time, while
			// the scene and the pending lists start empty for each engine.
			sceneObjects.clear();
			objectsToRemove = new ArrayList<Sprite>();
			objectsToAdd = new ArrayList<Sprite>();
			if (backgroundRenderer == null) {
				backgroundRenderer = new BackgroundRenderer();
			}
			// The preference file name must match the one SeekBarPreference writes to, or changes
			// will not reach this listener.
			prefs = getSharedPreferences("OXONAircraftWallpaperPreferencies", MODE_PRIVATE);
			setTouchEventsEnabled(true);
		}

		private GL10 gl;

		@Override
		public void prepareScene(GL10 gl) {
			this.gl = gl;
		}

		@Override
		public GL10 getGL() {
			return gl;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Any key change reloads every setting, not just the one that changed.
			backgroundRenderer.loadPreferences(this, sharedPreferences);
		}

		// A positive frame rate drives rendering from a timer; otherwise render continuously.
		private void startTimer() {
			// Cancels any earlier timer first, so resuming more than once never leaves two timers
			// requesting frames.
			stopTimer();
			if (fps > 0) {
				// Mode 0 makes the render thread wait for requestRender, which the timer task
				// calls once per period.
				setRenderMode(0);
				timerTask = new TimerTask() {
					@Override
					public void run() {
						requestRender();
					}
				};
				timer = new Timer();
				timer.schedule(timerTask, 0, 1000 / fps);
			} else
				setRenderMode(1);

		}

		private void stopTimer() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			Log.w("RENDERER", "onCreateEngine");	
			scene=new GameRenderer(this);
			setRenderer(scene);
			startTimer();
			frameCount = 0; 
			prefs.registerOnSharedPreferenceChangeListener(this);
			backgroundRenderer.loadPreferences(this, prefs);
			// loaded is cleared after loadPreferences runs.
			backgroundRenderer.loaded = false;
		}

		@Override
		public void onPause() {
			Log.w("RENDERER", "onPauseEngine");
			stopTimer();
			// Stops frame requests and sensor updates before the render thread is paused.
			if (sensorManager!=null) sensorManager.unregisterListener(this);
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			Log.w("RENDERER", "onResumeEngine");
			startTimer();
			if ((accelerometer != null)&&(sensorManager!=null)){
				sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			}
		}

		@Override
		public void onDestroy() {
			if (scene != null) {
				scene.release();
			}
			scene = null;
			stopTimer();
			if (sensorManager!=null) sensorManager.unregisterListener(this);
			Log.w("RENDERER", "onDestroyEngine");
			if (prefs != null) {
				prefs.unregisterOnSharedPreferenceChangeListener(this);
			}
			super.onDestroy();
		}

		@Override
		public void drawScene(GL10 gl) {
		
			// Changes queued through addSprite and removeSprite take effect only here, at the
			// start of a frame, so the two loops below work on a stable list.
			applyPendingRemovals();
			applyPendingAdds();

			for (int i=0; i<sceneObjects.size(); i++) {
				sceneObjects.get(i).update(frameCount);
			}

			frameCount++;			

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT |GL10.GL_DEPTH_BUFFER_BIT);
			
			gl.glLoadIdentity();
			// Places the camera at z=1 looking at the origin with y pointing up.
			GLU.gluLookAt(gl, 0, 0, 1, 0, 0, 0, 0, 1, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);


			// The list is kept in ascending depth, so lower depths are drawn first and higher
			// depths are painted over them.
			for (int i = 0; i < sceneObjects.size(); i++) {
				Sprite s = sceneObjects.get(i);
				if (s.isVisible()) {
					s.draw(gl);
				}
			}
		}

		public void setupRenderer() {			
			// Uses the static engine, so onCreateEngine must assign it before calling this method.
			effectFactory = new EffectFactory(engine);
			effectFactory.spawnEffects(backgroundRenderer);
			if ((accelerometer != null)&&(sensorManager!=null)){
				sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);	
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only events the gesture detector does not consume are passed to the page scroller.
			if (!gestureDetector.onTouchEvent(event))
				touchHandler.onTouchEvent(event);
		}

		@Override
		public Resources getResources() {
			return GLWallpaperEngineProvider.this.getResources();
		}

		// Manage objects added to the scene.
		private ArrayList<Sprite> sceneObjects = new ArrayList<Sprite>();
		private ArrayList<Sprite> objectsToRemove;
		private ArrayList<Sprite> objectsToAdd;

		@Override
		public void addSprite(Sprite s) {
			// Queued only. The sprite joins the scene on the next drawScene.
			objectsToAdd.add(s);
		}

		// Keeps the scene ordered by ascending depth.
		private void insertSorted(Sprite s) {
			synchronized (sceneObjects) {
				if (sceneObjects.size() == 0)
					sceneObjects.add(s);
				else {
					int insertPos = sceneObjects.size();
					for (int i=0; i<sceneObjects.size(); i++) {
						if (s.getDepth() <= sceneObjects.get(i).getDepth()) {
							insertPos = i;
							break;
						}
					}
					if (insertPos < sceneObjects.size())
						sceneObjects.add(insertPos, s);
					else
						sceneObjects.add(s);
				}						
			}
		}

		@Override
		public void removeSprite(Sprite s) {
			// A sprite that is already queued is not queued again.
			if (!objectsToRemove.contains(s))
				objectsToRemove.add(s);	
		}

		public void applyPendingRemovals() {

			synchronized (sceneObjects) {
				for (int i=0; i<objectsToRemove.size(); i++) {
					// ArrayList.remove deletes only the first matching element.
					sceneObjects.remove(objectsToRemove.get(i));
				}
			}
			objectsToRemove.clear();

		}

		public void applyPendingAdds() {

			synchronized (sceneObjects) {
				for (int i=0; i<objectsToAdd.size(); i++) {
					insertSorted(objectsToAdd.get(i));
				}
				objectsToAdd.clear();
			}			
		}

		@Override
		public BackgroundRenderer getGameModel() {
			return backgroundRenderer;
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x=event.values[0];
			float y=event.values[1];
			if (backgroundRenderer.accelerometer) {
				// Maps the accelerometer axis onto the screen's horizontal axis for each rotation
				// and divides by gravity. For example, x=4.9 at ROTATION_0 gives about 0.5.
				int rotation = display.getRotation();
				if (rotation == Surface.ROTATION_0) {
					backgroundRenderer.parallaxOffset=x/SensorManager.GRAVITY_EARTH;
				} else if (rotation == Surface.ROTATION_90) {
					backgroundRenderer.parallaxOffset=-y/SensorManager.GRAVITY_EARTH;
				} else if (rotation == Surface.ROTATION_180) {
					backgroundRenderer.parallaxOffset=-x/SensorManager.GRAVITY_EARTH;
				} else {
					backgroundRenderer.parallaxOffset=y/SensorManager.GRAVITY_EARTH;
				}

			}



		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onPositionChanged(float normalizedPageScroll) {
			// In parallax mode the scroll factor comes from the page scroller. For example, a
			// scroll of 0.25 gives 0.75.
			if ((backgroundRenderer!=null)&&(backgroundRenderer.parallax)) {
				backgroundRenderer.setScrollFactor(1f-normalizedPageScroll);
			}
		}

		@Override
		public SharedPreferences getPreferences() {
			return prefs;
		}

		@Override
		public int getFrameRate() {
			return fps;
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			Log.w("ONOFFSETS", " offset "+xOffset);			
			// When parallax is off, the launcher's xOffset sets the scroll factor instead, using
			// the same 1 minus value mapping.
			if ((backgroundRenderer!=null)&&(!backgroundRenderer.parallax)) {
				backgroundRenderer.setScrollFactor(1-xOffset);		
			}
		}		

	}

	/**
	 * Static, so it always holds the engine created most recently.
	 */
	public static RendererEngine engine = null;
	protected SensorManager sensorManager;
	public static Sensor accelerometer = null;
	public EffectFactory effectFactory;
	public static BackgroundRenderer backgroundRenderer;
	protected PageScroller touchHandler;
	protected Display display;

	@Override
	public WallpaperService.Engine onCreateEngine() {
		// The sensor manager, the accelerometer and the display are set before setupRenderer,
		// because it may register the sensor listener, and onSensorChanged reads display.
		engine = new RendererEngine();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Only the first accelerometer is used. If none is found, accelerometer keeps its earlier
		// value.
		if (sensors.size() > 0) {
			accelerometer = sensors.get(0);
		}
		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		engine.setupRenderer();
		touchHandler = new PageScroller();
		touchHandler.init(this);
		touchHandler.addListener(engine);
		return engine;
	}


}
