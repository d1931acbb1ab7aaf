/*
 * Drives SettingsActivity under Robolectric and checks its preference screen against the stored
 * preferences. Each test writes a value, commits it, then reads the screen at once, so the
 * activity must react during commit. Items are found by position: 0 is the language, 1 the time of
 * day, 2 the colour, 9 the cloud speed and 16 the website link, so reordering the screen breaks
 * these tests.
 */
package com.cyterex.aircraft.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 9: the settings screen. */
@RunWith(StandInGLRunner.class)
public class SettingsActivityTest {
	/**
	 * Robolectric gives each test a new application, so values written in one test don't reach the
	 * next.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("OXONAircraftWallpaperPreferencies", 0);

	private static String[] titles(PreferenceScreen screen) {
		String[] titles = new String[screen.getPreferenceCount()];
		// String.valueOf turns a null title into the text "null" instead of throwing.
		for (int i = 0; i < titles.length; i++) titles[i] = String.valueOf(screen.getPreference(i).getTitle());
		return titles;
	}

	@Test
	public void labelsFollowTheStoredLanguageAndAChangeReopensTheScreen() {
		SettingsActivity english = Robolectric.setupActivity(SettingsActivity.class);
		String[] titles = titles(english.getPreferenceScreen());
		assertEquals(17, titles.length);
		assertEquals("Select language", titles[0]);
		assertEquals("Speed of clouds", titles[9]);
		assertEquals("Visit developer's website", titles[16]);

		// Storing only the language key is enough: the open screen starts a new SettingsActivity
		// and finishes itself.
		prefs.edit().putString("interfacelanguagekey", "1").commit();
		Intent reopened = shadowOf(english).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), reopened.getComponent().getClassName());
		assertTrue(english.isFinishing());

		// A new activity built after the change shows every label in the second language.
		String[] russian = titles(Robolectric.setupActivity(SettingsActivity.class).getPreferenceScreen());
		assertEquals("Язык интерфейса", russian[0]);
		assertEquals("Город", russian[4]);
		assertEquals("Посетить сайт разработчика", russian[16]);
	}

	@Test
	public void autochangeLocksTheTimeOfDayAndTheTimeOfDaySwapsTheColourNames() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		PreferenceScreen screen = activity.getPreferenceScreen();
		// Item 1 is enabled while autochange is unset or false, and disabled while it is true.
		assertTrue(screen.getPreference(1).isEnabled());
		prefs.edit().putBoolean("autochange", true).commit();
		assertFalse(screen.getPreference(1).isEnabled());
		prefs.edit().putBoolean("autochange", false).commit();
		assertTrue(screen.getPreference(1).isEnabled());

		ListPreference colour = (ListPreference) screen.getPreference(2);
		// With no theme stored, the colour item lists themecolor_names_sunrize; storing
		// themedecorkey "0" switches it to themecolor_names.
		assertArrayEquals(activity.getResources().getStringArray(R.array.themecolor_names_sunrize), colour.getEntries());
		prefs.edit().putString("themedecorkey", "0").commit();
		assertArrayEquals(activity.getResources().getStringArray(R.array.themecolor_names), colour.getEntries());
	}

	@Test
	public void theCloudSpeedBarShowsAPercentAndSavesOnRelease() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		// The view is built with a throwaway parent so its label and seek bar can be found.
		View view = activity.getPreferenceScreen().getPreference(9).getView(null, new FrameLayout(activity));
		TextView percent = view.findViewById(R.id.textpercents);
		SeekBar bar = view.findViewById(R.id.seekBar1);
		// With nothing stored, the bar's label starts at 25%.
		assertEquals("25%", percent.getText().toString());
		bar.setProgress(60);
		assertEquals("60%", percent.getText().toString());
		// Moving the bar only updates the label; nothing is saved until the touch ends.
		assertFalse(prefs.contains("cloudspeed"));
		// This calls the listener the view registered, as lifting the finger would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(60, prefs.getInt("cloudspeed", 0));
	}

	@Test
	public void aLinkItemOpensItsAddress() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		PreferenceScreen screen = activity.getPreferenceScreen();
		// performClick is given the screen that holds the item.
		screen.getPreference(16).performClick(screen);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// The item starts a view intent for its address, not an activity of this app.
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.developer.example", opened.getDataString());
	}
}
