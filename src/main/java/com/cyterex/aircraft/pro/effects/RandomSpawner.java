/*
 * Now and then launches a SlidingSprite while the shared PhaseCycleEffect is in phase 0 and
 * showOtherCrafts is set. After each launch it waits out a cooldown before it may try again.
 */
package com.cyterex.aircraft.pro.effects;

import com.cyterex.aircraft.pro.AircraftContext;
import com.cyterex.aircraft.pro.Sprite;

public class RandomSpawner extends Sprite {
  private BackgroundRenderer gameState;
  private PhaseCycleEffect cycle;
  private long cooldownTicks;
  private boolean ready;

  public RandomSpawner ( AircraftContext context, BackgroundRenderer state, PhaseCycleEffect cycle ) {
    super( context, 0, 0 );
    this.gameState = state;
    this.cycle = cycle;
    ready = true;
    cooldownTicks = 0;
  }

  @Override
  public void update ( long frames ) {
    // While not ready, it only counts ticks; after frameRate*5+1 ticks it becomes ready again,
    // e.g. 151 ticks at 30 fps.
    if ( !ready ) {
      cooldownTicks++;
      if ( cooldownTicks > context.getFrameRate()*5 ) { // 5000 ms
        cooldownTicks = 0;
        ready = true;
      }
      return;
    }

    synchronized( gameState ) { // works only when phase=0
      // gen a random number in the range 0-2
      if ( this.cycle.phase == 0 ) {
        // The chance per tick is 1/(10*frameRate), e.g. 1/300 at 30 fps, so launches come about
        // once per ten seconds of ready, idle time.
        if ( gameState.showOtherCrafts && 
            ( Math.random() < ( 1/(double)(10*context.getFrameRate()) )) ) {
          // Math.random()*3 truncated gives 0, 1 or 2 with equal odds.
          int direction = (int) (Math.random()*3.0d);
          float x=-(float) gameState.screenWidth/(gameState.screenHeight*2f);
          if ( direction == 0 ) {
            x = gameState.screenWidth/(gameState.screenHeight*2f);
          }

          SlidingSprite aircraft = new SlidingSprite( context, this.gameState, x, 0.15f, direction );
          aircraft.setVisible( true );
          aircraft.setDepth( 0.05f );
          context.addSprite( aircraft );
          cooldownTicks = 0;
          ready = false;
        }
      }

    }
  }
}
