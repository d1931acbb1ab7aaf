/*
 * Runs the settings screen for the aircraft wallpaper. It inflates a preference hierarchy from an
 * XML resource and stores it in a named private SharedPreferences file. It then relabels the first
 * seventeen items in English or Russian, depending on the stored interface language. Every item is
 * found by its fixed position in the screen, so the XML order must match the casts used here. From
 * onCreate until onDestroy the activity listens to that file. A language change restarts the
 * activity, a time-of-day change swaps the theme color entries, and any change re-checks whether
 * the time-of-day item is enabled.
 */
package com.cyterex.aircraft.pro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

/**
 * Acts as its own change listener, so the object that sets the labels also reacts to edits made on
 * this screen.
 */
public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource so the inflated items read and write this
		// named file, not the default one. The same literal name is repeated in every
		// getSharedPreferences call below, so all of them must change together.
		getPreferenceManager().setSharedPreferencesName("OXONAircraftWallpaperPreferencies");

		addPreferencesFromResource(R.xml.aircraftprefs);
        // Labels are applied after inflation because the label setters look items up by index in
        // the inflated screen.
        this.applyInterfaceLanguage();

		// Registers on the same file the items write to, so each edit reaches
		// onSharedPreferenceChanged; onDestroy removes the registration.
		getSharedPreferences("OXONAircraftWallpaperPreferencies", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        // Sets the starting enabled state of the time-of-day item, because the listener only fires
        // on later changes.
        updateTimeOfDayState(getSharedPreferences("OXONAircraftWallpaperPreferencies", MODE_PRIVATE));
	}
	
	@Override
    protected void onDestroy()
	{
		// Stops change callbacks from reaching this instance once it is destroyed, including the
		// instance finished during a language restart.
		getSharedPreferences("OXONAircraftWallpaperPreferencies", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

    /**
     * Disables position 1 (time of day) while the autochange checkbox is on and enables it
     * otherwise; a missing key reads as false. Example: autochange true gives setEnabled(false),
     * so the user cannot pick sunset or sunrise by hand.
     */
    public void updateTimeOfDayState(SharedPreferences sp)
    {
        if (sp.getBoolean(getResources().getString(R.string.autochange), false))
        {
            getPreferenceScreen().getPreference(1).setEnabled(false);
        }
        else
        {
            getPreferenceScreen().getPreference(1).setEnabled(true);
        }
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key)
	{
        // Read once before branching, so the restart and the theme color branch see the same
        // stored language. A missing value defaults to "0" (English), while a non-numeric string
        // throws NumberFormatException.
        int interfacelangid = Integer.parseInt(sp.getString(getResources().getString(R.string.interfacelanguagekey), "0"));

        // The key is matched case-insensitively against this literal text. On a match a fresh
        // SettingsActivity is started and this one finished, and the new instance's onCreate
        // applies the labels for the stored language.
        if (key.equalsIgnoreCase("interfacelanguagekey"))
        {
            if (interfacelangid == 0)
            {
                //интерфейс на английском, меняем
                startActivity(new Intent(this, SettingsActivity.class));
                finish();
            }
            else
            {
                //интерфейс на русском, меняем
                startActivity(new Intent(this, SettingsActivity.class));
                finish();
            }
        }

        // Runs for every key, so toggling the autochange checkbox enables or disables the
        // time-of-day item at once.
        updateTimeOfDayState(sp);
		
		// On a time-of-day change, the theme color list at position 2 gets names that match it.
		// Value 0 picks the sunset arrays and any other value the sunrise arrays, in the language
		// of interfacelangid. Example: English with time of day "1" gives "Theme color(sunrise)"
		// with themecolor_names_sunrize.
		if (key.equalsIgnoreCase(getResources().getString(R.string.themedecorkey)))
		{
			int timeOfDay = Integer.parseInt(sp.getString(getResources().getString(R.string.themedecorkey), "0"));
			ListPreference themecolor = (ListPreference)getPreferenceScreen().getPreference(2);
	    	if (interfacelangid == 0)
	    	{
	    		if (timeOfDay == 0)//закат
	    		{
	    			themecolor.setDialogTitle("Theme color(sunset)");
	    			// Only the displayed entries are replaced and the entry values stay as
	    			// inflated, so each color name array must line up index by index with those
	    			// values.
	    			themecolor.setEntries(R.array.themecolor_names);
	    		}
	    		else//восход
	    		{
	    			themecolor.setDialogTitle("Theme color(sunrise)");
	    			themecolor.setEntries(R.array.themecolor_names_sunrize);
	    		}
	    	}
	    	else
	    	{
	    		if (timeOfDay == 0)//закат
	    		{
	    			themecolor.setDialogTitle("Цветовая тема(закат)");
	    			themecolor.setEntries(R.array.themecolor_names_rus);
	    		}
	    		else//восход
	    		{
	    			themecolor.setDialogTitle("Цветовая тема(восход)");
	    			themecolor.setEntries(R.array.themecolor_names_sunrize_rus);
	    		}
	    	}
		}
	}
	
	/**
	 * Reads the stored language and calls exactly one label setter: 0 or a missing value means
	 * English, and any other number means Russian. The chosen id is logged at warning level.
	 */
	public void applyInterfaceLanguage()
    {
		SharedPreferences pref = this.getSharedPreferences("OXONAircraftWallpaperPreferencies", MODE_PRIVATE);

		int interfaceid = Integer.parseInt(pref.getString(getResources().getString(R.string.interfacelanguagekey), "0"));
		Log.w("WPSETTINGS", "interface " + interfaceid);
		
		if (interfaceid == 0)
		{
			this.setEnglishLabels();
		}
		else
		{
			this.setRussianLabels();
		}
    }

    /**
     * блок для установки лейблов на английском
     */
    public void setEnglishLabels()
    {
    	// установка названий и описаний элементам настроек
    	PreferenceScreen ps = getPreferenceScreen();
    	
    	// Index 0 is the interface language list, and its entries show the language names in the
    	// current interface language.
    	ListPreference lang = (ListPreference)ps.getPreference(0);
    	lang.setDialogTitle("Select language");
    	lang.setDialogMessage("select the language of interface");
		lang.setTitle("Select language");
		lang.setSummary("select the language of interface");
		lang.setEntries(R.array.lang_names_engl);
		
		ListPreference timeOfDay = (ListPreference)ps.getPreference(1);
		timeOfDay.setDialogTitle("Time of day");
		timeOfDay.setDialogMessage("Select the sunset or sunrise");
		timeOfDay.setTitle("Time of day");
		timeOfDay.setSummary("Select the sunset or sunrise");
		timeOfDay.setEntries(R.array.themedecor_names);

    	// The color entries also depend on the stored time of day, which is read straight from the
    	// file rather than from the list at position 1.
    	SharedPreferences pref = this.getSharedPreferences("OXONAircraftWallpaperPreferencies", MODE_PRIVATE);
    	int curthemeid = Integer.parseInt(pref.getString(getResources().getString(R.string.themedecorkey), "0"));
    	ListPreference themecolor = (ListPreference)ps.getPreference(2);
		if (curthemeid == 0)//закат
		{
			themecolor.setDialogTitle("Theme decor");
			themecolor.setTitle("Theme decor");
			themecolor.setEntries(R.array.themecolor_names);
		}
		else//восход
		{
			themecolor.setDialogTitle("Theme decor");
			themecolor.setTitle("Theme decor");
			themecolor.setEntries(R.array.themecolor_names_sunrize);
		}
		themecolor.setDialogMessage("Select the color");
		themecolor.setSummary("Select the color");

        // If the XML order changes, these index-based casts can throw ClassCastException or label
        // the wrong item.
        CheckBoxPreference autoChange = (CheckBoxPreference)ps.getPreference(3);
        autoChange.setTitle("Automatic change time of day");
        // The summary is the same text whether checked or not, so it does not change when the box
        // is toggled.
        autoChange.setSummaryOn("Sunset/sunrise automatic switching");
        autoChange.setSummaryOff("Sunset/sunrise automatic switching");

		ListPreference city = (ListPreference)ps.getPreference(4);
		city.setDialogTitle("City");
		city.setDialogMessage("select city");
		city.setTitle("City");
		city.setSummary("select city");
		city.setEntries(R.array.city_names);

		ListPreference aircraft = (ListPreference)ps.getPreference(5);
		aircraft.setDialogTitle("Aircraft");
		aircraft.setDialogMessage("select the aircraft");
		aircraft.setTitle("Aircraft");
		aircraft.setSummary("select the aircraft");
		aircraft.setEntries(R.array.aircraft_names);
		
		ListPreference take_off_landing_aircraft = (ListPreference)ps.getPreference(6);
		take_off_landing_aircraft.setDialogTitle("Takeoff/Landing aircraft");
		take_off_landing_aircraft.setDialogMessage("Select takeoff or landing aircrafts");
		take_off_landing_aircraft.setTitle("Takeoff/Landing aircraft");
		take_off_landing_aircraft.setSummary("Select takeoff or landing aircrafts");
		take_off_landing_aircraft.setEntries(R.array.takeoff_names);
		
		ListPreference interval = (ListPreference)ps.getPreference(7);
		interval.setDialogTitle("Interval takeoff/landing aircraft");
		interval.setDialogMessage("Select interval takeoff/landing aircraft");
		interval.setTitle("Interval takeoff/landing aircraft");
		interval.setSummary("Select interval takeoff/landing aircraft");
		interval.setEntries(R.array.interval_names);
		
		CheckBoxPreference other_aircraft = (CheckBoxPreference)ps.getPreference(8);
		other_aircraft.setTitle("View other aircrafts");
		other_aircraft.setSummaryOn("Show other aircrafts");
		other_aircraft.setSummaryOff("Show other aircrafts");

        // Cast like the built-in types by position; only its title and summary are set.
        SeekBarPreference speed_clouds = (SeekBarPreference) ps.getPreference(9);
		speed_clouds.setTitle("Speed of clouds");
		speed_clouds.setSummary("speed the clouds");
		
		CheckBoxPreference accelerometer = (CheckBoxPreference)ps.getPreference(10);
		accelerometer.setTitle("Acelerometer");
		accelerometer.setSummaryOn("Enable acelerometer for tilt control aircraft");
		accelerometer.setSummaryOff("Enable acelerometer for tilt control aircraft");

        CheckBoxPreference doubleTap = (CheckBoxPreference)ps.getPreference(11);
        doubleTap.setTitle("Double-tap the screen");
        doubleTap.setSummaryOn("Calling up the menu by double tap");
        doubleTap.setSummaryOff("Calling up the menu by double tap");

        CheckBoxPreference scroll_emulation = (CheckBoxPreference)ps.getPreference(12);
        scroll_emulation.setTitle("Simulating  scroll");
        scroll_emulation.setSummaryOn("For devices that do not work scrolling default");
        scroll_emulation.setSummaryOff("For devices that do not work scrolling default");

        // Positions 13 to 16 are AboutPreference items. Each gets a title and a link target
        // through setUrl, and only position 13 also gets a summary.
        AboutPreference natureWPApp = (AboutPreference)ps.getPreference(13);
        natureWPApp.setTitle("NATURE HD LWP");
        natureWPApp.setSummary("New HD live wallpapers");
        natureWPApp.setUrl("https://play.google.com/store/apps/details?id=com.example.nature.free");

		AboutPreference about = (AboutPreference)ps.getPreference(14);
		about.setTitle("Please rate this application");
		about.setUrl("http://play.google.com/store/apps/details?id=com.example.aircraft.pro");

		// The same variable is reused for positions 15 and 16 after position 14 is configured.
		about = (AboutPreference)ps.getPreference(15);
		about.setTitle("View other applications");
		about.setUrl("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");

		about = (AboutPreference)ps.getPreference(16);
		about.setTitle("Visit developer's website");
		about.setUrl("http://www.developer.example");
	}

    /**
     * блок для установки лейблов на русском
     */
    public void setRussianLabels()
    {
    	// Uses the same positions, casts and branching as setEnglishLabels, with Russian text and
    	// the _rus entry arrays. When an item is added or moved, both methods must be updated
    	// together.
    	PreferenceScreen ps = getPreferenceScreen();
    	
    	ListPreference lang = (ListPreference)ps.getPreference(0);
    	lang.setDialogTitle("Язык интерфейса");
    	lang.setDialogMessage("выберите язык интерфейса");
		lang.setTitle("Язык интерфейса");
		lang.setSummary("выберите язык интерфейса");
		lang.setEntries(R.array.lang_names_rus);
		
		ListPreference timeOfDay = (ListPreference)ps.getPreference(1);
		timeOfDay.setDialogTitle("Время суток");
		timeOfDay.setDialogMessage("Выберите время суток");
		timeOfDay.setTitle("Время суток");
		timeOfDay.setSummary("Выберите время суток");
		timeOfDay.setEntries(R.array.themedecor_names_rus);

		SharedPreferences pref = this.getSharedPreferences("OXONAircraftWallpaperPreferencies", MODE_PRIVATE);
		// As in the English block, 0 selects the sunset color names and any other value the
		// sunrise ones.
		int curthemeid = Integer.parseInt(pref.getString(getResources().getString(R.string.themedecorkey), "0"));
		ListPreference themecolor = (ListPreference)ps.getPreference(2);
		if (curthemeid == 0)//закат
		{
			themecolor.setDialogTitle("Цветовая тема");
			themecolor.setTitle("Цветовая тема");
			themecolor.setEntries(R.array.themecolor_names_rus);
		}
		else//восход
		{
			themecolor.setDialogTitle("Цветовая тема");
			themecolor.setTitle("Цветовая тема");
			themecolor.setEntries(R.array.themecolor_names_sunrize_rus);
		}
		themecolor.setDialogMessage("Выберите цветовую тему");
		themecolor.setSummary("Выберите цветовую тему");

        CheckBoxPreference autoChange = (CheckBoxPreference)ps.getPreference(3);
        autoChange.setTitle("Автоматическая смена времени суток");
        autoChange.setSummaryOn("Автоматическое переключение закат/восход");
        autoChange.setSummaryOff("Автоматическое переключение закат/восход");

		ListPreference city = (ListPreference)ps.getPreference(4);
		city.setDialogTitle("Город");
		city.setDialogMessage("Выберите город");
		city.setTitle("Город");
		city.setSummary("Выберите город");
		city.setEntries(R.array.city_names_rus);
		
		ListPreference aircraft = (ListPreference)ps.getPreference(5);
		aircraft.setDialogTitle("Самолет");
		aircraft.setDialogMessage("Выберите самолет");
		aircraft.setTitle("Самолет");
		aircraft.setSummary("выберите самолет");
		aircraft.setEntries(R.array.aircraft_names_rus);
		
		ListPreference take_off_landing_aircraft = (ListPreference)ps.getPreference(6);
		take_off_landing_aircraft.setDialogTitle("Взлет/Посадка самолета");
		take_off_landing_aircraft.setDialogMessage("Выберите взлет или посадку самолета");
		take_off_landing_aircraft.setTitle("Взлет/Посадка самолета");
		take_off_landing_aircraft.setSummary("Выберите взлет или посадку самолета");
		take_off_landing_aircraft.setEntries(R.array.takeoff_names_rus);
		
		ListPreference interval = (ListPreference)ps.getPreference(7);
		interval.setDialogTitle("Интервал взлета/посадки самолета");
		interval.setDialogMessage("Выберите интервал");
		interval.setTitle("Интервал взлета/посадки самолета");
		interval.setSummary("Выберите интервал");
		interval.setEntries(R.array.interval_names_rus);
		
		CheckBoxPreference other_aircraft = (CheckBoxPreference)ps.getPreference(8);
		// Positions 8 and 10 to 12 are checkboxes whose on and off summaries are set to Russian
		// text.
		other_aircraft.setSummaryOn("Показвать другие самолеты");
		other_aircraft.setTitle("Показывать другие самолеты");
		other_aircraft.setSummaryOff("Показывать другие самолеты");

        SeekBarPreference speed_clouds = (SeekBarPreference) ps.getPreference(9);
		speed_clouds.setTitle("Скорость движения облаков");
		speed_clouds.setSummary("Скорость движения облаков");
		
		CheckBoxPreference accelerometer = (CheckBoxPreference)ps.getPreference(10);
		accelerometer.setTitle("Акселерометр");
		accelerometer.setSummaryOn("Включите акселерометр для управления наклоном самолета");
		accelerometer.setSummaryOff("Включите акселерометр для управления наклоном самолета");

        CheckBoxPreference doubleTap = (CheckBoxPreference)ps.getPreference(11);    
        doubleTap.setTitle("Двойной тап по экрану");
        doubleTap.setSummaryOn("Вызов меню по двойному тапу");
        doubleTap.setSummaryOff("Вызов меню по двойному тапу");

        CheckBoxPreference scroll_emulation = (CheckBoxPreference)ps.getPreference(12);
        scroll_emulation.setTitle("Симуляция прокрутки");
        scroll_emulation.setSummaryOn("Для аппаратов, где не работает прокрутка по умолчанию");
        scroll_emulation.setSummaryOff("Для аппаратов, где не работает прокрутка по умолчанию");

        // The link targets are the same as in the English block; only titles and summaries are
        // translated.
        AboutPreference natureWPApp = (AboutPreference)ps.getPreference(13);
        natureWPApp.setTitle("NATURE HD LWP");
        natureWPApp.setSummary("Новые живые обои HD");
        natureWPApp.setUrl("https://play.google.com/store/apps/details?id=com.example.nature.free");

		AboutPreference about = (AboutPreference)ps.getPreference(14);
		about.setTitle("Пожалуйста оцените приложение");
		about.setUrl("http://play.google.com/store/apps/details?id=com.example.aircraft.pro");
		
		about = (AboutPreference)ps.getPreference(15);
		about.setTitle("Посмотреть другие приложения");
		about.setUrl("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
		
		about = (AboutPreference)ps.getPreference(16);
		about.setTitle("Посетить сайт разработчика");
		about.setUrl("http://www.developer.example");
	}
}
