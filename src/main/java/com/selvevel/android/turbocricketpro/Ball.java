/*
 * Ball is a sprite that holds a fixed table of seven deliveryObject entries and a state code.
 * Callers pick one delivery at random for each throw, with the choice narrowed by wickets mode,
 * and they set the state directly.
 */
package com.selvevel.android.turbocricketpro;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Ball extends Sprite {
	public static final short STATE_IDLE = 1;
	public static final short STATE_THROW = 2;
	public static final short STATE_HIT = 3;
	public static final short STATE_MISS = 4;
	
    /**
     * This Ball's seven deliveries, filled by the constructor.
     */
    public final ArrayList<deliveryObject> delivery = new ArrayList<deliveryObject>(6);
    
    public short state = STATE_IDLE;
    /**
     * One generator per Ball is created in the constructor and serves every getRandomDelivery
     * call.
     */
    private Random randomGenerator;
    
	public Ball(float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
    	randomGenerator = new Random();
    	
		delivery.add(new deliveryObject(-700, 225)); //short ball
		delivery.add(new deliveryObject(-730, 225)); //full toss.
		delivery.add(new deliveryObject(-740, 205)); //standard
		delivery.add(new deliveryObject(-685, 205)); //standard
		delivery.add(new deliveryObject(-755, 275)); //low ball
		delivery.add(new deliveryObject(-805, 235)); //off-side
		delivery.add(new deliveryObject(-735, 215)); //leg-side
	}
	
	
	/**
	 * Assigns the value as given, with no check against the constants or the previous state.
	 */
	public void setState(short state){
		this.state = state;
	}
	
	public deliveryObject getRandomDelivery(final int wicketsMode) {
		int index;
		
		//One-wicket mode leaves out the last two deliveries
		if (wicketsMode==1) {
			// With seven entries this is nextInt(5), which yields indices 0 to 4. The off-side and
			// leg-side entries at 5 and 6 are then never returned; any other mode uses nextInt(7).
			index = randomGenerator.nextInt(delivery.size()-2);
		} else {
			index = randomGenerator.nextInt(delivery.size());
		}

		return delivery.get(index);
	}

}
