/*
 * Draws nine textured quads centred on x=0: the blink1 texture, seven blinking lights and the
 * stripes. They fade in one after another and fade out in reverse order. PhaseCycleEffect creates
 * it, calls startFadeIn, later startFadeOut, and removes it in phase 0. fadeState is 0 when idle,
 * 1 while fading in, 2 when fully shown and 3 while fading out. update advances the per-segment
 * alpha under the gameState lock and draw skips hidden segments.
 */
package com.cyterex.aircraft.pro.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.cyterex.aircraft.pro.AircraftContext;
import com.cyterex.aircraft.pro.Sprite;
import com.cyterex.aircraft.pro.Texture;

public class ShadowFadeEffect extends Sprite {
  private BackgroundRenderer gameState;
  /**
   * A value of -1 marks a hidden segment, which draw skips. Fade-in adds fadeStep up to a cap of
   * 255: -1 plus 26 steps of 10 gives 259, clamped to 255.
   */
  private int[] segmentAlpha;
  public int fadeState;
  private long frameCounter;
  public int fadeDuration, fadeStep;
  private FloatBuffer vertexBuffer;
  private float[] segmentWidth, segmentY; 
  Texture[] segmentTextures;

  public ShadowFadeEffect ( AircraftContext context, BackgroundRenderer state ) {
    super( context, 0, 0 );
    this.gameState = state;
    segmentAlpha = new int[9];
    for ( int i=0; i<9; i++ ) {
      segmentAlpha[i] = -1;
    }
    frameCounter = -1;
    fadeState = 0;
    fadeStep = 10;
    // Integer ticks between the starts of successive segments, e.g. 30*200/1000 = 6 at 30 fps.
    // Below 5 fps this is 0 and all segments start together.
    fadeDuration = context.getFrameRate()*200/1000; // 200ms

    // Create a vertex buffer to store vertex data
    ByteBuffer buffer = ByteBuffer.allocateDirect( 4*4*3 );
    buffer.order( ByteOrder.nativeOrder() );
    vertexBuffer = buffer.asFloatBuffer();

    segmentWidth = new float[9];
    segmentY = new float[9];

    segmentTextures = new Texture[9];
    // The array index sets the fade order: index 0 fades in first and index 8 fades out first.
    segmentTextures[0] = this.gameState.blink1;
    segmentTextures[1] = this.gameState.blinkLight1;
    segmentTextures[2] = this.gameState.blinkLight2;
    segmentTextures[3] = this.gameState.blinkLight3;
    segmentTextures[4] = this.gameState.blinkLight4;
    segmentTextures[5] = this.gameState.blinkLight5;
    segmentTextures[6] = this.gameState.blinkLight6;
    segmentTextures[7] = this.gameState.blinkLight7;
    segmentTextures[8] = this.gameState.stripes;
  }

  /**
   * Only the counter is reset, not the alpha values, so a fade-in begins from whatever values are
   * current.
   */
  public void startFadeIn () {
    fadeState = 1; // fade in
    frameCounter = 0;
  }

  public void startFadeOut () {
    fadeState = 3; // fade out
    frameCounter = 0;
  }

  @Override
  public void update ( long frames ) {
    synchronized ( gameState ) {

      // Segment i starts rising once frameCounter exceeds i*fadeDuration. With fadeDuration 6 and
      // fadeStep 10, segment 0 reaches 255 at tick 26. Segment 8 first rises at tick 49 and
      // reaches 255 at tick 74.
      if ( fadeState == 1 ) { // fade in
        frameCounter++;
        if ( frameCounter > 0 ) {
          segmentAlpha[0] += fadeStep;
        }
        if ( frameCounter > fadeDuration ) {
          segmentAlpha[1] += fadeStep;
        }
        if ( frameCounter > fadeDuration*2 ) {
          segmentAlpha[2] += fadeStep;
        }
        if ( frameCounter > fadeDuration*3 ) {
          segmentAlpha[3] += fadeStep;
        }
        if ( frameCounter > fadeDuration*4 ) {
          segmentAlpha[4] += fadeStep;
        }
        if ( frameCounter > fadeDuration*5 ) {
          segmentAlpha[5] += fadeStep;
        }
        if ( frameCounter > fadeDuration*6 ) {
          segmentAlpha[6] += fadeStep;
        }
        if ( frameCounter > fadeDuration*7 ) {
          segmentAlpha[7] += fadeStep;
        }
        if ( frameCounter > fadeDuration*8 ) {
          segmentAlpha[8] += fadeStep;
        }
        for ( int i=0; i<9; i++ ) {
          if ( segmentAlpha[i] > 255 ) {
            segmentAlpha[i] = 255;
          }
        }
        // State 2 is reached only when all nine segments sit at 255. Neither branch runs in state
        // 2, so the values hold until startFadeOut.
        if ( segmentAlpha[0] == 255 && segmentAlpha[1]==255 && 
            segmentAlpha[2]==255 && segmentAlpha[3]==255 && segmentAlpha[4]==255 &&
            segmentAlpha[5]==255 && segmentAlpha[6]==255 && segmentAlpha[7]==255 && 
            segmentAlpha[8]==255 ) {
          fadeState = 2; // fully shown
          frameCounter = -1;
        }
      }
      if ( fadeState == 3 ) { // fade out
        // Mirror of the fade-in with the segment order reversed: segment 8 drops first and segment
        // 0 starts last, after 8*fadeDuration ticks.
        frameCounter++;
        if ( frameCounter > 0 ) {
          segmentAlpha[8] -= fadeStep;
        }
        if ( frameCounter > fadeDuration ) {
          segmentAlpha[7] -= fadeStep;
        }
        if ( frameCounter > fadeDuration*2 ) {
          segmentAlpha[6] -= fadeStep;
        }
        if ( frameCounter > fadeDuration*3 ) {
          segmentAlpha[5] -= fadeStep;
        }
        if ( frameCounter > fadeDuration*4 ) {
          segmentAlpha[4] -= fadeStep;
        }
        if ( frameCounter > fadeDuration*5 ) {
          segmentAlpha[3] -= fadeStep;
        }
        if ( frameCounter > fadeDuration*6 ) {
          segmentAlpha[2] -= fadeStep;
        }
        if ( frameCounter > fadeDuration*7 ) {
          segmentAlpha[1] -= fadeStep;
        }
        if ( frameCounter > fadeDuration*8 ) {
          segmentAlpha[0] -= fadeStep;
        }
        // Any value at or below zero snaps to -1, e.g. 255-260 = -5 becomes -1. This hides the
        // segment in draw and lets the all -1 test below match exactly.
        for ( int i=0; i<9; i++ ) {
          if ( segmentAlpha[i] <= 0 ) {
            segmentAlpha[i] = -1;						
          }
        }
        if ( segmentAlpha[0] == -1 && segmentAlpha[1]==-1 && 
            segmentAlpha[2]==-1 && segmentAlpha[3]==-1 && segmentAlpha[4]==-1 &&
            segmentAlpha[5]==-1 && segmentAlpha[6]==-1 && segmentAlpha[7]==-1 && 
            segmentAlpha[8]==-1 ) {
          // State 0 makes draw return at once, so nothing is shown until a new fade-in.
          fadeState = 0; // deactivate
          frameCounter = -1;
        }
      }

    }
  }

  @Override
  public void draw ( GL10 gl ) {
    // only render within the visible period
    if ( fadeState == 0 ) {
      return;
    }

    // Two fixed layouts chosen by gameState.landscape, in screen-height units.
    if ( gameState.landscape == 0 ) { 
      segmentY[0] = -0.02f;
      segmentY[1] = -0.05f; segmentY[2] = -0.055f; segmentY[3] = -0.064f;
      segmentY[4] = -0.075f; segmentY[5] = -0.085f; segmentY[6] = -0.093f;
      segmentY[7] = -0.1f; segmentY[8] = 0.1f;
      segmentWidth[0] = 0.07f; segmentWidth[1] = 0.03f; segmentWidth[2] = 0.038f;
      segmentWidth[3] =  0.046f; segmentWidth[4] = 0.055f; segmentWidth[5] = 0.068f;
      segmentWidth[6] = 0.078f; segmentWidth[7] = 0.095f; segmentWidth[8] = 0.35f;
    } else {
      segmentY[0] = 0.01f; 
      segmentY[1] = -0.047f; segmentY[2] = -0.056f; segmentY[3] = -0.069f;
      segmentY[4] = -0.083f; segmentY[5] = -0.093f;
      segmentY[6] = -0.106f; segmentY[7] = -0.118f; segmentY[8] = 0.189f;
      segmentWidth[0] = 0.15f; segmentWidth[1] = 0.05f; segmentWidth[2] = 0.062f;
      segmentWidth[3] = 0.073f; segmentWidth[4] = 0.085f; segmentWidth[5] = 0.102f;
      segmentWidth[6] = 0.113f; segmentWidth[7] = 0.127f; segmentWidth[8] = 0.55f;
    }

    // The quad is segmentWidth tall with its top edge at segmentY. Its width is segmentWidth
    // divided by aspectRatio, which keeps the texture's proportions. For a 64x32 texture,
    // aspectRatio is 0.5, so 0.07 gives x from -0.07 to 0.07.
    for ( int i=0; i<9; i++ ) {
      if ( segmentAlpha[i] != -1 ) {
        Texture texture = segmentTextures[i];
        float aspectRatio = (float) texture.height / texture.width;

        // All nine quads share one buffer. Position is reset before writing and again before
        // handing it to GL, because each put moves it forward.
        this.vertexBuffer.position( 0 );
        this.vertexBuffer.put( -segmentWidth[i]/(2*aspectRatio) );
        this.vertexBuffer.put( segmentY[i] );
        this.vertexBuffer.put( depth );
        this.vertexBuffer.put( -segmentWidth[i]/(2*aspectRatio) );
        this.vertexBuffer.put( segmentY[i]-segmentWidth[i] );
        this.vertexBuffer.put( depth );
        this.vertexBuffer.put( segmentWidth[i]/(2*aspectRatio) );
        this.vertexBuffer.put( segmentY[i]-segmentWidth[i] );
        this.vertexBuffer.put( depth );
        this.vertexBuffer.put( segmentWidth[i]/(2*aspectRatio) );
        this.vertexBuffer.put( segmentY[i] );
        this.vertexBuffer.put( depth );
        // re-position the vertexBuffer for reading
        this.vertexBuffer.position( 0 );
        texture.texCoords.position( 0 );
        // Enable the vertex array state
        gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
        gl.glColorMask( true, true, true, true );
        gl.glColor4f( 0, 0, 0, 0.1f );
        // Set the vertexBuffer pointer to the vertex buffer
        gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, this.vertexBuffer );
        // Enable the texture state
        gl.glEnable( GL10.GL_TEXTURE_2D );
        // Bind the texture
        gl.glBindTexture( GL10.GL_TEXTURE_2D, texture.textureId );
        // Enable the texture coordinate array state
        gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
        // Set the texCoords pointer to the texture coordinates buffer
        gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, texture.texCoords );
        // Draw the vertices as triangle fan
        gl.glDrawArrays( GL10.GL_TRIANGLE_FAN, 0, 4 );
      }
    }

  }
}
