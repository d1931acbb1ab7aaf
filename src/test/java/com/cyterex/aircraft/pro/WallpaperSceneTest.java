/*
 * Checks what the scene draws and how it changes over time: layer order, clouds, the takeoff and
 * landing cycle, other aircraft, settings changed while running, and the render thread's life.
 * Most tests use surface and frames, where each onDrawFrame call is one step. Counts are read at
 * 30 steps per scene second, so 900 frames are 30 s. The thread tests wait on swaps instead.
 * inScene counts objects of a class in the engine's private sceneObjects list.
 */
package com.cyterex.aircraft.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyterex.aircraft.pro.effects.ShadowFadeEffect;
import com.cyterex.aircraft.pro.effects.ShadowSprite;

import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;

/** Jobs 2, 3, 4, 10 and 11: the scene, the takeoff/landing cycle, other aircraft, live settings, the GL thread. */
public class WallpaperSceneTest extends EngineTestBase {

	private static int[] textures(List<float[]> frame) {
		int[] ids = new int[frame.size()];
		// The first float of each quad, in draw order.
		for (int i = 0; i < ids.length; i++) ids[i] = (int) frame.get(i)[0];
		return ids;
	}

	@Test
	public void theGlThreadDrawsTheChosenBackdropTwoCloudTilesAndTheCityInDepthOrder() throws Exception {
		// These values are stored before create, so the first frame already uses this theme,
		// colour and city.
		put(R.string.themedecorkey, "0");
		put(R.string.themecolorkey, "2");
		put(R.string.selectcity, "5");
		create();
		show(1080, 1920);
		// The assertions read the last of two new swaps.
		List<float[]> frame = shownAfter(2);
		assertArrayEquals(new int[] { model.background3Port.textureId, model.clouds.textureId,
				model.clouds.textureId, model.cityLondon.textureId }, textures(frame.subList(0, 4)));
		// the two tiles stand side by side
		assertEquals(frame.get(1)[5], frame.get(2)[1], 1e-5);
	}

	@Test
	public void aLandscapeSurfaceTakesTheLandscapeBackdrop() {
		create();
		surface(1920, 1080);
		// 1920 × 1080 is wider than tall, so the landscape image background5Land is drawn first.
		assertEquals(model.background5Land.textureId, (int) frames(1).get(0)[0]);
	}

	@Test
	public void cloudsMoveAtTheCloudSpeedAndWrapBehindEachOther() {
		// The cloud speed is stored as an int, a type put does not write.
		prefs.edit().putInt(service.getString(R.string.cloudspeed), 60).commit();
		create();
		surface(1080, 1920);
		// Quad 1 is the first cloud tile, and index 1 is its left x.
		float start = frames(1).get(1)[1];
		// 60 / (1000 * 30 fps) per frame
		assertEquals(start - 30 * 0.002f, frames(30).get(1)[1], 1e-4);
		// Over 2000 more frames at 0.002 a frame, each tile moves 4 units, yet the two left edges
		// never end up more than 1.5 apart.
		for (int i = 0; i < 2000; i++) {
			List<float[]> frame = frames(1);
			float a = frame.get(1)[1], b = frame.get(2)[1];
			assertTrue("tiles overlap or touch", Math.abs(a - b) <= 1.5f + 1e-4);
		}
	}

	@Test
	public void theCycleFadesTheLightsInShowsTheAircraftOfTheModeThenRemovesBoth() throws Exception {
		// Takeoff mode shows the side view, currentAircraftAlt.
		put(R.string.takeoffkey, "1");
		create();
		surface(1080, 1920);
		// After 10 frames the lights are drawn but no aircraft is.
		List<float[]> frame = frames(10);
		assertFalse(quadsOf(frame, model.blink1).isEmpty());
		assertTrue(quadsOf(frame, model.currentAircraftAlt).isEmpty());

		// Between frame 160 and frame 260, the width (the third x minus the first x) and the first
		// y both grow.
		float[] first = quadsOf(frames(150), model.currentAircraftAlt).get(0);
		float[] later = quadsOf(frames(100), model.currentAircraftAlt).get(0);
		assertTrue("side view grows", later[5] - later[1] > first[5] - first[1]);
		assertTrue("and climbs", later[2] > first[2]);
		// EGLContext.drawing still holds frame 260.
		assertFalse(quadsOf(EGLContext.drawing, model.stripes).isEmpty());

		// The aircraft is gone by frame 460 and the lights by frame 610, and no fade or sprite
		// object is left in the scene.
		frame = frames(200);
		assertTrue(quadsOf(frame, model.currentAircraftAlt).isEmpty());
		assertTrue(quadsOf(frames(150), model.blink1).isEmpty());
		assertEquals(0, inScene(ShadowFadeEffect.class) + inScene(ShadowSprite.class));
	}

	@Test
	public void aCycleLongerThanTheLandingIntervalRunsToItsEnd() throws Exception {
		create();
		surface(1080, 1920);
		// The interval is set on the model directly, 10 s or 300 frames, shorter than a cycle. The
		// running cycle must still end, and at most one aircraft sprite may exist afterwards.
		model.landingInterval = 10;
		frames(460);
		assertEquals("the aircraft has gone", 0, inScene(ShadowSprite.class));
		frames(1000);
		assertTrue(inScene(ShadowSprite.class) <= 1);
	}

	@Test
	public void aTextureThatIsNotLoadedIsLeftOutOfTheFrame() throws Exception {
		create();
		surface(1080, 1920);
		// With these textures gone, the rest of the frame must still be drawn.
		model.cityBackground = null;
		model.currentAircraft = null;
		List<float[]> frame = frames(160);
		assertEquals(model.background5Port.textureId, (int) frame.get(0)[0]);
		assertFalse("the lights still show", quadsOf(frame, model.blink1).isEmpty());

		put(R.string.takeoffkey, "1");
		model.currentAircraftAlt = null;
		// the next cycle starts at 30 s and shows the side view from its sixth second
		assertEquals(1, quadsOf(frames(900), model.cityBackground).size());
		// The side-view sprite is still added even though its texture is null.
		assertEquals(1, inScene(ShadowSprite.class));
	}

	@Test
	public void landingModeShowsTheTopView() {
		create();
		surface(1080, 1920);
		List<float[]> frame = frames(160);
		// With the default settings, aircraft1's top view is drawn once and the side view is not.
		assertSame(model.aircraft1, model.currentAircraft);
		assertEquals(1, quadsOf(frame, model.currentAircraft).size());
		assertTrue(quadsOf(frame, model.currentAircraftAlt).isEmpty());
	}

	@Test
	public void preferencesMapToTheIntervalAndFallBackOnValuesOutOfRange() {
		create();
		surface(1080, 1920);
		// Choices 0 to 3 give 30, 60, 180 and 300 s; choice 4 is out of range and falls back to
		// 30.
		int[] seconds = { 30, 60, 180, 300, 30 };
		for (int choice = 0; choice < seconds.length; choice++) {
			put(R.string.landinginterval, String.valueOf(choice));
			assertEquals(seconds[choice], model.landingInterval);
		}
		// Both a value that is not a number and an unknown index fall back to cityVancouver.
		put(R.string.selectcity, "x");
		assertSame(model.cityVancouver, model.cityBackground);
		put(R.string.selectcity, "15");
		assertSame(model.cityVancouver, model.cityBackground);
		put(R.string.selectaircraft, "2");
		// "7" is out of range, so the top view falls back to aircraft1 while the side view set by
		// "2" stays.
		put(R.string.selectaircraft, "7");
		assertSame(model.aircraft1, model.currentAircraft);
		assertSame("the side view stays", model.aircraftAlt3, model.currentAircraftAlt);
		put(R.string.themecolorkey, "3");
		// Colour "3" with decor "2" is a pair with no backdrop, so portBackground is left as it
		// was.
		put(R.string.themedecorkey, "2");
		assertSame("an unknown pair keeps the theme", model.background8Port, model.portBackground);
	}

	private int inScene(Class<?> type) throws Exception {
		// getDeclaredField searches only the runtime class, so sceneObjects must be declared on
		// RendererEngine itself.
		java.lang.reflect.Field scene = engine.getClass().getDeclaredField("sceneObjects");
		scene.setAccessible(true);
		int count = 0;
		for (Object sprite : (List<?>) scene.get(engine)) if (type.isInstance(sprite)) count++;
		return count;
	}

	private int smallAircraft(List<float[]> frame) {
		// Counts the quads of all three small aircraft textures in one frame.
		return quadsOf(frame, model.smallAircraft1).size() + quadsOf(frame, model.smallAircraft2).size()
				+ quadsOf(frame, model.smallAircraft3).size();
	}

	@Test
	public void otherAircraftCrossOnlyWhileTheCycleIsIdleAndTheSettingIsOn() throws Exception {
		put(R.string.landinginterval, "3");
		create();
		surface(1080, 1920);
		// An interval of "3" is 300 s. The first 600 frames, 20 s, fall inside the cycle, when no
		// small aircraft may show.
		for (int i = 0; i < 600; i++) assertEquals("none during the cycle", 0, smallAircraft(frames(1)));
		// Up to 9000 frames, 300 s, are allowed for the first one to appear.
		int frame = 600;
		while (smallAircraft(frames(1)) == 0) assertTrue(++frame < 9000);
		// another may start before the first has crossed: wait for one to leave
		int crossing = 0, count = 1, now;
		// count follows the number seen while it does not fall. The loop ends when one aircraft
		// leaves, which must happen within 400 frames.
		while ((now = smallAircraft(frames(1))) >= count) {
			count = now;
			assertTrue("leaves after crossing", ++crossing < 400);
		}

		put(R.string.showothercrafts, false);
		// 400 frames let a crossing already under way finish; after that, 3000 frames must show
		// none.
		for (int i = 0; i < 400; i++) frames(1);
		for (int i = 0; i < 3000; i++) assertEquals(0, smallAircraft(frames(1)));
	}

	@Test
	public void aSettingChangedWhileRunningReachesTheNextFrame() throws Exception {
		create();
		show(1080, 1920);
		// Quad 3 is the city, drawn after the backdrop and the two cloud tiles.
		assertEquals(model.cityVancouver.textureId, (int) shownAfter(1).get(3)[0]);
		put(R.string.selectcity, "3");
		put(R.string.themecolorkey, "1");
		// Two swaps after the change, both the new colour's backdrop and the new city are drawn.
		List<float[]> frame = shownAfter(2);
		assertEquals(model.background6Port.textureId, (int) frame.get(0)[0]);
		assertEquals(model.cityMoscow.textureId, (int) frame.get(3)[0]);
	}

	private static boolean glThreadAlive() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Every live thread in the JVM is checked, so a GLThread left by another test would
			// count too.
			if (thread.getName().startsWith("GLThread") && thread.isAlive()) return true;
		}
		return false;
	}

	private static void assertNoFrames(String why) throws InterruptedException {
		// The first sleep lets a frame already under way finish; after it, the swap count must not
		// move for 300 ms.
		Thread.sleep(100);
		int swaps = EGLContext.swaps.get();
		Thread.sleep(300);
		assertEquals(why, swaps, EGLContext.swaps.get());
	}

	@Test
	public void theGlThreadPausesResumesReleasesItsSurfaceAndEnds() throws Exception {
		create();
		show(1080, 1920);
		shownAfter(2);
		// While the engine is hidden no frames are drawn, and they start again when it is shown.
		engine.onVisibilityChanged(false);
		assertNoFrames("no frames while hidden");
		engine.onVisibilityChanged(true);
		shownAfter(2);

		// Without a surface no frames are drawn; a new show brings them back.
		engine.onSurfaceDestroyed(holder);
		assertNoFrames("no frames without a surface");
		show(1080, 1920);
		shownAfter(2);

		engine.onDestroy();
		// Cleared so the @After method does not destroy again; onDestroy waited for the thread, so
		// none may be alive.
		engine = null;
		assertFalse(glThreadAlive());
	}
}
