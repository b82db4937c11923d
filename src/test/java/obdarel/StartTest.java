/*
 * Follows the start-up screens in order: legal (13), credits (12), the sliding title (0), then
 * loading into the main menu (4). A single key press moves on from each one. It also checks that
 * loadLines skips empty lines.
 */
package obdarel;

import static obdarel.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest
{
	@BeforeClass
	public static void startPhone() throws InterruptedException
	{
		start();
	}

	@Test
	public void aKeyOnEachScreenLeadsFromTheLegalScreenToTheMainMenu()
	{
		settle();
		assertEquals(13, canvas.screenState);
		paint();
		assertEquals("legal.png", 0x808080, pixel(canvas.width / 2, canvas.height / 2));

		press(Canvas.FIRE);
		assertEquals(12, canvas.screenState);
		paint();
		assertEquals("the credits' last line", "Press any key", canvas.currentText);

		press(Canvas.FIRE);
		assertEquals(0, canvas.screenState);
		settle();
		paint();
		// The title picture is checked 10 pixels above slideOffset, which is only reached after
		// settling.
		assertEquals("titleheading.png, slid in", 0xC03020, pixel(canvas.width / 2, canvas.slideOffset - 10));

		press(Canvas.FIRE);
		paint();
		assertEquals("Loading...", canvas.currentText);
		// The sprite pack is not read yet while "Loading..." shows; it is loaded by the ticks that
		// settle into the menu.
		assertNull(canvas.game.titleImage);
		settle();
		assertEquals(4, canvas.screenState);
		assertNotNull("the sprite pack is read", canvas.game.titleImage);
		paint();
		assertEquals("Exit", canvas.currentText);
	}

	@Test
	public void loadLinesSkipsEmptyLinesWithoutCountingThem()
	{
		// The file's empty lines are skipped and not counted toward the 3 asked for. The returned
		// array has room past them, and that slot is left null.
		String[] lines = canvas.loadLines("/lines.txt", 3);
		assertEquals("first", lines[0]);
		assertEquals("second", lines[1]);
		assertEquals("third", lines[2]);
		assertNull("stops at the most asked for", lines[3]);
	}
}
