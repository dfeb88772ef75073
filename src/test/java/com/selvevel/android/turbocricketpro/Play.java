package com.selvevel.android.turbocricketpro;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.BelnelorBackend;

/**
 * The start example: under Robolectric (the host) it starts the backend stand-in, launches GameActivity,
 * ticks the engine and prints what the game shows. Run it with
 * mvn -q test -Dtest=Play -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	/** Launches the game and ticks it until the intro scene is up. */
	public static GameActivity launch() {
		BelnelorBackend.start();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		for (int i = 0; i < 100 && !(game.getEngine().getScene().getChildScene() != null
				&& game.getEngine().getScene().getChildScene().isVisible()); i++) {
			tick(game, 0.1f);
		}
		return game;
	}

	/** Advances the engine by seconds in steps of 0.05 s, running the main looper between steps. */
	public static void tick(GameActivity game, float seconds) {
		for (float t = 0; t < seconds - 1e-4f; t += 0.05f) {
			game.getEngine().onUpdate(0.05f);
			ShadowLooper.idleMainLooper();
		}
	}

	/** One line per visible entity of the running scene and its child scenes. */
	public static String describe(GameActivity game) {
		StringBuilder out = new StringBuilder();
		Scene scene = game.getEngine().getScene();
		for (int depth = 0; scene != null; scene = scene.getChildScene(), depth++) {
			out.append(depth == 0 ? "scene" : "child scene").append(' ').append(name(scene)).append('\n');
			describe(scene, "  ", out);
		}
		return out.toString();
	}

	private static void describe(IEntity entity, String indent, StringBuilder out) {
		for (int i = 0; i < entity.getChildCount(); i++) {
			IEntity child = entity.getChild(i);
			if (!child.isVisible()) continue;
			out.append(indent).append(name(child)).append(" at ").append((int) child.getX()).append(',')
					.append((int) child.getY());
			if (child instanceof Text) out.append(" \"").append(((Text) child).getText()).append('"');
			out.append('\n');
			describe(child, indent + "  ", out);
		}
	}

	private static String name(Object o) {
		Class<?> c = o.getClass();
		while (c.isAnonymousClass()) c = c.getSuperclass();
		return c.getSimpleName();
	}

	@Test
	public void play() {
		GameActivity game = launch();
		tick(game, 2f);
		System.out.println(describe(game));
	}
}
