/*
 * Builds the scene's sprites for one BackgroundRenderer and registers each with the host context.
 * Three are visible layers at depths 0.00, 0.01 and 0.02. The other three stay hidden and only
 * override update: the theme updater, the phase cycle and the random spawner.
 */
package com.cyterex.aircraft.pro.effects;

import com.cyterex.aircraft.pro.AircraftContext;

public class EffectFactory {
  private AircraftContext host;

  public EffectFactory ( AircraftContext context ) {
    host = context;
  }

  public void spawnEffects ( BackgroundRenderer renderer ) {
    
    ThemeDecorUpdater decorUpdater = new ThemeDecorUpdater( host, renderer );
    decorUpdater.setVisible( false );
    decorUpdater.setDepth( 0.0f );
    host.addSprite( decorUpdater );
    
    BackdropSprite backdrop = new BackdropSprite( host, renderer );
    backdrop.setVisible( true );
    backdrop.setDepth( 0.00f );
    host.addSprite( backdrop );
    
    ScrollingSprite clouds = new ScrollingSprite( host, renderer );
    clouds.setVisible( true );
    clouds.setDepth( 0.01f );
    host.addSprite( clouds );
    
    FixedSpriteRenderer city = new FixedSpriteRenderer( host, renderer );
    city.setVisible( true );
    city.setDepth( 0.02f );
    host.addSprite( city );

    PhaseCycleEffect cycle = new PhaseCycleEffect( host, renderer );
    cycle.setVisible( false );
    cycle.setDepth( 0.0f );
    host.addSprite( cycle );

    // The spawner gets this same cycle instance and reads its phase, so the cycle has to be built
    // first.
    RandomSpawner spawner = new RandomSpawner( host, renderer, cycle );
    spawner.setVisible( false );
    spawner.setDepth( 0.0f );
    host.addSprite( spawner );
    
  }

}
