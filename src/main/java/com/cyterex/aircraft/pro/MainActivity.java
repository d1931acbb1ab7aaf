/*
 * Launcher activity that opens the system live wallpaper screen for this wallpaper and finishes as
 * soon as that screen returns.
 */
package com.cyterex.aircraft.pro;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		// From API 16 the wallpaper can be preselected through the component extra. Older devices
		// get the general chooser and a toast telling the user which wallpaper to pick.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(this, GLWallpaperEngineProvider.class));
		else
		{
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			Toast.makeText(this, "Please, open "+getResources().getString(R.string.app_name)+" to install live wallpaper!", Toast.LENGTH_LONG).show();
		}
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes whatever the result code is, so the activity never stays on screen.
		finish();
	}

}
