package com.selvevel.android.turbocricketpro;

import static org.robolectric.Shadows.shadowOf;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import backend.BelnelorBackend;

/**
 * Starts the app: under Robolectric (the host) it starts the backend stand-in, launches GameActivity,
 * ticks the engine and prints what the game shows. Run it with
 * mvn -q test -Dtest=Play -Dsurefire.failIfNoSpecifiedTests=false [-Dtaps=...]
 * <p>
 * taps: comma-separated steps, each NAME or NAME@T (T = seconds since the intro came up; without @ a step
 * comes 1 s after the one before). NAME is a tap on: play, wickets1, wickets3, wickets5, swing (the tap
 * button), pause, volume, review, again, leaderboard, or X:Y (scene coordinates); hit = wait for the next ball
 * to reach x 400 and swing then; wait = only tick; back = the back key; yes / no = the quit dialog's buttons.
 * Every change of runs, wickets and best is printed as it happens, and after each step new toasts, dialogs
 * and started activities; at the end the scene.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	/** Launches the game and ticks it until the intro scene is up. */
	public static GameActivity launch() {
		return start().get();
	}

	private static final java.util.List<Runnable> DONE = new java.util.ArrayList<Runnable>();

	/**
	 * android-async-http 1.4.4 reaches a response handler only through a weak reference once the request has run
	 * (its issue #453), so a collected handler drops the answer; the host keeps the finished requests reachable.
	 */
	static void keepHandlers(com.loopj.android.http.AsyncHttpClient client) {
		client.setThreadPool(new java.util.concurrent.ThreadPoolExecutor(0, 8, 60, java.util.concurrent.TimeUnit.SECONDS,
				new java.util.concurrent.SynchronousQueue<Runnable>()) {
			@Override
			protected <T> java.util.concurrent.RunnableFuture<T> newTaskFor(Runnable request, T value) {
				synchronized (DONE) {
					DONE.add(request);
				}
				return super.newTaskFor(request, value);
			}
		});
	}

	/** As launch, giving the activity's controller (for pause and resume). */
	public static ActivityController<GameActivity> start() {
		BelnelorBackend.start();
		keepHandlers(org.robolectric.util.ReflectionHelpers.getStaticField(com.belnelor.Belnelor.class, "httpClient"));
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		for (int i = 0; i < 100 && !(game.getEngine().getScene().getChildScene() != null
				&& game.getEngine().getScene().getChildScene().isVisible()); i++) {
			tick(game, 0.1f);
		}
		return controller;
	}

	/** From the intro: taps Play, then the menu item for 1, 3 or 5 wickets. */
	public static void startGame(GameActivity game, int wickets) {
		tap(game, find(game, TiledSpriteButton.class));
		tap(game, menuItem(game, wickets == 1 ? 1 : wickets == 3 ? 2 : 3));
	}

	/** Ticks in 0.01 s steps (at most maxSeconds) until the ball is bowled and within x 400; true if so. */
	public static boolean awaitBall(GameActivity game, float maxSeconds) {
		for (float t = 0; t < maxSeconds; t += 0.01f) {
			Ball ball = find(game, Ball.class);
			if (ball != null && ball.state == Ball.STATE_THROW && ball.getX() <= 400) return true;
			tick(game, 0.01f, 0.01f);
		}
		return false;
	}

	/** Swings at the next ball as it reaches x 400, which meets it with the bat; ticks on until it is hit or passes. */
	public static void hit(GameActivity game) {
		awaitBall(game, 10);
		game.getEngine().onTouch(680, 400);
		for (Ball ball = find(game, Ball.class); ball != null && ball.state == Ball.STATE_THROW;) tick(game, 0.01f, 0.01f);
	}

	/** Advances the engine by seconds in steps of 0.05 s, running the main looper between steps. */
	public static void tick(GameActivity game, float seconds) {
		tick(game, seconds, 0.05f);
	}

	/** Advances the engine by seconds in steps of the given size, running the main looper between steps. */
	public static void tick(GameActivity game, float seconds, float step) {
		for (float t = 0; t < seconds - 1e-4f; t += step) {
			game.getEngine().onUpdate(step);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Taps the centre of a shape (or a menu item by its id in the running child scene). */
	public static void tap(GameActivity game, Shape shape) {
		float[] c = shape.convertLocalToSceneCoordinates(shape.getWidth() / 2, shape.getHeight() / 2);
		game.getEngine().onTouch(c[0], c[1]);
	}

	public static MenuButtonItem menuItem(GameActivity game, int id) {
		Scene menu = game.getEngine().getScene().getChildScene();
		for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
			if (menu.getChild(i) instanceof MenuButtonItem && ((MenuButtonItem) menu.getChild(i)).getID() == id)
				return (MenuButtonItem) menu.getChild(i);
		}
		return null;
	}

	/** The first entity of the type in the scene tree (child scenes included), or null. */
	public static <T> T find(GameActivity game, Class<T> type) {
		for (Scene s = game.getEngine().getScene(); s != null; s = s.getChildScene()) {
			T found = find(s, type);
			if (found != null) return found;
		}
		return null;
	}

	public static <T> T find(IEntity entity, Class<T> type) {
		for (int i = 0; i < entity.getChildCount(); i++) {
			IEntity child = entity.getChild(i);
			if (type.isInstance(child)) return type.cast(child);
			T found = find(child, type);
			if (found != null) return found;
		}
		return null;
	}

	/** The bottom strip's runs, wickets and best, e.g. "runs 4 wickets 1 best 12", or "" without a game. */
	public static String status(GameActivity game) {
		TiledSpriteButton tapButton = find(game, TiledSpriteButton.class);
		if (tapButton == null || !(tapButton.getParent() instanceof Shape)) return "";
		IEntity strip = tapButton.getParent();
		StringBuilder out = new StringBuilder();
		String[] names = { "runs ", " wickets ", " best " };
		for (int i = 0, n = 0; i < strip.getChildCount() && n < 3; i++) {
			if (strip.getChild(i) instanceof ChangeableText)
				out.append(names[n++]).append(((Text) strip.getChild(i)).getText());
		}
		return out.toString();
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
			if (child instanceof MenuButtonItem) out.append(" id ").append(((MenuButtonItem) child).getID());
			if (child instanceof Text) out.append(" \"").append(((Text) child).getText().replace("\n", "\\n")).append('"');
			out.append('\n');
			describe(child, indent + "  ", out);
		}
	}

	private static String name(Object o) {
		Class<?> c = o.getClass();
		while (c.isAnonymousClass()) c = c.getSuperclass();
		return c.getSimpleName();
	}

	private GameActivity game;
	private float clock;
	private String lastStatus = "", lastToast;
	private AlertDialog lastDialog;

	/** Ticks in 0.01 s steps up to the given clock time, printing each change of the strip's figures. */
	private void runTo(float time) {
		while (clock < time - 1e-4f) {
			tick(game, 0.01f, 0.01f);
			clock += 0.01f;
			String now = status(game);
			if (!now.equals(lastStatus)) System.out.printf("%6.2f  %s%n", clock, lastStatus = now);
		}
	}

	private void step(String name) {
		String[] xy = name.split(":");
		if (name.equals("hit")) {
			Ball ball = find(game, Ball.class);
			for (float end = clock + 10; clock < end && !(ball != null && ball.state == Ball.STATE_THROW
					&& ball.getX() <= 400); ball = find(game, Ball.class))
				runTo(clock + 0.01f);
			step("swing");
		} else if (name.equals("play")) {
			tap(game, find(game, TiledSpriteButton.class));
		} else if (name.startsWith("wickets")) {
			int wickets = Integer.parseInt(name.substring(7));
			tap(game, menuItem(game, wickets == 1 ? 1 : wickets == 3 ? 2 : 3));
		} else if (name.equals("review") || name.equals("again") || name.equals("leaderboard")) {
			tap(game, menuItem(game, name.equals("review") ? 4 : name.equals("again") ? 5 : 6));
		} else if (name.equals("swing")) {
			game.getEngine().onTouch(680, 400);
		} else if (name.equals("pause") || name.equals("volume")) {
			game.getEngine().onTouch(28, name.equals("pause") ? 81 : 29);
		} else if (name.equals("back")) {
			game.onBackPressed();
		} else if (name.equals("yes") || name.equals("no")) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(name.equals("yes") ? DialogInterface.BUTTON_POSITIVE
					: DialogInterface.BUTTON_NEGATIVE).performClick();
		} else if (xy.length == 2) {
			game.getEngine().onTouch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		} else if (!name.equals("wait")) {
			throw new IllegalArgumentException("unknown step " + name);
		}
		ShadowLooper.idleMainLooper();
	}

	private void report() {
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) System.out.println("        toast: " + (lastToast = toast));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing())
			System.out.println("        dialog: " + shadowOf(lastDialog = dialog).getMessage());
		for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null;)
			System.out.println("        started: " + i + " " + (i.getExtras() == null ? "" : i.getExtras()));
		if (game.isFinishing()) System.out.println("        activity finishing");
	}

	@Test
	public void play() {
		game = launch();
		String taps = System.getProperty("taps", "");
		for (String spec : taps.isEmpty() ? new String[0] : taps.split(",")) {
			String[] parts = spec.trim().split("@");
			runTo(parts.length > 1 ? Float.parseFloat(parts[1]) : clock + 1);
			step(parts[0]);
			System.out.printf("%6.2f %s%n", clock, parts[0]);
			report();
		}
		runTo(clock + 2);
		report();
		System.out.println(describe(game));
	}
}
