/*
 * Adapts wallpaper GL callbacks to an AircraftContext, calling prepareScene before anything else
 * on the context for each frame and surface event. Frames then call drawScene, surface creation
 * loads the model's textures, and a size change stores orientation and size on the model before
 * setting the viewport, projection and blending.
 */
package com.cyterex.aircraft.pro;

import android.opengl.GLU;
import android.util.Log;

import app.gl.render.GLWallpaperService;

import com.cyterex.aircraft.pro.effects.BackgroundRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLWallpaperService.Renderer {
	private AircraftContext ctx;
	
	public GameRenderer(AircraftContext ctx) {
		this.ctx = ctx;
	}
	
	public void onDrawFrame(GL10 gl) {
		
		ctx.prepareScene(gl);
		ctx.drawScene(gl);
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		Log.w("GLRenderer", "onSurfaceChanged");
		ctx.prepareScene(gl);
		BackgroundRenderer model = ctx.getGameModel();
		if (model!=null) {
			// landscape becomes 1 for landscape or square surfaces and 0 for portrait; sprites
			// choose their layouts from it.
			if (width>=height) model.landscape = 1;
			else model.landscape = 0;
			model.screenWidth = width;
			model.screenHeight = height;
		}
		
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// A 45-degree field of view with the surface's width/height ratio keeps shapes
		// undistorted; anything 0.1 to 100 units in front of the camera, such as quads at depth
		// -1, is visible.
		GLU.gluPerspective(gl, 45.0f, ((float) width / (float) height), 0.1f, 100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);		
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	
		ctx.prepareScene(gl);
		
    	Log.w("GLRenderer", "onSurfaceCreated");

    	BackgroundRenderer model = ctx.getGameModel();
		if (model!=null) { 
			model.loadTextures(ctx, gl);
		}
    }

	public void release() {
		
	}
}
