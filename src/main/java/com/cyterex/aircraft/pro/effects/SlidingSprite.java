/*
 * Moves one small aircraft texture in a straight line while it grows, and removes itself once it
 * leaves the visible area. Coordinates are in screen-height units, with the horizontal edges at
 * plus and minus 0.5*screenWidth/screenHeight. update moves and scales the sprite under the
 * gameState lock. draw builds a quad with (posX, posY) as its top-left corner.
 */
package com.cyterex.aircraft.pro.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.cyterex.aircraft.pro.AircraftContext;
import com.cyterex.aircraft.pro.Sprite;
import com.cyterex.aircraft.pro.Texture;

public class SlidingSprite extends Sprite {
  private BackgroundRenderer gameState;
  private Texture texture;
  private FloatBuffer vertexBuffer;
  private double posX, posY, baseWidth, scale, scaleIncrement;
  private double velocityX, velocityY;
  private int direction;

  public SlidingSprite ( AircraftContext context, BackgroundRenderer state, 
      float posX, float posY, int dir ) {
    super( context, 0, 0 );    
    this.gameState = state;
    this.direction = dir;

    this.posX = posX;
    this.posY = posY;
    baseWidth = 0.1;
    // Scale starts at 0.4 and reaches 1.0 after 5*frameRate ticks, e.g. 150 at 30 fps, then keeps
    // growing by the same step.
    scaleIncrement = 0.6/(5*context.getFrameRate()); //  scale increment per frame
    scale = 0.4; // initial scale 40%

    // Each direction replaces the start position passed in. Direction 0 starts at the right edge
    // and crosses one full screen width leftward in 5*frameRate ticks, rising 0.05 per frameRate
    // ticks.
    if (direction == 0) {
      texture = this.gameState.smallAircraft1;
      velocityX = -(double) state.screenWidth/(state.screenHeight*5*context.getFrameRate());
      velocityY = 0.5/(10.0*context.getFrameRate()); // +v upwards, -v downwards
      this.posX = 0.5*state.screenWidth/state.screenHeight;
      this.posY = 0.1;
    }
    if ( direction == 1 ) {
      texture = this.gameState.smallAircraft3;
      velocityX = (double) state.screenWidth/(state.screenHeight*5*context.getFrameRate());
      velocityY = -0.25/(8.0*context.getFrameRate()); // +v upwards, -v downwards
      // The sprite starts just left of the left edge: the edge, minus the quad width at scale 0.4,
      // plus 0.01. For a 480x800 screen and a 2:1 texture, this is -0.3-0.08+0.01 = -0.37.
      this.posX = -0.5*state.screenWidth/state.screenHeight - baseWidth*texture.width*scale/texture.height + 0.01;
      this.posY = 0.4;
    }
    if ( direction == 2 ) {
      texture = this.gameState.smallAircraft2;
      velocityX = (double) state.screenWidth/(state.screenHeight*5*context.getFrameRate());
      velocityY = 0.4/(8.0*context.getFrameRate()); // +v upwards, -v downwards
      this.posX = -0.5*state.screenWidth/state.screenHeight - baseWidth*texture.width*scale/texture.height + 0.01;
      this.posY = 0.1;
    }

    ByteBuffer buffer = ByteBuffer.allocateDirect( 4*4*3 ); // 4 corners (vec3 points)
    buffer.order( ByteOrder.nativeOrder() );
    this.vertexBuffer = buffer.asFloatBuffer();
  }

  @Override
  public void update ( long frames ) {
    synchronized ( gameState ) {
      this.posX = this.posX + velocityX;
      this.posY = this.posY + velocityY;

      // The sprite is removed when its right side has passed the left edge, when its left side has
      // passed the right edge, or when its bottom has risen above 0.5. This method scales it once
      // more after removal.
      if ( ( this.posX < -0.5*gameState.screenWidth/gameState.screenHeight - 
          (texture.width*baseWidth*this.scale/texture.height) ) || 
          ( this.posX > gameState.screenWidth*0.5/gameState.screenHeight ) || 
          ( this.posY > baseWidth*this.scale + 0.5 ) ) {
        context.removeSprite( this );
      }

      scale = scale + scaleIncrement;

    }
  }

  @Override
  public void draw ( GL10 gl ) {
    // The corners go top-left, bottom-left, bottom-right, top-right, in the order the triangle fan
    // draws them. The height is baseWidth*scale and the width is that times width/height.
    this.vertexBuffer.position( 0 );
    this.vertexBuffer.put( (float) this.posX );
    this.vertexBuffer.put( (float) this.posY );
    this.vertexBuffer.put( depth );
    this.vertexBuffer.put( (float) this.posX );
    this.vertexBuffer.put( (float) (this.posY - baseWidth*scale) );
    this.vertexBuffer.put( depth );
    this.vertexBuffer.put( (float) ( this.posX + ( baseWidth*scale*(float) texture.width/texture.height) ) );
    this.vertexBuffer.put( (float) (this.posY - baseWidth*scale) );
    this.vertexBuffer.put( depth );
    this.vertexBuffer.put( (float) ( this.posX + ( baseWidth*scale*(float) texture.width/texture.height) ) );
    this.vertexBuffer.put( (float) this.posY );
    this.vertexBuffer.put( depth );
    // Check if there is a texture to render
    if ( texture != null ) {
      // re-position the vertexBuffer for reading
      this.vertexBuffer.position( 0 );
      texture.texCoords.position( 0 );
      // Enable the vertex array state
      gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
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
