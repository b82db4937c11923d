package obdarel;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet as the phone does, in MicroEmulator without a window, and drives it frame by
 * frame: the game's own timer is stopped, and the test runs each of its ticks.
 */
final class Phone
{
	static GameCanvas canvas;
	static GameTimerTask timerTask;
	static Image screen;
	static Graphics graphics;

	static GameCanvas start() throws InterruptedException
	{
		// --rms memory keeps record stores in memory rather than in files.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "obdarel.ww_Main" });
		canvas = ww_Main.gameCanvas;
		// the phone's first paint starts the timer; from then on only the test ticks
		for (int i = 0; canvas.timer == null && i < 1000; i++)
			Thread.sleep(10);
		canvas.timer.cancel();
		// This runs the paint already queued before the test takes over.
		canvas.serviceRepaints();
		// tick() runs this task on the same canvas in place of the cancelled timer.
		timerTask = new GameTimerTask(canvas);
		// An off-screen image of the canvas's size, so pixel() can read back what paint() drew.
		screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		graphics = screen.getGraphics();
		return canvas;
	}

	/** One tick of the game's timer, and the frame it asks the phone to paint. */
	static void tick()
	{
		timerTask.run();
		canvas.serviceRepaints();
	}

	/** Ticks until the screen has slid in and takes keys. */
	static void settle()
	{
		// A screen has settled when no transition or message is pending and the slide rests at
		// half the width less 2. After 100 ticks the loop returns even if the screen never
		// settles.
		for (int i = 0; i < 100 && !(canvas.transitionPending == 0 && canvas.messageTimer == 0 && canvas.slideOffset == canvas.width / 2 - 2); i++)
			tick();
	}

	static void press(int gameAction)
	{
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	static void release(int gameAction)
	{
		canvas.keyReleased(canvas.getKeyCode(gameAction));
	}

	/** Presses a key on a screen that has settled, then lets the next screen settle. */
	static void choose(int gameAction)
	{
		settle();
		press(gameAction);
		settle();
	}

	static void paint()
	{
		canvas.paint(graphics);
	}

	/** The colour that the last paint left at x, y. */
	static int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha byte is dropped so colours compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	/** The main menu with its first item chosen: walked to from the start, or returned to. */
	static void mainMenu()
	{
		// A null title image means the sprite pack is not read yet, so the legal, credits and
		// title screens are walked first.
		if (canvas.game.titleImage == null)
		{
			choose(Canvas.FIRE);
			choose(Canvas.FIRE);
			choose(Canvas.FIRE);
		}
		// Setting the fields skips the menu's own way in, and settle() then slides it in.
		canvas.screenMode = ww_Main.STATE_PAUSE;
		canvas.screenState = 4;
		canvas.selectedItem = 1;
		settle();
	}

	/** New game with the given car, up to the end of the intro text, when the car takes the keys. */
	static void race(int car)
	{
		mainMenu();
		choose(Canvas.FIRE);
		if (car == 2)
			choose(Canvas.RIGHT);
		press(Canvas.FIRE);
		for (int i = 0; i < 100 && canvas.screenMode != ww_Main.STATE_PLAY; i++)
			tick();
		// In play, paints rather than ticks advance the game, so paints run the intro until
		// playing turns 1.
		for (int i = 0; i < 100 && canvas.playing == 0; i++)
			paint();
	}

	static CarState player()
	{
		return canvas.game.cars[TrackWorld.playerIndex];
	}

	/** How many pieces of debris (effect type 3) are flying. */
	static int debris()
	{
		int pieces = 0;
		for (int i = 0; i < TrackWorld.maxEffects; i++)
			if (canvas.game.effects[i].life > 0 && canvas.game.effects[i].spriteType == 3)
				pieces++;
		return pieces;
	}

	static byte tile(int col, int row) throws ReflectiveOperationException
	{
		// tiles is private to TrackWorld and is indexed column first.
		Field tiles = TrackWorld.class.getDeclaredField("tiles");
		tiles.setAccessible(true);
		return ((byte[][])tiles.get(canvas.game))[col][row];
	}

	/** Puts the player's car on the stage's finish line and paints the frame that drives it there. */
	static void finishStage() throws ReflectiveOperationException
	{
		for (int col = 0; col < TrackWorld.mapCols; col++)
			for (int row = 0; row < TrackWorld.mapRows; row++)
				if (tile(col, row) == TrackWorld.wallTile)
				{
					player().x = col * TrackWorld.tileSize;
					player().y = row * TrackWorld.tileSize + 2;
					// With both speeds zeroed, the paint finds the car still on the finish.
					player().weight = 0;
					player().order = 0;
					paint();
					return;
				}
	}
}
