package com.selvevel.android.turbocricketpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.anddev.andengine.entity.scene.Scene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

/** J1: the game starts from GameActivity and shows the intro with its Play button. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void startShowsIntroWithPlayButton() {
		GameActivity game = Play.launch();
		Play.tick(game, 2.5f);
		Scene intro = game.getEngine().getScene().getChildScene();
		assertTrue(intro.isVisible());
		assertEquals(0f, intro.getX(), 0.01f);
		assertTrue(Play.describe(game).contains("TiledSpriteButton at 320,410"));
		assertEquals(View.GONE, game.findViewById(R.id.belnelorBar).getVisibility());
	}
}
