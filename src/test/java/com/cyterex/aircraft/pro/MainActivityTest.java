/*
 * Sets up MainActivity and checks that it starts the live wallpaper picker for a result, naming
 * GLWallpaperEngineProvider as the component. When a RESULT_OK with an empty intent arrives, the
 * activity must finish. Robolectric records the started intent rather than launching the picker.
 */
package com.cyterex.aircraft.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(StandInGLRunner.class)
public class MainActivityTest {
	@Test
	public void asksThePickerForThisWallpaperAndFinishesOnItsResult() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, sent.intent.getAction());
		assertEquals(new ComponentName(activity, GLWallpaperEngineProvider.class),
				sent.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		// The result is matched to the recorded request by its intent.
		shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
		assertTrue(activity.isFinishing());
	}
}
