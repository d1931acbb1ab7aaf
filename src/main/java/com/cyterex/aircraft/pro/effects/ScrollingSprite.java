/*
 * Moves two copies of the cloud texture left across the scene as one band. update recomputes speed
 * and tile size from the model each call, shifts both x offsets by speed, and wraps a tile that
 * has gone past the left bound so it sits behind the other. draw writes each tile's corners and
 * draws them as two separate triangle fans.
 */
package com.cyterex.aircraft.pro.effects;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.cyterex.aircraft.pro.AircraftContext;
import com.cyterex.aircraft.pro.Sprite;
import com.cyterex.aircraft.pro.Texture;

public class ScrollingSprite extends Sprite {

    private FloatBuffer bufferA;
    private FloatBuffer bufferB;

	private BackgroundRenderer model;
	private float offsetA;
	private float offsetB;
	/**
	 * Overlap given to a wrapped tile with the one it follows.
	 */
	private float gap = 0.2f;
	private float tileHeight = 0.75f;
	private float bottom = -0.05f;
	private float tileWidth = 0.5f;
	private float speed;

	public ScrollingSprite(AircraftContext ctx, BackgroundRenderer model) {
		super(ctx, 0, 0);
		this.model = model;
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(12*4);
        byteBuffer.order(ByteOrder.nativeOrder());
        bufferA = byteBuffer.asFloatBuffer();
        byteBuffer = ByteBuffer.allocateDirect(12*4);
        byteBuffer.order(ByteOrder.nativeOrder());
        bufferB = byteBuffer.asFloatBuffer();
        // Tiles are twice as wide as they are tall.
        tileWidth = tileHeight*2048.0f/1024.0f;
        // Tile A starts centred on x=0 and B right after it: a width of 1.5 gives -0.75 and 0.75.
        offsetA = -tileWidth/2.0f;
        offsetB = offsetA+tileWidth;
        speed = 1.0f*model.cloudSpeed/(10000.0f*ctx.getFrameRate());
        Log.w("RENDERER", "x1 ="+offsetA+" x2="+offsetB); 
	}
	
	public void update(long frames) { 
		float aspect = (float)model.screenWidth/model.screenHeight;
		// Folded to at least 1, so portrait uses height/width.
		if (aspect<1) aspect = 1/aspect;
		// Step per update: cloudSpeed 100 at frameRate 25 gives 0.004, which is cloudSpeed/1000
		// units per second.
		speed = 1.0f*model.cloudSpeed/(1000.0f*context.getFrameRate());			
		if (model.landscape == 0) tileHeight = 0.75f;
		else tileHeight = 1f;
        tileWidth = tileHeight*2048.0f/1024.0f;
		offsetA -= speed;
		offsetB -= speed;
        // A tile wraps once its right edge passes -0.5*aspect and is placed tileWidth-gap after
        // the other: B at -0.5 with width 2 puts A at 1.3. B's check already sees A's new offset.
        if (offsetA<-0.5f*aspect-tileWidth)offsetA = offsetB+tileWidth-gap;
        if (offsetB<-0.5f*aspect-tileWidth)offsetB = offsetA+tileWidth-gap;
	}
	
    public void draw(GL10 gl) { 
    	Texture clouds = model.clouds;
    	bufferA.position(0);
	    // Corners go top-left, bottom-left, bottom-right, top-right, matching Texture.texCoords.
	    bufferA.put(offsetA);
	    bufferA.put(bottom+tileHeight);
	    bufferA.put(depth);
	    bufferA.put(offsetA);
	    bufferA.put(bottom);
	    bufferA.put(depth);
    	bufferA.put(offsetA+tileWidth);   
	    bufferA.put(bottom);
	    bufferA.put(depth);
    	bufferA.put(offsetA+tileWidth);   
	    bufferA.put(bottom+tileHeight);
	    bufferA.put(depth);
	    
    	bufferB.position(0);
	    bufferB.put(offsetB);
	    bufferB.put(bottom+tileHeight);
	    bufferB.put(depth);
	    bufferB.put(offsetB);
	    bufferB.put(bottom);
	    bufferB.put(depth);
    	bufferB.put(offsetB+tileWidth);   
	    bufferB.put(bottom);
	    bufferB.put(depth);
    	bufferB.put(offsetB+tileWidth);   
	    bufferB.put(bottom+tileHeight);
	    bufferB.put(depth);
    	if (clouds!=null){
    		bufferA.position(0);
            clouds.texCoords.position(0);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bufferA); 
	            
            gl.glEnable(GL10.GL_TEXTURE_2D);      
            gl.glBindTexture(GL10.GL_TEXTURE_2D, clouds.textureId);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, clouds.texCoords);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);    
            
    		// Only the vertex pointer differs for the second tile.
    		bufferB.position(0);
            clouds.texCoords.position(0);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bufferB); 
	            
            gl.glEnable(GL10.GL_TEXTURE_2D);      
            gl.glBindTexture(GL10.GL_TEXTURE_2D, clouds.textureId);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, clouds.texCoords);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);    

    	}
    }
}
