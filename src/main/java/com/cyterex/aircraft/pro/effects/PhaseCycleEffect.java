package com.cyterex.aircraft.pro.effects;

import com.cyterex.aircraft.pro.AircraftContext;
import com.cyterex.aircraft.pro.Sprite;

/**
 * Drives a repeating cycle of phases 0, 1, 2 and 3, and adds or removes the runway lights and the
 * aircraft sprite when the phase changes.
 */
public class PhaseCycleEffect extends Sprite {
  private BackgroundRenderer gameState;
  private ShadowFadeEffect fadeEffect;
  private ShadowSprite aircraftSprite;
  private long stepCounter;
  public int phase;
  private int previousPhase;

  public PhaseCycleEffect ( AircraftContext context, BackgroundRenderer state ) {
    super( context, 0, 0 );
    this.gameState = state;
    previousPhase = 0;
    phase = 0;
  }

  @Override
  public void update ( long frames ) {
    synchronized( gameState ) {
      // Keep last update's phase so each transition check below fires only once per change.
      previousPhase = phase;

      // Restarts the cycle whenever frames is a multiple of landingInterval*frameRate, e.g.
      // every 300 ticks for 10 and 30, once the previous cycle has ended.
      if ( phase == 0 && frames % ( gameState.landingInterval*context.getFrameRate() ) == 0 ) {
        stepCounter = 1;
        phase = 1;
      }

      // In phase 0 stepCounter stays put until the next restart above.
      if ( phase == 0 ) {
        return;
      }

      stepCounter++;
      // These checks run in rising order so the last true one wins; at 30 fps phase 2 starts at
      // step 151, phase 3 at 451 and phase 0 at 601.
      if ( stepCounter <= context.getFrameRate()*5 ) {
        phase = 1;
      }
      if ( stepCounter > context.getFrameRate()*5 ) {
        phase = 2;
      }
      if ( stepCounter > context.getFrameRate()*15 ) {
        phase = 3;
      }
      if ( stepCounter > context.getFrameRate()*20 ) {
        phase = 0;
      }

      // take action on phase transitions
      if ( previousPhase == 0 && phase == 1 ) {
        fadeEffect = new ShadowFadeEffect( context, gameState );
        fadeEffect.setVisible( true );
        fadeEffect.setDepth( 0.03f );
        fadeEffect.startFadeIn();
        context.addSprite( fadeEffect );
      }
      if ( previousPhase == 1 && phase == 2 ) {
        aircraftSprite = new ShadowSprite( context, gameState );
        aircraftSprite.setVisible( true );
        aircraftSprite.setDepth( 0.04f );
        context.addSprite( aircraftSprite );
      }
      // The aircraft goes at once, but the fade effect stays until phase 0 so it can finish fading
      // out.
      if ( previousPhase == 2 && phase == 3 ) {
        if ( aircraftSprite != null ) {
          context.removeSprite( aircraftSprite );
        }
        if ( fadeEffect != null ) {
          fadeEffect.startFadeOut();
        }
      }
      if ( previousPhase == 3 && phase == 0 ) {
        if ( fadeEffect != null ) {
          context.removeSprite( fadeEffect );
        }
      }

    }
  }

}
