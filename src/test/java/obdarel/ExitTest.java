/*
 * Exiting from the main menu has to shut everything down: the test starts the timer with a paint
 * and a track with the sound manager, then chooses Exit. It checks that the player is no longer
 * started, the timer field is cleared and MicroEmulator no longer reports this MIDlet as current.
 */
package obdarel;

import static obdarel.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitStopsTheSoundAndTheTimerAndDestroysTheMidlet() throws InterruptedException
	{
		start();
		mainMenu();
		// Clearing the field means the next assertion only passes if this paint starts a timer
		// itself.
		canvas.timer = null;
		paint();
		assertNotNull("a paint starts the timer", canvas.timer);
		canvas.soundManager.playTrack(9);
		assertEquals(Player.STARTED, canvas.soundManager.player.getState());

		assertSame(canvas.midlet, MIDletBridge.getCurrentMIDlet());

		// UP from the first item wraps to the last one, Exit.
		choose(Canvas.UP);
		// A bare press, not choose, so no settling ticks run after the exit.
		press(Canvas.FIRE);
		assertNotEquals("the sound is stopped", Player.STARTED, canvas.soundManager.player.getState());
		assertNull("the timer is stopped", canvas.timer);
		assertNotSame(canvas.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
