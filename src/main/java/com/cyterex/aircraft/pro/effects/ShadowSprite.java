/*
 * Animates one aircraft image over 10*frameRate update calls. update advances frame, sets spread
 * from orientation and from the takeoff mode read at construction, and, with the accelerometer on,
 * turns model.parallaxOffset into rollAngle; after the last frame it returns at once, freezing the
 * pose. draw uses mode 0 for a top view of model.currentAircraft that slides down from above, and
 * any other mode for a side view of model.currentAircraftAlt that rises. Each builds a quad sized
 * by spread, may rotate it by rollAngle, and draws it as a triangle fan.
 */
package com.cyterex.aircraft.pro.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.cyterex.aircraft.pro.AircraftContext;
import com.cyterex.aircraft.pro.Sprite;
import com.cyterex.aircraft.pro.Texture;

public class ShadowSprite extends Sprite {

	private BackgroundRenderer model;
	/**
	 * Updates counted so far; it stops at 10*frameRate+1.
	 */
	private long frame;
	private double spread = 1.0;
	private float offsetY;
	private int alpha = 255;
	private int fadeStep = 2;
    private FloatBuffer vertexBuffer1;
    private float rollAngle;
    private float rollOffset;
    private float lastRoll;
    private float rollDelta;
    private double step;
    private int mode;

	public ShadowSprite(AircraftContext ctx, BackgroundRenderer model) {
		super(ctx, 0, 0);
		this.model = model;
        frame = 0;
        fadeStep = 255/(ctx.getFrameRate()*2);
        alpha = 255;
        rollAngle = 0;
        rollOffset = 0;
        lastRoll = 0;
        rollDelta = 0;
        
        step = 0.5/(ctx.getFrameRate()*7);
        
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(12*4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer1 = byteBuffer.asFloatBuffer();
        mode = this.model.takeoffMode;		
	}

	
	public void update(long frames) {

		// Nothing advances until model.currentAircraft is set, in either mode.
		if (model.currentAircraft == null || frame > context.getFrameRate()*10) return;
		if (frame > context.getFrameRate()*8) {
			alpha -=fadeStep;
			if (alpha<0) alpha = 0;
		}
		frame++;
		if (mode == 0) {
			// Mode 0 shrinks spread linearly, portrait 1.4 to 0.2 and landscape 2.0 to 0.1; other
			// modes grow it from 0.1 to 1.25 or 1.8. At frameRate 25, frame 125 in portrait mode 0
			// gives 0.8.
			if (model.landscape == 0) spread = 1.4-1.2*frame/(context.getFrameRate()*10.0);
			else spread = 2.0-1.9*frame/(context.getFrameRate()*10.0);			
		} else {
			if (model.landscape == 0) {
				spread = 0.1+1.15*frame/(context.getFrameRate()*10.0);
			} else {
				spread = 0.1+1.7*frame/(context.getFrameRate()*10.0);
			}
		}
			
	    if (model.accelerometer) {
	    	// Tilt maps to degrees by a factor of -45.
	    	rollAngle = -model.parallaxOffset*45.0f;
	    	// A change of over 1 degree per update, upward on the positive side or downward on the
	    	// negative side, adds to rollOffset; anything smaller decays it by 10%. Going from 0
	    	// to 5 degrees and holding gives 5, 4.5, 4.05.
	    	if (rollAngle>=0) {
	    		rollDelta = rollAngle-lastRoll;
		    	if (rollDelta > 1.0f) rollOffset += rollDelta;
		    	else rollOffset*=0.9f;
	    	} else {
	    		rollDelta = lastRoll-rollAngle;
		    	if (rollDelta > 1.0f) rollOffset -= rollDelta; 
		    	else rollOffset*=0.9f;
	    	}
	    	// lastRoll keeps the raw angle before rollAngle is replaced by the smoothed offset
	    	// that draw uses.
	    	lastRoll = rollAngle;
	    	rollAngle = rollOffset;
	    }
	}
	
    public void draw(GL10 gl) { 
    	// mode was copied at construction, so later changes to model.takeoffMode do not affect
    	// this sprite.
    	if (mode == 0) drawTopShadow(gl);
    	else drawSideShadow(gl);
    }

	private void drawSideShadow(GL10 gl) {
		boolean tilt = true;
		// offsetY climbs 0.5 over 6.5*frameRate updates, pulled down by a spread term.
		step = 0.5/(6.5*context.getFrameRate());
    	if (model.landscape == 0) {
    		offsetY = -0.2f+(float)(frame*step-0.3f*0.25*spread/2.0);
	    	// Held at the floor, with no roll, until it climbs past it: at frameRate 25 in
	    	// portrait that happens at frame 64, after which it rises about 0.003 per update.
	    	if (offsetY<-0.02) {
	    		offsetY = -0.02f;
	    		tilt = false;
	    	}
    	} else { 
    		offsetY = -0.15f+(float)(frame*step-0.3f*0.25*spread/2.0);
	    	if (offsetY<-0.01) {
	    		offsetY = -0.01f;
	    		tilt = false;
	    	}	    	
    	}
    	Texture aircraft = model.currentAircraftAlt;
    	if (aircraft==null) return;
    	float aspect = (float)aircraft.width/aircraft.height;
    	// The quad is 0.3*spread tall and as wide as the image aspect requires, centred on x=0,
    	// with offsetY a quarter of its height above the bottom edge.
    	float x0 = (float)(-0.3f*spread*aspect/2.0);
    	float y0 = offsetY+(float)((1.0f-0.25f)*0.3f*spread);
    	float x1 = (float)(-0.3f*spread*aspect/2.0);
    	float y1 = offsetY-(float)(0.3f*0.25*spread);
    	float x2 = (float)(0.3f*spread*aspect/2.0);
    	float y2 = offsetY-(float)(0.3f*0.25*spread);
    	float x3 = (float)(0.3f*spread*aspect/2.0);
    	float y3 = offsetY+(float)((1.0f-0.25f)*0.3f*spread);
    	if (model.accelerometer && tilt) {
    		 // Rotates each corner about (0, offsetY) by rollAngle degrees clockwise: angle1 and
    		 // diag1 are the top-right corner's angle and distance from that point, angle2 and
    		 // diag2 the bottom-right's.
    		 double angle1 = Math.atan((y3-offsetY)/x3);
    		 double angle2 = Math.atan((offsetY-y1)/x3);
    		 double diag1 = Math.sqrt(x3*x3+(y3-offsetY)*(y3-offsetY));
    		 double diag2 = Math.sqrt(x3*x3+(offsetY-y1)*(offsetY-y1));
    		 double rot = -rollAngle*2.0f*Math.PI/360.0f;
    		 x0 = (float)(diag1*Math.cos(Math.PI-angle1+rot));
    		 y0 = offsetY+(float)(diag1*Math.sin(Math.PI-angle1+rot));
    		 x1 = (float)(diag2*Math.cos(Math.PI+angle2+rot));
    		 y1 = offsetY+(float)(diag2*Math.sin(Math.PI+angle2+rot));
    		 x2 = (float)(diag2*Math.cos(-angle2+rot));
    		 y2 = offsetY+(float)(diag2*Math.sin(-angle2+rot));
    		 x3 = (float)(diag1*Math.cos(angle1+rot));
    		 y3 = offsetY+(float)(diag1*Math.sin(angle1+rot));
    	}  	
    	vertexBuffer1.position(0);
	    vertexBuffer1.put(x0);
	    vertexBuffer1.put(y0);
	    vertexBuffer1.put(depth);
	    vertexBuffer1.put(x1);
	    vertexBuffer1.put(y1);
	    vertexBuffer1.put(depth);
	    vertexBuffer1.put(x2);
	    vertexBuffer1.put(y2);
	    vertexBuffer1.put(depth);
    	vertexBuffer1.put(x3);   
        vertexBuffer1.put(y3);
	    vertexBuffer1.put(depth);
    	if (aircraft!=null){
    		vertexBuffer1.position(0);
            aircraft.texCoords.position(0);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer1); 
	            
            gl.glEnable(GL10.GL_TEXTURE_2D);   
            gl.glBindTexture(GL10.GL_TEXTURE_2D, aircraft.textureId);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, aircraft.texCoords);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);     	
    	}
		
	}


	private void drawTopShadow(GL10 gl) {

		boolean tilt = true;
		step = 0.5/(context.getFrameRate()*7);
		// Starts above the scene and falls by 0.5 over 7*frameRate updates; here the spread term
		// adds.
		offsetY = 0.5f-(float)(frame*step-0.3f*0.25*spread/2.0);
    	if (model.landscape == 0) {
	    	// At frameRate 25 in portrait it starts at about 0.55 and locks at -0.02 from frame
	    	// 189, after which no roll is applied.
	    	if (offsetY<-0.02) {
	    		offsetY = -0.02f;
	    		tilt = false;
	    	}
    	} else { 
    		
	    	if (offsetY<-0.008) {
	    		offsetY = -0.008f;
	    		tilt = false;
	    	}	    	
    	}
    	Texture aircraft = model.currentAircraft;
    	if (aircraft==null) return;
    	float aspect = (float)aircraft.width/aircraft.height;
    	float x0 = (float)(-0.3f*spread*aspect/2.0);
    	float y0 = offsetY+(float)((1.0f-0.25f)*0.3f*spread);
    	float x1 = (float)(-0.3f*spread*aspect/2.0);
    	float y1 = offsetY-(float)(0.3f*0.25*spread);
    	float x2 = (float)(0.3f*spread*aspect/2.0);
    	float y2 = offsetY-(float)(0.3f*0.25*spread);
    	float x3 = (float)(0.3f*spread*aspect/2.0);
    	float y3 = offsetY+(float)((1.0f-0.25f)*0.3f*spread);
    	if (model.accelerometer && tilt) {
    		 double angle1 = Math.atan((y3-offsetY)/x3);
    		 double angle2 = Math.atan((offsetY-y1)/x3);
    		 double diag1 = Math.sqrt(x3*x3+(y3-offsetY)*(y3-offsetY));
    		 double diag2 = Math.sqrt(x3*x3+(offsetY-y1)*(offsetY-y1));
    		 double rot = -rollAngle*2.0f*Math.PI/360.0f;
    		 x0 = (float)(diag1*Math.cos(Math.PI-angle1+rot));
    		 y0 = offsetY+(float)(diag1*Math.sin(Math.PI-angle1+rot));
    		 x1 = (float)(diag2*Math.cos(Math.PI+angle2+rot));
    		 y1 = offsetY+(float)(diag2*Math.sin(Math.PI+angle2+rot));
    		 x2 = (float)(diag2*Math.cos(-angle2+rot));
    		 y2 = offsetY+(float)(diag2*Math.sin(-angle2+rot));
    		 x3 = (float)(diag1*Math.cos(angle1+rot));
    		 y3 = offsetY+(float)(diag1*Math.sin(angle1+rot));
    	}  	
    	vertexBuffer1.position(0);
	    vertexBuffer1.put(x0);
	    vertexBuffer1.put(y0);
	    vertexBuffer1.put(depth);
	    vertexBuffer1.put(x1);
	    vertexBuffer1.put(y1);
	    vertexBuffer1.put(depth);
	    vertexBuffer1.put(x2);
	    vertexBuffer1.put(y2);
	    vertexBuffer1.put(depth);
    	vertexBuffer1.put(x3);   
        vertexBuffer1.put(y3);
	    vertexBuffer1.put(depth);
    	if (aircraft!=null){
    		vertexBuffer1.position(0);
            aircraft.texCoords.position(0);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer1); 
	            
            gl.glEnable(GL10.GL_TEXTURE_2D);   
            gl.glBindTexture(GL10.GL_TEXTURE_2D, aircraft.textureId);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, aircraft.texCoords);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);     	
    	}
	}


}
