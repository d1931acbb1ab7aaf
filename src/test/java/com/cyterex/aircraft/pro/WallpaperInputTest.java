/*
 * Feeds the engine what a host gives a live wallpaper: launcher offsets, touches, accelerometer
 * readings, visibility changes and the clock. It then checks the model's fields and the quads from
 * frames. Preferences are put before create, so the engine starts with them. The main looper is
 * idled by hand wherever the engine posts work, such as the scroll snap. The default time zone is
 * process-wide, so the clock test restores it in a finally block.
 */
package com.cyterex.aircraft.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 5 to 8: scrolling, tilt, double tap and the automatic time of day. */
public class WallpaperInputTest extends EngineTestBase {

	private float cityLeft() {
		// A quad holds the texture id at index 0 and then x, y pairs, so index 1 is the x of the
		// city's first corner.
		return quadsOf(frames(1), model.cityBackground).get(0)[1];
	}

	private void touch(int action, long time, float x) {
		// The down time is 0 for every event, the y is always 100, and the meta state is 0.
		MotionEvent event = MotionEvent.obtain(0, time, action, x, 100, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void launcherOffsetsScrollTheCityWhileParallaxIsOff() {
		create();
		surface(1080, 1920);
		// With parallax off, scrollFactor = 1 − xOffset: an offset of 0 gives 1, and 0.25 gives
		// 0.75.
		engine.onOffsetsChanged(0f, 0, 0, 0, 0, 0);
		assertEquals(1f, model.scrollFactor, 0f);
		float left = cityLeft();
		engine.onOffsetsChanged(0.25f, 0, 0, 0, 0, 0);
		assertEquals(0.75f, model.scrollFactor, 0f);
		// A lower scrollFactor moves the city quad left.
		assertTrue("the city moves", cityLeft() < left);
	}

	@Test
	public void withParallaxOnDragsScrollAndSnapBackInsideTheEndPages() {
		put(R.string.parallax, true);
		create();
		surface(1080, 1920);
		engine.onOffsetsChanged(0.9f, 0, 0, 0, 0, 0);
		// With parallax off, an offset of 0.9 would have given 0.1.
		assertNotEquals("launcher offsets are ignored", 0.1f, model.scrollFactor, 1e-6f);

		// Drags are measured in widths of the service's display.
		int screen = service.display.getWidth();
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, 0);
		// Touching down sets scrollFactor to 0.5, the middle page.
		assertEquals("starts on the middle page", 0.5f, model.scrollFactor, 0f);
		float left = cityLeft();
		// four screens to the right: past the first of the eight pages
		touch(MotionEvent.ACTION_MOVE, t + 100, 4 * screen);
		// Dragging right raises scrollFactor towards 1.
		assertTrue(model.scrollFactor > 0.95f);
		assertTrue("the city moves", cityLeft() > left);
		touch(MotionEvent.ACTION_UP, t + 200, 4 * screen);
		// The snap runs on the main looper, and one second of idle time lets it finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// settles on the first page's centre, 1 - 0.5 / 8
		assertEquals(1 - 0.0625f, model.scrollFactor, 1e-3f);
	}

	@Test
	public void aFastFlingPastTheLastPageSnapsBackAfterTheHardStop() throws InterruptedException {
		put(R.string.parallax, true);
		create();
		int screen = service.display.getWidth();
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, 3 * screen);
		touch(MotionEvent.ACTION_MOVE, t + 100, 0);
		// a fast fling from the seventh page aims one page on, past the last page's centre
		touch(MotionEvent.ACTION_UP, t + 110, 0);
		// The looper is idled for 300 ms, 350 ms of real time passes, and the looper is idled
		// again. The fling then rests on the last page's centre, 0.5 / 8 = 0.0625.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Thread.sleep(350);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0.0625f, model.scrollFactor, 1e-3f);
	}

	private static void tilt(SensorManager sensors, Sensor accelerometer) {
		// Readings are x 4.9, y 2 and z 0 m/s². Upright, parallaxOffset is x / g ≈ 0.4997; turned
		// 90°, it is −y / g ≈ −0.204.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 4.9f, 2f, 0f }).build());
	}

	@Test
	public void tiltFollowsTheRotationAndRollsTheAircraftOnlyWhenTheSettingIsOn() {
		SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		create();
		surface(1080, 1920);
		float offset = model.parallaxOffset;
		// 160 frames in, indexes 2 and 8 hold the y of the aircraft's first and fourth corners,
		// which are equal while it is level.
		float[] level = quadsOf(frames(160), model.currentAircraft).get(0);
		assertEquals("level while off", level[2], level[8], 1e-6f);
		tilt(sensors, accelerometer);
		assertEquals("no change while off", offset, model.parallaxOffset, 0f);

		put(R.string.accelerometer, true);
		tilt(sensors, accelerometer);
		assertEquals(4.9f / SensorManager.GRAVITY_EARTH, model.parallaxOffset, 1e-6f);
		float[] rolled = quadsOf(frames(1), model.currentAircraft).get(0);
		assertTrue("the aircraft rolls", Math.abs(rolled[2] - rolled[8]) > 0.01f);

		// Turning the default display switches which axis is read and its sign.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		tilt(sensors, accelerometer);
		assertEquals(-2f / SensorManager.GRAVITY_EARTH, model.parallaxOffset, 1e-6f);

		engine.onVisibilityChanged(false);
		// The engine itself is the registered listener: it lets go while hidden, registers again
		// when shown, and lets go on destroy.
		assertFalse("hidden, the sensor is let go", shadowOf(sensors).hasListener(engine));
		engine.onVisibilityChanged(true);
		assertTrue(shadowOf(sensors).hasListener(engine));
		engine.onDestroy();
		assertFalse(shadowOf(sensors).hasListener(engine));
		// Cleared so the @After method does not destroy this engine a second time.
		engine = null;
	}

	private void doubleTap() {
		// Two 50 ms taps at one point, with the second down 100 ms after the first up.
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, 200);
		touch(MotionEvent.ACTION_UP, t + 50, 200);
		touch(MotionEvent.ACTION_DOWN, t + 150, 200);
		touch(MotionEvent.ACTION_UP, t + 200, 200);
	}

	@Test
	public void aDoubleTapOpensTheSettingsOnlyWhenDoubleTapIsOn() {
		create();
		doubleTap();
		// The application records activities started from the service.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
		// An activity started from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		put(R.string.doubletap, false);
		// A second of looper time passes between the gestures, so the second pair starts after any
		// work posted by the first has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		doubleTap();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Creates the engine in a time zone where the clock now reads hour:30. */
	private void createAt(int hour) {
		// Minutes since midnight UTC, from 0 to 1439.
		long minute = System.currentTimeMillis() / 60000 % (24 * 60);
		// This is the offset that makes local time hour:30, folded into −720..719. For example, at
		// 14:10 UTC (850) and hour 21, floorMod(1290 − 850 + 720, 1440) − 720 = 440 minutes, and
		// 14:10 + 7:20 = 21:30.
		long offset = Math.floorMod(hour * 60 + 30 - minute + 12 * 60, 24 * 60) - 12 * 60;
		TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "test"));
		create();
		surface(1080, 1920);
	}

	@Test
	public void autochangeFollowsTheClockAndReloadsTheBackdrop() {
		TimeZone zone = TimeZone.getDefault();
		try {
			createAt(21);
			frames(30);
			// With autochange off, themedecorkey stays "1" and background5Port is drawn first.
			assertEquals("off: nothing changes", "1", prefs.getString("themedecorkey", null));
			assertEquals(model.background5Port.textureId, (int) frames(1).get(0)[0]);
			// At 21:30, turning autochange on sets "0" within 30 frames, and background1Port is
			// drawn instead.
			put(R.string.autochange, true);
			frames(30);
			assertEquals("0", prefs.getString("themedecorkey", null));
			assertEquals(model.background1Port.textureId, (int) frames(1).get(0)[0]);
			// The first engine is destroyed here; create replaces the field, so the @After method
			// destroys only the second.
			engine.onDestroy();

			createAt(10);
			frames(30);
			// autochange is still stored as true, so at 10:30 the key goes back to "1".
			assertEquals("1", prefs.getString("themedecorkey", null));
			assertEquals(model.background5Port.textureId, (int) frames(1).get(0)[0]);
		} finally {
			// Restores the zone even when an assertion fails, because the default is shared by the
			// whole JVM.
			TimeZone.setDefault(zone);
		}
	}
}
