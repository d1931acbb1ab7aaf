/*
 * Once every frameRate frames, and only when autoChange is on, picks theme "0" from 20:00 to 07:59
 * local time and "1" otherwise. When this differs from the stored preference, it writes the new
 * theme and has the BackgroundRenderer reload its preferences.
 */
package com.cyterex.aircraft.pro.effects;

import android.content.SharedPreferences;

import com.cyterex.aircraft.pro.AircraftContext;
import com.cyterex.aircraft.pro.R;
import com.cyterex.aircraft.pro.Sprite;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ThemeDecorUpdater extends Sprite {
  private BackgroundRenderer gameState;
  private GregorianCalendar calendar;

  public ThemeDecorUpdater ( AircraftContext context, BackgroundRenderer state ) {
    super( context, 0, 0 );
    this.gameState = state;
    this.calendar = new GregorianCalendar();
  }

  @Override
  public void update ( long frames ) {
    // Frames divisible by the frame rate pass this check, e.g. 0, 30 and 60 at 30 fps.
    if ( !gameState.autoChange || ( frames % context.getFrameRate() != 0 ) ) {
      return;
    }

    SharedPreferences prefs = context.getPreferences();
    calendar.setTimeInMillis( System.currentTimeMillis() );

    if ( prefs != null ) {
      int hour = calendar.get( Calendar.HOUR_OF_DAY );
      String theme;
      if ((hour < 8) || (hour >= 20)) {
        theme = "0";
      } else { 
        theme = "1";
      }
      // A missing key reads as "1". The value is trimmed and compared case-insensitively, so only
      // a real change triggers the commit and the reload.
      String oldTheme = prefs.getString(context.getResources().getString(R.string.themedecorkey),"1").trim(); 
      if (!theme.equalsIgnoreCase(oldTheme)) {
        prefs.edit().putString(context.getResources().getString(R.string.themedecorkey),theme).commit();
        gameState.loadPreferences( context, prefs );
      }
    }
  }
}
