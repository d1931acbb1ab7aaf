/*
 * Creates a GL texture from a drawable resource: the constructor makes a texture name, sets mipmap
 * generation and linear minification, decodes and uploads the bitmap, and fills four texture
 * coordinates. load returns the Texture only when decoding produced a bitmap; otherwise it deletes
 * the name and returns null.
 */
package com.cyterex.aircraft.pro;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Texture {
	public int width;
	public int height;
	private int[] handles;
	public int textureId;
	public FloatBuffer texCoords;
	public boolean loaded = false;
	
	private Texture(Resources res, GL10 gl, int resource, boolean noScaling) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Without scaling the bitmap keeps the file's pixel size; inScaled lets BitmapFactory
        // scale it for screen density.
        if (noScaling) {
            opt.inScaled = false;
            opt.inSampleSize = 1;
        }
        else opt.inScaled = true;
        
        loaded = false;
        height = 1;
        width = 1;

        handles = new int[1];
        gl.glGenTextures(1, handles, 0);
        textureId = handles[0];
            
        gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, handles[0]);
        // Set before the upload so texImage2D also builds the mipmap levels.
        gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
        		GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        
        Bitmap bitmap = null;
        int failCount = 0;
        // Up to 20 attempts on OutOfMemoryError; after that, or when decoding returns null, bitmap
        // stays null and loaded stays false.
        while (failCount < 20) {
        	try {
        		bitmap = BitmapFactory.decodeResource(res, resource,opt);
        	} catch (OutOfMemoryError e) {
        		failCount++;
    			continue;
        	}
        	break;
        }
        
        if (bitmap != null) {
	        width = bitmap.getWidth();
	        height = bitmap.getHeight();
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	        bitmap.recycle();
	
	        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
	                GL10.GL_REPLACE);
	
	        // Eight floats, four (s,t) pairs, for corners in the order the sprites use: top-left,
	        // bottom-left, bottom-right, top-right; t grows downward from the bitmap's first row.
	        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8 * 4);
	        byteBuffer.order(ByteOrder.nativeOrder());
	        texCoords = byteBuffer.asFloatBuffer();
	        texCoords.position(0);
	        texCoords.put(0.0f);
	        texCoords.put(0.002f);
	        texCoords.put(0.0f);
	        texCoords.put(1.0f);
	        texCoords.put(1.0f);
	        texCoords.put(1.0f);
	        texCoords.put(1.0f);
	        texCoords.put(0.002f);
	        loaded = true;
        }
    }
	
	static public Texture load(Resources res, GL10 gl, int resource, boolean noScaling) {
		
		Texture t = new Texture(res, gl, resource, noScaling);
		if (!t.loaded) {
			// The texture name made for it is given back.
			gl.glDeleteTextures(1, t.handles, 0);
			return null;
		}
		return t;
	}
}
