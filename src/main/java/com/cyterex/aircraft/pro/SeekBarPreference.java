/*
 * Preference row with a seek bar and a percentage label. Its value is read from the default shared
 * preferences when it is built, is held at 1 or more, and is saved only when the user lifts their
 * finger.
 */
package com.cyterex.aircraft.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private Context context;
	private int progress = 25;
	private int max;
	private TextView percentText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The max attribute is read from a custom namespace and falls back to 100.
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.sample", "max", 100);
		// Starts at 25 when nothing is stored under this preference's key.
		progress = PreferenceManager.getDefaultSharedPreferences(this.context).getInt(getKey(), progress); //default
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.englseeklayout, null);
		((TextView) layout.findViewById(R.id.dialogtitle)).setText(getTitle());
		((TextView) layout.findViewById(R.id.titlecontent)).setText(getSummary());
		SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar1);
		seekBar.setMax(max);
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(this);
		percentText = (TextView) layout.findViewById(R.id.textpercents);
		percentText.setText(progress + "%");
		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
		// The label shows the raw value while the stored progress is clamped to 1 or more.
		// Dragging to 0 shows "0%" but keeps progress at 1.
		percentText.setText(value + "%");
		progress = value;
		if (progress < 1)
			progress = 1;
		percentText.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Reads the bar again at the end of the touch, so a final position of 0 is saved as 1.
		progress = Math.max(1, seekBar.getProgress());
		saveProgress(progress);
	}

	private void saveProgress(int value) {
		// Renaming the preference file changes where persistInt writes. The editor below writes
		// the same value to the default preferences as well.
		getPreferenceManager().setSharedPreferencesName("OXONAircraftWallpaperPreferencies");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(getKey(), value);
		editor.commit();
		this.persistInt(value);
		// Tells listeners that the preference has changed, so the row can be bound again.
		this.notifyChanged();
	}
}
