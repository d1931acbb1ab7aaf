package com.cyterex.aircraft.pro.effects;

import com.cyterex.aircraft.pro.AircraftContext;

/**
 * Builds the background scene and adds its sprites to the host.
 */
public class EffectFactory {
  private AircraftContext host;

  public EffectFactory ( AircraftContext context ) {
    host = context;
  }

  public void spawnEffects ( BackgroundRenderer renderer ) {
    
    // Sprites that only override update are added invisible at depth 0.
    ThemeDecorUpdater up1 = new ThemeDecorUpdater( host, renderer );
    up1.setVisible( false );
    up1.setDepth( 0.0f );
    host.addSprite( up1 );
    
    // Drawn layers get rising depths 0.00, 0.01, 0.02; effects created later use 0.03 to 0.05.
    BackdropSprite bk = new BackdropSprite( host, renderer );
    bk.setVisible( true );
    bk.setDepth( 0.00f );
    host.addSprite( bk );
    
    ScrollingSprite sv = new ScrollingSprite( host, renderer );
    sv.setVisible( true );
    sv.setDepth( 0.01f );
    host.addSprite( sv );
    
    FixedSpriteRenderer fixrender = new FixedSpriteRenderer( host, renderer );
    fixrender.setVisible( true );
    fixrender.setDepth( 0.02f );
    host.addSprite( fixrender );

    // Created before the spawner, which reads its phase to decide when to spawn.
    PhaseCycleEffect fadean = new PhaseCycleEffect( host, renderer );
    fadean.setVisible( false );
    fadean.setDepth( 0.0f );
    host.addSprite( fadean );

    RandomSpawner rdn = new RandomSpawner( host, renderer, fadean );
    rdn.setVisible( false );
    rdn.setDepth( 0.0f );
    host.addSprite( rdn );
    
  }

}
