package com.cyterex.aircraft.pro.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.cyterex.aircraft.pro.AircraftContext;
import com.cyterex.aircraft.pro.Sprite;
import com.cyterex.aircraft.pro.Texture;

/**
 * Draws cityBackground at a fixed height, shifted sideways by scrollFactor.
 */
public class FixedSpriteRenderer extends Sprite {
  private BackgroundRenderer gameState;
  private FloatBuffer vertexBuffer;
  private float left, top, right, bottom, centerX, baseY, yOffset, spriteHeight;
  
  public FixedSpriteRenderer ( AircraftContext context, BackgroundRenderer state ) {
    super( context, 0, 0 );
    this.gameState = state;
    ByteBuffer buffer = ByteBuffer.allocateDirect( 4*4*3 ); // 4 corners (vec3 points)
    buffer.order( ByteOrder.nativeOrder() );
    vertexBuffer = buffer.asFloatBuffer();
  }

  @Override
  public void draw ( GL10 gl ) {
    Texture texture = gameState.cityBackground;
    if ( texture == null ) {
      return;
    }
    
    if ( gameState.landscape == 0 ) { 
      spriteHeight = 0.33f;
      baseY = 0.2f;
      yOffset = 0.085f;
    } else {
      spriteHeight = 0.45f;
      baseY = 0.2f;
      yOffset = 0.0278f;
    }
    
    // Width keeps the texture's proportions in screen-height units, e.g. 1024x256 at height 0.33
    // gives 1.32.
    float aspectRatio = (float) texture.width/texture.height;
    float width  = spriteHeight * aspectRatio;  
    float aspect = (float) gameState.screenWidth/gameState.screenHeight;
    // Gap between image width and screen width, kept positive; it limits how far the image moves.
    // E.g. |1.32 - 1.778| = 0.458.
    float widthGap = width - aspect;
    if ( widthGap < 0 ) {
      widthGap = -widthGap;
    }
    if ( gameState.landscape == 0 ) {
      // scrollFactor 0.5 centres the image; with the numbers above, scrollFactor 1 gives
      // 0.458*0.5*1.1 ≈ 0.252.
      centerX = widthGap*(gameState.scrollFactor - 0.5f)*1.1f;
    } else {
      centerX = widthGap*(gameState.scrollFactor - 0.5f)*aspect;
    }
    left = centerX - width/2;
    // Centred on baseY then lowered by yOffset: y runs from 0.28 to -0.05 in the first layout.
    top = baseY + spriteHeight/2;
    right = centerX + width/2;
    bottom = baseY - spriteHeight/2;

    // Writing starts at position 0 only because the previous draw reset it below; a fresh buffer
    // also starts at 0.
    vertexBuffer.put( left  );
    vertexBuffer.put( top - yOffset );
    vertexBuffer.put( depth );
    
    vertexBuffer.put( left );
    vertexBuffer.put( bottom - yOffset );
    vertexBuffer.put( depth );
    
    vertexBuffer.put( right );
    vertexBuffer.put( bottom - yOffset );
    vertexBuffer.put( depth );
    
    vertexBuffer.put( right );
    vertexBuffer.put( top - yOffset );
    vertexBuffer.put( depth );
    
    // Check if there is a texture to render
    if ( texture != null ) {
      // re-position the vertexBuffer for reading
      vertexBuffer.position( 0 );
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
