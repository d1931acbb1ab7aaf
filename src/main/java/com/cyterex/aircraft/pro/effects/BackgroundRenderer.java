/*
 * Holds the wallpaper's textures and decides which background pair, city image and aircraft are
 * current. loadTextures loads every texture once through Texture.load, then calls updateSelections
 * to point the current-selection fields at textures that are already loaded. loadPreferences reads
 * the selection indexes and other settings from SharedPreferences, writes some resolved defaults
 * back to storage, and reruns updateSelections so that a changed setting takes effect. Within this
 * class, both calls to updateSelections run while holding this object's monitor, so the two cannot
 * interleave. If loadPreferences runs before loadTextures, the selections point at fields that are
 * still null until loadTextures selects again.
 */
package com.cyterex.aircraft.pro.effects;

import android.content.SharedPreferences;
import android.util.Log;

import com.cyterex.aircraft.pro.R;
import com.cyterex.aircraft.pro.AircraftContext;
import com.cyterex.aircraft.pro.Texture;

import javax.microedition.khronos.opengles.GL10;

public class BackgroundRenderer {
	
	/**
	 * Set only after every texture has loaded and the first selection has run; once it is true,
	 * later loadTextures calls return at once without reloading anything.
	 */
	public boolean loaded;
	
	/**
	 * One landscape and portrait pair for each of the eight themes; themeIndex 0 selects pair 1,
	 * and so on up to index 7, which selects pair 8.
	 */
	public Texture background1Land;
	public Texture background1Port;
	public Texture background2Land;
	public Texture background2Port;
	public Texture background3Land;
	public Texture background3Port;
	public Texture background4Land;
	public Texture background4Port;
	public Texture background5Land;
	public Texture background5Port;
	public Texture background6Land;
	public Texture background6Port;
	public Texture background7Land;
	public Texture background7Port;
	public Texture background8Land;
	public Texture background8Port;
	
	/**
	 * Current theme backgrounds, copied from one of the eight pairs by selectLandPortBackground;
	 * they stay null until a selection runs after loading.
	 */
	public Texture portBackground;
	public Texture landBackground;

	public Texture stripes;
	
	public Texture blink1;
	
	public Texture blinkLight1;
	public Texture blinkLight2;
	public Texture blinkLight3;
	public Texture blinkLight4;
	public Texture blinkLight5;
	public Texture blinkLight6;	
	public Texture blinkLight7;
	
	public Texture aircraft1;
	public Texture aircraft2;
	public Texture aircraft3;
	public Texture aircraft4;
	
	public Texture aircraftAlt1;
	public Texture aircraftAlt2;
	public Texture aircraftAlt3;
	public Texture aircraftAlt4;
	
	public Texture smallAircraft1;
	public Texture smallAircraft2;
	public Texture smallAircraft3;
		
	public Texture cityBackground;
	
	/**
	 * Current aircraft and its alternate texture, chosen by aircraftIndex from aircraft1..4 and
	 * aircraftAlt1..4.
	 */
	public Texture currentAircraft;
	public Texture currentAircraftAlt;
	public Texture clouds;
	
	public Texture cityVancouver;
	public Texture cityShanghai;
	public Texture cityParis;
	public Texture cityMoscow;
	public Texture citySydney;
	public Texture cityLondon;
	public Texture cityRome;
	public Texture cityStPetersburg;
	public Texture cityBerlin;
	public Texture cityMadrid;
	public Texture cityDubai;
	public Texture cityIstanbul;
	public Texture cityNewYork;
	public Texture cityAmsterdam;
	public Texture cityPrague;
	
	/**
	 * Screen size must be set before loadTextures, because it decides the highRes flag passed to
	 * every load.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * The initial 15 lasts only until loadPreferences, which always overwrites it with 30, 60, 180
	 * or 300.
	 */
	public int landingInterval = 15;
	public int landscape;

	public boolean autoChange = false;
	public int takeoffMode = 0;

	/**
	 * Selection indexes are filled by loadPreferences and read by updateSelections; they start at
	 * 0, which means the first theme, city and aircraft.
	 */
	private int themeIndex = 0;
	private int cityIndex = 0;
	private int aircraftIndex = 0;
	public float scrollFactor = 0.5f;
	
	/**
	 * The field default of 50 is replaced once loadPreferences runs, by the stored value or by 25
	 * when none is stored.
	 */
	public int cloudSpeed = 50;
	public  float parallaxOffset = 0.0f;
	
	public boolean accelerometer = false;
	public boolean showOtherCrafts = false;
	public boolean doubleTap;
	/**
	 * Starts true, but loadPreferences replaces it with the stored value, which defaults to false.
	 */
	public boolean parallax = true;

	public void loadTextures(AircraftContext context, GL10 gl)
	{		
		if (!loaded)
		{
			Log.w("RENDERER", "Start of Textures loading");
			
			// Both sides must reach 720: a 1280x720 screen passes true as the highRes flag, while
			// a 1280x600 screen passes false.
			boolean highRes = screenWidth>=720 && screenHeight>=720;
			
			// Every texture comes from the context's resources with the same highRes flag, and
			// each load assigns its own field independently of the others.
			background1Land = Texture.load(context.getResources(), gl, R.drawable.fon1land, highRes);
			background1Port = Texture.load(context.getResources(), gl, R.drawable.fon1port, highRes);
			background2Land = Texture.load(context.getResources(), gl, R.drawable.fon2land, highRes);
			background2Port = Texture.load(context.getResources(), gl, R.drawable.fon2port, highRes);
			background3Land = Texture.load(context.getResources(), gl, R.drawable.fon3land, highRes);
			background3Port = Texture.load(context.getResources(), gl, R.drawable.fon3port, highRes);
			background4Land = Texture.load(context.getResources(), gl, R.drawable.fon4land, highRes);
			background4Port = Texture.load(context.getResources(), gl, R.drawable.fon4port, highRes);
			background5Land = Texture.load(context.getResources(), gl, R.drawable.fon5land, highRes);
			background5Port = Texture.load(context.getResources(), gl, R.drawable.fon5port, highRes);
			background6Land = Texture.load(context.getResources(), gl, R.drawable.fon6land, highRes);
			background6Port = Texture.load(context.getResources(), gl, R.drawable.fon6port, highRes);
			background7Land = Texture.load(context.getResources(), gl, R.drawable.fon7land, highRes);
			background7Port = Texture.load(context.getResources(), gl, R.drawable.fon7port, highRes);
			background8Land = Texture.load(context.getResources(), gl, R.drawable.fon8land, highRes);
			background8Port = Texture.load(context.getResources(), gl, R.drawable.fon8port, highRes);
			
			blink1 = Texture.load(context.getResources(), gl, R.drawable.blik1, highRes);
			
			blinkLight1 = Texture.load(context.getResources(), gl, R.drawable.blikfonar1, highRes);
			blinkLight2 = Texture.load(context.getResources(), gl, R.drawable.blikfonar2, highRes);
			blinkLight3 = Texture.load(context.getResources(), gl, R.drawable.blikfonar3, highRes);
			blinkLight4 = Texture.load(context.getResources(), gl, R.drawable.blikfonar4, highRes);
			blinkLight5 = Texture.load(context.getResources(), gl, R.drawable.blikfonar5, highRes);
			blinkLight6 = Texture.load(context.getResources(), gl, R.drawable.blikfonar6, highRes);
			blinkLight7 = Texture.load(context.getResources(), gl, R.drawable.blikfonar7, highRes);
			
			stripes = Texture.load(context.getResources(), gl, R.drawable.poloski, highRes);
			
			aircraft1 = Texture.load(context.getResources(), gl, R.drawable.aircraft1, highRes);
			aircraft2 = Texture.load(context.getResources(), gl, R.drawable.aircraft2, highRes);
			aircraft3 = Texture.load(context.getResources(), gl, R.drawable.aircraft3, highRes);
			aircraft4 = Texture.load(context.getResources(), gl, R.drawable.aircraft4, highRes);
			
			aircraftAlt1 = Texture.load(context.getResources(), gl, R.drawable.aircraft11, highRes);
			aircraftAlt2 = Texture.load(context.getResources(), gl, R.drawable.aircraft21, highRes);
			aircraftAlt3 = Texture.load(context.getResources(), gl, R.drawable.aircraft31, highRes);
			aircraftAlt4 = Texture.load(context.getResources(), gl, R.drawable.aircraft41, highRes);
			
			smallAircraft1 = Texture.load(context.getResources(), gl, R.drawable.smallaircraft1, highRes);
			smallAircraft2 = Texture.load(context.getResources(), gl, R.drawable.smallaircraft2, highRes);
			smallAircraft3 = Texture.load(context.getResources(), gl, R.drawable.smallaircraft3, highRes);
								
			cityVancouver = Texture.load(context.getResources(), gl, R.drawable.cityvancouver, highRes);
			cityShanghai = Texture.load(context.getResources(), gl, R.drawable.cityshanghai, highRes);
			cityParis = Texture.load(context.getResources(), gl, R.drawable.cityparis, highRes);
			cityMoscow = Texture.load(context.getResources(), gl, R.drawable.citymoscow, highRes);
			citySydney = Texture.load(context.getResources(), gl, R.drawable.citysydney, highRes);
			cityLondon = Texture.load(context.getResources(), gl, R.drawable.citylondon, highRes);
			cityRome = Texture.load(context.getResources(), gl, R.drawable.cityrome, highRes);
			cityStPetersburg = Texture.load(context.getResources(), gl, R.drawable.citystpetersburg, highRes);
			cityBerlin = Texture.load(context.getResources(), gl, R.drawable.cityberlin, highRes);
			cityMadrid = Texture.load(context.getResources(), gl, R.drawable.citymadrid, highRes);
			cityDubai = Texture.load(context.getResources(), gl, R.drawable.citydubai, highRes);
			cityIstanbul = Texture.load(context.getResources(), gl, R.drawable.cityistambul, highRes);
			cityNewYork = Texture.load(context.getResources(), gl, R.drawable.citynewyork, highRes);
			cityAmsterdam = Texture.load(context.getResources(), gl, R.drawable.cityamsterdam, highRes);
			cityPrague = Texture.load(context.getResources(), gl, R.drawable.cityprague, highRes);
			
			clouds = Texture.load(context.getResources(), gl, R.drawable.claud, highRes);
			
			Log.w("RENDERER", "Stop of Textures loading");
			
			 // This is the same monitor that loadPreferences holds, so the first selection cannot
			 // interleave with a reselection driven by preferences.
			 synchronized(this)
			 {
			    	updateSelections(context, gl);  	
			 }
			// Set after the selection, so a true flag means the current-selection fields already
			// point at loaded textures.
			loaded = true;
		}
	}

	/**
	 * A themeIndex outside 0..7 matches no branch and leaves both current backgrounds as they
	 * were.
	 */
	private void selectLandPortBackground(AircraftContext context, GL10 gl){
		
		if (((themeIndex==0))) {portBackground=background1Port; landBackground=background1Land;}
		if (((themeIndex==1))) {portBackground=background2Port; landBackground=background2Land;}
		if (((themeIndex==2))) {portBackground=background3Port; landBackground=background3Land;}
		if (((themeIndex==3))) {portBackground=background4Port; landBackground=background4Land;}
		if (((themeIndex==4))) {portBackground=background5Port; landBackground=background5Land;}
		if (((themeIndex==5))) {portBackground=background6Port; landBackground=background6Land;}
		if (((themeIndex==6))) {portBackground=background7Port; landBackground=background7Land;}
		if (((themeIndex==7))) {portBackground=background8Port; landBackground=background8Land;}
	}
	
	/**
	 * Maps the three indexes onto textures by reference only; nothing is loaded here, so the
	 * results are null if this runs before loadTextures.
	 */
	public void updateSelections(AircraftContext context, GL10 gl)
	{
		selectLandPortBackground(context, gl);
		
		Log.w("WP", "Update :Background loaded");
		
		// The preset means an out-of-range cityIndex, such as 20, still gets the first city
		// instead of keeping the previous one.
		cityBackground = cityVancouver;		
		if ((cityIndex==0)) cityBackground=cityVancouver;
		if ((cityIndex==1)) cityBackground=cityShanghai;
		if ((cityIndex==2)) cityBackground=cityParis;
		if ((cityIndex==3)) cityBackground=cityMoscow;
		if ((cityIndex==4)) cityBackground=citySydney;
		if ((cityIndex==5)) cityBackground=cityLondon;
		if ((cityIndex==6)) cityBackground=cityRome;
		if ((cityIndex==7)) cityBackground=cityStPetersburg;
		if ((cityIndex==8)) cityBackground=cityBerlin;
		if ((cityIndex==9)) cityBackground=cityMadrid;
		if ((cityIndex==10)) cityBackground=cityDubai;
		if ((cityIndex==11)) cityBackground=cityIstanbul;
		if ((cityIndex==12)) cityBackground=cityNewYork;
		if ((cityIndex==13)) cityBackground=cityAmsterdam;
		if ((cityIndex==14)) cityBackground=cityPrague;
		
		// The preset covers only currentAircraft; an aircraftIndex outside 0..3 leaves
		// currentAircraftAlt at its previous value.
		currentAircraft = aircraft1;	
		if ((aircraftIndex==0)) {currentAircraft=aircraft1; currentAircraftAlt=aircraftAlt1;}
		if ((aircraftIndex==1)) {currentAircraft=aircraft2; currentAircraftAlt=aircraftAlt2;}
		if ((aircraftIndex==2)) {currentAircraft=aircraft3; currentAircraftAlt=aircraftAlt3;}
		if ((aircraftIndex==3)) {currentAircraft=aircraft4; currentAircraftAlt=aircraftAlt4;}
	}

	/**
	 * Synchronized so it cannot run while loadTextures performs its first selection.
	 */
	synchronized public void loadPreferences(AircraftContext context, SharedPreferences preferences) {
		
		String _decor = preferences.getString (context.getResources().getString(R.string.themedecorkey), "1");
	 	// The decor value, which defaults to "1", is written back so the key exists in storage
	 	// afterwards.
	 	preferences.edit().putString(context.getResources().getString(R.string.themedecorkey), _decor).commit();
	 	String _color = preferences.getString (context.getResources().getString(R.string.themecolorkey), "0");
	 	String _city = preferences.getString (context.getResources().getString(R.string.selectcity), "0");
	 	String _aircraft = preferences.getString (context.getResources().getString(R.string.selectaircraft), "0");
	 	String _interval = preferences.getString (context.getResources().getString(R.string.landinginterval), "0");
	 	String _takeoff = preferences.getString (context.getResources().getString(R.string.takeoffkey), "0");
	 	
	 	int decor = 0;
	 	int color = 0;
	 	
		// Decor and color share one try. If either fails to parse, decor becomes 0, and color
		// stays 0 because its assignment never completes, which gives themeIndex 0.
		try {	decor = Integer.parseInt(_decor);   color = Integer.parseInt(_color); } 
		catch (NumberFormatException nfe)  { decor = 0; }	
		
		// Theme index combines decor (0..1) and color (0..3)
		if ((decor==0)&&(color==0)) themeIndex=0; 
		if ((decor==0)&&(color==1)) themeIndex=1; 
		if ((decor==0)&&(color==2)) themeIndex=2; 
		if ((decor==0)&&(color==3)) themeIndex=3; 
		// Decor 1 adds four: decor 1 with color 2 gives themeIndex 6, which selects the seventh
		// background pair. Any other combination leaves themeIndex unchanged.
		if ((decor==1)&&(color==0)) themeIndex=4; 
		if ((decor==1)&&(color==1)) themeIndex=5; 
		if ((decor==1)&&(color==2)) themeIndex=6; 
		if ((decor==1)&&(color==3)) themeIndex=7; 		 
	 	    	                
		    int city = 0;
			// There is no range check here; an unparseable value gives 0, and an out-of-range
			// value falls to the preset in updateSelections.
			try {	city = Integer.parseInt(_city);  } 
			catch (NumberFormatException nfe)  {}	
		    cityIndex = city; 
		    
		    int take = 0;
			try {	take = Integer.parseInt(_takeoff);  } 
			catch (NumberFormatException nfe)  {}	
			// Stored as parsed, with no mapping or range check.
			takeoffMode = take;        
		    
		    int aircraft = 0;
			try {	aircraft = Integer.parseInt(_aircraft);  } 
			catch (NumberFormatException nfe)  {}	
			aircraftIndex = aircraft;         
			
		    int interval = 0;
			try {	interval = Integer.parseInt(_interval);  } 
			catch (NumberFormatException nfe)  {}			 
			// Any interval outside 0..3, including a parse failure, keeps 30; for example,
			// interval 2 gives 180.
			landingInterval=30;
			if (interval==0)  landingInterval=30;
			if (interval==1)  landingInterval=60;
			if (interval==2)  landingInterval=180;
			if (interval==3)  landingInterval=300;
			
		    autoChange = preferences.getBoolean(context.getResources().getString(R.string.autochange), false);	
		    accelerometer = preferences.getBoolean(context.getResources().getString(R.string.accelerometer), false);	
		    // The resolved values for showOtherCrafts, doubleTap and parallax are each written
		    // straight back, so later reads find an explicit value rather than a default.
		    showOtherCrafts  = preferences.getBoolean(context.getResources().getString(R.string.showothercrafts), true);
		    preferences.edit().putBoolean(context.getResources().getString(R.string.showothercrafts), showOtherCrafts).commit();	
		    cloudSpeed = preferences.getInt(context.getResources().getString(R.string.cloudspeed), 25);	 		    
		    doubleTap = preferences.getBoolean(context.getResources().getString(R.string.doubletap), true);
		    preferences.edit().putBoolean(context.getResources().getString(R.string.doubletap), doubleTap).commit();
		    // The default here is false, unlike the field's initial true.
		    parallax = preferences.getBoolean(context.getResources().getString(R.string.parallax), false);
		    preferences.edit().putBoolean(context.getResources().getString(R.string.parallax), parallax).commit();
		    // Retry after garbage collection until the selection succeeds
		    while(true)
		    {
			    // The loop has no retry limit: it ends only when updateSelections returns, and any
			    // throwable other than OutOfMemoryError propagates out of the method.
			    try
			    {
			    	// The GL handle comes from context.getGL() here, whereas loadTextures receives
			    	// it as a parameter.
			    	updateSelections(context, context.getGL());
			    	break;
			    }
			    catch (OutOfMemoryError e)
			    {
			    	Log.e("WP", "OutOfMemoryError");
			    	System.gc();
			    }
		    }
	}

	/**
	 * Stores the value without clamping or any other check.
	 */
	public void setScrollFactor(float f) {
		scrollFactor = f;
	}	
}
