package com.cyterex.aircraft.pro.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.cyterex.aircraft.pro.AircraftContext;
import com.cyterex.aircraft.pro.Sprite;
import com.cyterex.aircraft.pro.Texture;

/**
 * Background quad that uses the portrait or landscape image according to model.landscape.
 */
public class BackdropSprite extends Sprite {

	private BackgroundRenderer model;
    private FloatBuffer vertexBuffer;

	public BackdropSprite(AircraftContext ctx, BackgroundRenderer model) {
		super(ctx, 0, 0);
		this.model = model;
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(12*4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
	}

	
    public void draw(GL10 gl) { 
    	Texture backdrop = null;
    	float aspect = (float)model.screenWidth/model.screenHeight;
    	float scale = 1.0f;
    	// In portrait, aspect is at least 0.625, wider screens raise the height by aspect/0.625 so
    	// the quad keeps a 0.625 ratio, and the quad is shrunk to 90%. In landscape, aspect is at
    	// least 1.6, and wider screens raise the height by aspect/1.6 so the quad keeps a 1.6
    	// ratio: 1.78 gives height 1.11.
    	if (model.landscape == 0) {
    		if (aspect<0.625f) aspect = 0.625f;
    		if (aspect>0.625f) {
    			scale = aspect/0.625f;
    		}
    		aspect *= 0.9f;
    		scale *= 0.9f;
    		backdrop = model.portBackground;
    	} else {
    		if (aspect<1.6f) aspect = 1.6f;
    		if (aspect>1.6f) {
    			scale = aspect/1.6f;
    		}
    		backdrop = model.landBackground;
    	}    	
    	// Corners go top-left, bottom-left, bottom-right, top-right to match Texture.texCoords.
    	vertexBuffer.position(0);
	    vertexBuffer.put(-0.5f*aspect);
	    vertexBuffer.put(0.5f*scale);
	    vertexBuffer.put(depth);
	    vertexBuffer.put(-0.5f*aspect);
	    vertexBuffer.put(-0.5f*scale);
	    vertexBuffer.put(depth);
	    vertexBuffer.put(0.5f*aspect);
	    vertexBuffer.put(-0.5f*scale);
	    vertexBuffer.put(depth);
    	vertexBuffer.put(0.5f*aspect);   
        vertexBuffer.put(0.5f*scale);
	    vertexBuffer.put(depth);
    	if (backdrop!=null){
    		vertexBuffer.position(0);
            backdrop.texCoords.position(0);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); 
	            
            gl.glEnable(GL10.GL_TEXTURE_2D);      
            gl.glBindTexture(GL10.GL_TEXTURE_2D, backdrop.textureId);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, backdrop.texCoords);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);     	
    	} 
    }
}
