/*
 * One Robolectric test: it launches through Play.launch, waits 2.5 s more, then inspects the
 * engine's child scene, the SDK bar view, the music manager's first audio entity and the
 * Robolectric log. The ad check reads the first entry logged under the tag "Ads".
 */
package com.selvevel.android.turbocricketpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.anddev.andengine.audio.BaseAudioEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.view.View;

/** The game starts from GameActivity and shows the intro with its Play button, title music, hidden SDK bar, ad. */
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
		BaseAudioEntity title = game.getEngine().getMusicManager().getAudioEntities().get(0);
		assertEquals("sfx/title-win.mp3", title.getAssetPath());
		assertTrue(title.isPlaying() && title.isLooping());
		// ShadowLog keeps the messages logged under a tag, so this expects the first "Ads" entry
		// to mention AdView.loadAd.
		assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains("AdView.loadAd"));
	}
}
