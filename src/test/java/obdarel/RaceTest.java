/*
 * Drives whole races through the game's own frames. race() reaches the point where the car takes
 * keys, and paint() runs one game frame. The tests check driving and collisions, the stage
 * results, a failed stage, the five-stage rally with its saved best time, pausing and hiding the
 * canvas. Tiles are 16 pixels, and unit / turn gives the heading: 0 up, 2 right, 4 down. weight is
 * the rightward speed and order the downward speed.
 */
package obdarel;

import static obdarel.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class RaceTest
{
	@BeforeClass
	public static void startPhone() throws InterruptedException
	{
		start();
	}

	@Test
	public void fireOnCarSelectStartsStageOneOnTheStartTileFacingRight()
	{
		mainMenu();
		choose(Canvas.FIRE);
		// A bare press, so the level is already placed before any tick runs.
		press(Canvas.FIRE);
		assertEquals(24, TrackWorld.mapRows);
		assertEquals("the start tile of level1.MAP", 3 * 16, player().x);
		assertEquals(11 * 16, player().y);
		assertEquals("facing right", 2, player().unit / player().turn);
		assertEquals("the first car", 0, player().spriteType);
		for (int i = 0; i < 100 && canvas.screenMode != ww_Main.STATE_PLAY; i++)
			tick();
		assertEquals(ww_Main.STATE_PLAY, canvas.screenMode);
		paint();
		assertEquals("the intro text", "Ready... Go!", canvas.currentText);
		// Each paint advances the intro text by a frame until playing becomes 1.
		for (int i = 0; i < 100 && canvas.playing == 0; i++)
			paint();
		assertEquals(1, canvas.playing);
	}

	@Test
	public void theCarAcceleratesAlongItsHeadingTurnsAndIsStoppedByAnObstacle()
	{
		race(2);
		int x = player().x;
		press(Canvas.UP);
		for (int i = 0; i < 8; i++)
			paint();
		assertTrue("moves right", player().x > x + 40);
		// The second car tops out at 10. On some frames friction has just taken a step off,
		// leaving 9.
		assertTrue("at the second car's top speed, less a step of friction", player().weight == 10 || player().weight == 9);
		assertEquals(0, player().order);
		release(Canvas.UP);

		// Holding RIGHT for four frames turns the car from right to down.
		press(Canvas.RIGHT);
		for (int i = 0; i < 4; i++)
			paint();
		release(Canvas.RIGHT);
		assertEquals("facing down", 4, player().unit / player().turn);
		press(Canvas.UP);
		int y = player().y;
		for (int i = 0; i < 10; i++)
			paint();
		assertTrue(player().y > y);
		// The car moves down but stops short of row 13, with no speed left, and the hit throws
		// debris.
		assertTrue("the wall below the road stops the car", player().y < 13 * 16);
		assertEquals(0, player().order);
		assertTrue("the hit throws debris", debris() > 0);
		release(Canvas.UP);
	}

	@Test
	public void aStageFinishedInTimeShowsTheResultsAndAKeyLoadsTheNextStage() throws ReflectiveOperationException
	{
		race(1);
		finishStage();
		// A finished stage pauses on results, state 5, and levelIndex has already moved to stage
		// two.
		assertEquals("stage results", 5, canvas.screenState);
		assertEquals(1, TrackWorld.levelIndex);
		assertEquals(ww_Main.STATE_PAUSE, canvas.screenMode);
		// The table has ten rows of id and time, sorted by time ascending; the player is the row
		// with id 99.
		boolean player = false;
		for (int i = 0; i < 10; i++)
		{
			player |= canvas.rankings[i][0] == 99;
			if (i < 9)
				assertTrue("sorted by time", canvas.rankings[i][1] <= canvas.rankings[i + 1][1]);
		}
		assertTrue(player);

		choose(Canvas.FIRE);
		// FIRE on the results loads stage two, whose map has 40 rows and starts facing down.
		assertEquals("level2.MAP", 40, TrackWorld.mapRows);
		assertEquals("facing down", 4, player().unit / player().turn);
		assertEquals(ww_Main.STATE_PLAY, canvas.screenMode);
	}

	@Test
	public void aStageFinishedTooSlowlyFailsTheRally() throws ReflectiveOperationException
	{
		race(1);
		// 1800 is over the target time, so the stage fails, state 2, and levelIndex stays 0.
		canvas.elapsedTime = 1800;
		finishStage();
		assertEquals("stage failed", 2, canvas.screenState);
		assertEquals(0, TrackWorld.levelIndex);
		choose(Canvas.FIRE);
		assertEquals(4, canvas.screenState);
	}

	@Test
	public void theTargetTimeIsShorterOnAHarderDifficulty()
	{
		race(1);
		canvas.elapsedTime = 1700;
		GameCanvas.difficulty = 3;
		canvas.startRound();
		assertEquals("1700 misses Hard's 1620", 2, canvas.screenState);
		race(1);
		canvas.elapsedTime = 1700;
		GameCanvas.difficulty = 1;
		canvas.startRound();
		assertEquals("1700 beats Easy's 1780", 5, canvas.screenState);
	}

	@Test
	public void finishingStageFiveCompletesTheRallyAndSavesTheBestTime() throws ReflectiveOperationException
	{
		GameCanvas.difficulty = 3;
		race(1);
		// Stages one to four each end on results, and FIRE loads the next one.
		for (int stage = 1; stage < 5; stage++)
		{
			finishStage();
			assertEquals(5, canvas.screenState);
			choose(Canvas.FIRE);
		}
		assertEquals("level5.MAP", 48, TrackWorld.mapRows);
		canvas.elapsedTime = 1234; // 1242 after the frame onto the finish
		// The frame onto the finish adds 8, giving 1242, which the best times screen shows as 2:04
		// (124 seconds).
		finishStage();
		assertEquals(5, TrackWorld.levelIndex);
		assertEquals("final standings", 5, canvas.screenState);
		choose(Canvas.FIRE);
		// After stage five, FIRE leads from the standings to the end screen, state 2, and its
		// message depends on the difficulty.
		assertEquals("end screen", 2, canvas.screenState);
		paint();
		assertEquals("the message for Hard", "Rally champion!", canvas.currentText);
		choose(Canvas.FIRE);
		assertEquals(4, canvas.screenState);
		for (int i = 0; i < 3; i++)
			choose(Canvas.DOWN);
		choose(Canvas.FIRE);
		paint();
		assertEquals("Hard 2:04", canvas.currentText);
		GameCanvas.difficulty = 1;
	}

	@Test
	public void pauseContinuesTheSameRaceOrQuitsToTheMainMenu()
	{
		race(1);
		press(Canvas.UP);
		paint();
		paint();
		release(Canvas.UP);
		int x = player().x;
		// The pause command stops play and opens the pause menu, state 1; its first item continues
		// the same race.
		canvas.midlet.commandAction(canvas.midlet.pauseCommand, canvas);
		assertEquals(ww_Main.STATE_PAUSE, canvas.screenMode);
		assertEquals("the pause menu", 1, canvas.screenState);
		choose(Canvas.FIRE);
		assertEquals("continues", ww_Main.STATE_PLAY, canvas.screenMode);
		// x was taken after two frames of driving, so it is already past the start column of 3 *
		// 16.
		assertTrue("from where it was", x > 3 * 16 && player().x >= x);
		assertEquals(1, canvas.playing);

		// From the top, the pause menu's items are continue, sound, tyre marks and quit.
		canvas.midlet.commandAction(canvas.midlet.pauseCommand, canvas);
		choose(Canvas.DOWN);
		choose(Canvas.FIRE);
		assertEquals("sound off", 0, GameCanvas.soundOn);
		choose(Canvas.DOWN);
		choose(Canvas.FIRE);
		assertEquals("tyre marks off", 0, GameCanvas.tyreMarksOn);
		choose(Canvas.DOWN);
		choose(Canvas.FIRE);
		assertEquals("quits to the main menu", 4, canvas.screenState);
		assertEquals(ww_Main.STATE_PAUSE, canvas.screenMode);
		GameCanvas.soundOn = 1;
		GameCanvas.tyreMarksOn = 1;
		// A new canvas reloads the settings, showing that the pause menu saved them. The values
		// are then reset.
		new GameCanvas(canvas.midlet);
		assertEquals("saved", 0, GameCanvas.soundOn);
		assertEquals(0, GameCanvas.tyreMarksOn);
		GameCanvas.soundOn = 1;
		GameCanvas.tyreMarksOn = 1;
	}

	@Test
	public void aHiddenCanvasPausesTheRace() throws InterruptedException
	{
		race(1);
		Display display = Display.getDisplay(canvas.midlet);
		display.setCurrent(new Form("call"));
		for (int i = 0; i < 1000 && canvas.isShown(); i++)
			Thread.sleep(5);
		tick();
		assertEquals(ww_Main.STATE_PAUSE, canvas.screenMode);
		assertEquals(1, canvas.screenState);
		display.setCurrent(canvas);
		for (int i = 0; i < 1000 && !canvas.isShown(); i++)
			Thread.sleep(5);
	}
}
