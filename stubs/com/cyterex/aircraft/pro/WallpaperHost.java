/*
 * The start: plays the Android system's part for this wallpaper under Robolectric, and no more.
 * Run alone:  mvn -B test -Dtest=WallpaperHost [-Dwidth=1080] [-Dheight=1920] [-Dseconds=25]
 * It launches MainActivity, creates the wallpaper service that the picker intent names and its
 * engine, gives the engine a surface, shows it for the given seconds of real time, printing each
 * second what was drawn (through the renderer stand-in in stubs/), then hides it, takes the
 * surface away, destroys the engine, and opens the settings activity of the wallpaper's meta-data.
 */
package com.cyterex.aircraft.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.cyterex.aircraft.pro.effects.BackgroundRenderer;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(StandInGLRunner.class)
public class WallpaperHost {

	@Test
	public void run() throws Exception {
		int width = Integer.getInteger("width", 1080);
		int height = Integer.getInteger("height", 1920);
		int seconds = Integer.getInteger("seconds", 25);

		Activity main = Robolectric.setupActivity(MainActivity.class);
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		ComponentName component = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		System.out.println("MainActivity asked: " + picker + " with " + component.flattenToShortString());

		WallpaperService service = Robolectric.setupService(
				Class.forName(component.getClassName()).asSubclass(WallpaperService.class));
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		System.out.println("Surface " + width + " x " + height + " shown");
		int swapped = EGLContext.swaps.get();
		for (int second = 1; second <= seconds; second++) {
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			int now = EGLContext.swaps.get();
			System.out.println("second " + second + ": " + (now - swapped) + " frames; the last one drew:");
			swapped = now;
			for (float[] quad : EGLContext.shown) {
				StringBuilder line = new StringBuilder("  ").append(textureName((int) quad[0]));
				for (int i = 1; i + 1 < quad.length; i += 2) {
					line.append(String.format(" (%.3f, %.3f)", quad[i], quad[i + 1]));
				}
				System.out.println(line);
			}
		}
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		System.out.println("Surface hidden and taken away, engine destroyed");

		List<ResolveInfo> found = service.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(component), PackageManager.GET_META_DATA);
		String settings = new WallpaperInfo(service, found.get(0)).getSettingsActivity();
		System.out.println("Settings activity of the wallpaper's meta-data: " + settings);
		PreferenceActivity activity = (PreferenceActivity) Robolectric
				.buildActivity(Class.forName(settings).asSubclass(Activity.class)).setup().get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference item = screen.getPreference(i);
			CharSequence summary = !(item instanceof TwoStatePreference) ? item.getSummary()
					: ((TwoStatePreference) item).isChecked() ? ((TwoStatePreference) item).getSummaryOn()
					: ((TwoStatePreference) item).getSummaryOff();
			System.out.println("  " + i + ": " + item.getTitle() + " | " + summary);
		}
	}

	/** The BackgroundRenderer fields that hold the texture with this GL name. */
	private static String textureName(int id) throws IllegalAccessException {
		StringBuilder names = new StringBuilder();
		for (Field field : BackgroundRenderer.class.getFields()) {
			Object value = field.get(GLWallpaperEngineProvider.backgroundRenderer);
			if (value instanceof Texture && ((Texture) value).textureId == id) {
				names.append(names.length() == 0 ? "" : "=").append(field.getName());
			}
		}
		return names.length() == 0 ? "texture " + id : names.toString();
	}
}
