/*
 * Batsman is an animated sprite whose state picks which frame range plays. STATE_BAT starts a
 * single swing, and when that swing ends the listener moves the state on to STATE_HITBALL;
 * STATE_IDLE plays a looping range. The bat list holds one batObject for each of frames 0 to 6 for
 * callers to read.
 */
package com.selvevel.android.turbocricketpro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class Batsman extends AnimatedSprite {
	public static final short STATE_IDLE = 1;
	public static final short STATE_BAT = 2;
	public static final short STATE_HITBALL = 3;
	
	/**
	 * Starts at -1, which matches no constant, so the first setState call with any constant gets
	 * past the early return.
	 */
	public short state = -1;
	public short battingFrame = -1;
	
	private long[] frameDurations;
	public List<batObject> bat = new ArrayList<batObject>();
	
	private IAnimationListener animationListener;
	
	public Batsman(float pX, float pY, TiledTextureRegion pTextureRegion) {
		super (pX, pY, pTextureRegion);
		
		//Initialize the bat rectangle co-ordinates.
		
		bat.add(new batObject(189.3f, 357.9f, 112.17f));  		//Frame 0
        bat.add(new batObject(201.8f, 344.5f, 90f));	 			//Frame 1
        bat.add(new batObject(214.3f, 336.35f, 65.06f));		//Frame 2
        bat.add(new batObject(223.85f, 321.05f, 50.37f));	 	//Frame 3
        bat.add(new batObject(223.35f, 304.6f, 38.67f));	 	//Frame 4
        bat.add(new batObject(207.85f, 281.75f, 5.38f)); 		//Frame 5
        bat.add(new batObject(207.85f, 281.75f, 5.38f)); 		//Frame 6
        
        animationListener = new IAnimationListener() {
			@Override
			public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
				Batsman batsman = (Batsman) pAnimatedSprite;
				// Only a swing still in STATE_BAT when it finishes advances to STATE_HITBALL. If
				// the state changed while it played, the end is ignored.
				if (batsman.state == STATE_BAT)
					batsman.setState(STATE_HITBALL); 
			}
		};
	}
	
	public void setState(short state){
		// Setting the current state again returns here, so a running idle loop or swing is not
		// restarted.
		if (this.state == state) return;

		this.state = state;

		switch(state) {
			
			case STATE_BAT:
				// Plays frames 50 to 62 once and reports its end to animationListener.
				updateAnimation(50, 13, false);
				break;
				
			case STATE_IDLE:
				// Loops frames 0 to 46.
				updateAnimation(0, 47, true);
				break;
				
			// Changes no animation, so the last swing frame stays shown.
			case STATE_HITBALL:
				break;
				
			default: break;
		}
		
	}
	
	
    public void updateAnimation(final int startIndex, final int count, final boolean loop) {
    	stopAnimation();
    			
    	// Each frame gets 30 ms, so the 13-frame swing lasts 390 ms. The last frame index is
    	// startIndex+count-1.
    	frameDurations = new long[count];
    	Arrays.fill(frameDurations, 30);
    	// Only the non-looping call passes the listener, so only a swing can trigger the
    	// STATE_HITBALL change.
    	if (loop) animate(frameDurations, startIndex, startIndex+count-1, loop);
    	else animate(frameDurations, startIndex, startIndex+count-1, 0, animationListener);
    	 
    }
}
