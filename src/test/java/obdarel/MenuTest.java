/*
 * Walks the main menu and its sub-screens by key presses on a settled screen, checking the state
 * fields and the pixels or text the last paint left. Before each test the menu is reset to its
 * first item. The settings test also builds a fresh GameCanvas to read the saved settings back,
 * then restores the static defaults that the other tests rely on.
 */
package obdarel;

import static obdarel.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest
{
	/**
	 * Colour of the menu cursor, and of an active arrow on the car select screen.
	 */
	static final int CURSOR = 0xFFCC00;

	@BeforeClass
	public static void startPhone() throws InterruptedException
	{
		start();
	}

	@Before
	public void toMainMenu()
	{
		mainMenu();
	}

	/**
	 * The cursor's pixel beside the given item. Items are one lineHeight apart and item 2 sits at
	 * height / 2 - 5, so item 5 is three lineHeights below that.
	 */
	private static int cursorAt(int item)
	{
		return pixel(canvas.width / 2 - 33, canvas.height / 2 - 5 + item * canvas.lineHeight - canvas.lineHeight * 2);
	}

	@Test
	public void upAndDownMoveTheCursorAndWrapAround()
	{
		choose(Canvas.UP);
		assertEquals(5, canvas.selectedItem);
		paint();
		assertEquals(CURSOR, cursorAt(5));
		assertNotEquals(CURSOR, cursorAt(1));
		choose(Canvas.DOWN);
		choose(Canvas.DOWN);
		assertEquals(2, canvas.selectedItem);
		paint();
		assertEquals(CURSOR, cursorAt(2));
	}

	@Test
	public void helpShowsTheKeysAndAnyKeyGoesBack()
	{
		choose(Canvas.DOWN);
		choose(Canvas.FIRE);
		assertEquals(8, canvas.screenState);
		paint();
		assertEquals("the help footer", "Press any key", canvas.currentText);
		choose(Canvas.LEFT);
		assertEquals(4, canvas.screenState);
	}

	@Test
	public void settingsToggleAndBackSavesThemForTheNextStart()
	{
		choose(Canvas.DOWN);
		choose(Canvas.DOWN);
		choose(Canvas.FIRE);
		assertEquals(15, canvas.screenState);
		assertEquals("the cursor stays on the third item", 3, canvas.selectedItem);
		choose(Canvas.FIRE);
		assertEquals("tyre marks off", 0, GameCanvas.tyreMarksOn);
		choose(Canvas.UP);
		// Difficulty cycles 1, 2, 3 and back to 1, so the extra FIRE leaves it at 2.
		choose(Canvas.FIRE);
		assertEquals(2, GameCanvas.difficulty);
		choose(Canvas.FIRE);
		assertEquals(3, GameCanvas.difficulty);
		choose(Canvas.FIRE);
		assertEquals("Hard wraps to Easy", 1, GameCanvas.difficulty);
		choose(Canvas.FIRE);
		choose(Canvas.UP);
		choose(Canvas.FIRE);
		assertEquals("sound off", 0, GameCanvas.soundOn);
		paint();
		assertEquals("Back", canvas.currentText);
		choose(Canvas.UP);
		choose(Canvas.FIRE);
		assertEquals(4, canvas.screenState);

		GameCanvas.soundOn = 1;
		GameCanvas.difficulty = 1;
		GameCanvas.tyreMarksOn = 1;
		new GameCanvas(canvas.midlet);
		assertEquals(0, GameCanvas.soundOn);
		assertEquals(2, GameCanvas.difficulty);
		assertEquals(0, GameCanvas.tyreMarksOn);
		GameCanvas.soundOn = 1;
		GameCanvas.difficulty = 1;
		GameCanvas.tyreMarksOn = 1;
	}

	@Test
	public void bestTimesShowTheStoredTimeAndZeroWithoutOne()
	{
		for (int i = 0; i < 3; i++)
			choose(Canvas.DOWN);
		choose(Canvas.FIRE);
		assertEquals(9, canvas.screenState);
		paint();
		assertEquals("Hard 0:00", canvas.currentText);

		// The time is saved under Hard only while difficulty is 3. 754 is shown as 1:15: 754 / 10
		// = 75 seconds, which is 1 minute 15.
		GameCanvas.difficulty = 3;
		canvas.elapsedTime = 754;
		canvas.saveBestScore();
		GameCanvas.difficulty = 1;
		paint();
		assertEquals("Hard 1:15", canvas.currentText);
		choose(Canvas.FIRE);
		assertEquals(4, canvas.screenState);
	}

	@Test
	public void carSelectShowsEachCarWithItsStats()
	{
		choose(Canvas.FIRE);
		assertEquals(6, canvas.screenState);
		int y = canvas.height / 2 - canvas.lineHeight - 5;
		int topSpeedBar = canvas.height / 2 + canvas.lineHeight + canvas.lineHeight / 2 - 1;
		paint();
		assertEquals("16V 130HP", canvas.game.carModelName(canvas.selectedItem));
		// On the first car the left arrow is drawn orange and the right arrow in the cursor
		// colour.
		assertEquals("left arrow", 0xFF8800, pixel(canvas.width / 2 - 40, y));
		assertEquals("right arrow", CURSOR, pixel(canvas.width / 2 + 40, y));
		assertEquals("the first car", 0xD02020, pixel(canvas.width / 2, y));
		// The first car's bar is long enough to reach 45 pixels right of centre. The second car's
		// yellow bar reaches 30 but not 45.
		assertEquals("a long green bar", 0x00FF00, pixel(canvas.width / 2 + 20 + 25, topSpeedBar));

		choose(Canvas.RIGHT);
		assertEquals(2, canvas.selectedItem);
		paint();
		assertEquals("the second car", 0x2040D0, pixel(canvas.width / 2, y));
		assertEquals("a short yellow bar", 0xFFFF00, pixel(canvas.width / 2 + 20 + 10, topSpeedBar));
		assertNotEquals(0xFFFF00, pixel(canvas.width / 2 + 20 + 25, topSpeedBar));
		// There are two cars: RIGHT from the second wraps to the first, and LEFT from the first
		// wraps back.
		choose(Canvas.RIGHT);
		assertEquals("wraps to the first car", 1, canvas.selectedItem);
		choose(Canvas.LEFT);
		assertEquals(2, canvas.selectedItem);
	}
}
