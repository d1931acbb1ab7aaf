/*
 * Contract linking renderer, sprites and host: sprite registration, the GL handle, scene
 * preparation and drawing, frame rate, the shared model, resources and preferences.
 */
package com.cyterex.aircraft.pro;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.cyterex.aircraft.pro.effects.BackgroundRenderer;

import javax.microedition.khronos.opengles.GL10;

public interface AircraftContext {
	void addSprite(Sprite s);
	void removeSprite(Sprite s);
	
	GL10 getGL();
	void prepareScene(GL10 gl);
	void drawScene(GL10 gl);
	int getFrameRate();
	BackgroundRenderer getGameModel();
	Resources getResources();
	SharedPreferences getPreferences();
}
