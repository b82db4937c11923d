/*
 * Checks the sound resources and how menu moves start them. A menu move replaces the stopped
 * player with a new, started one playing the menu-move sound. It still makes a new player when the
 * field is null. Once sound is off in Settings, the same player stays and does not start.
 */
package obdarel;

import static obdarel.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;

import org.junit.Test;

public class SoundTest
{
	/**
	 * Reads the stream byte by byte to its end.
	 */
	private static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			out.write(b);
		return out.toByteArray();
	}

	@Test
	public void aMenuMoveStartsTheMenuSoundWhileSoundIsOn() throws Exception
	{
		// No @BeforeClass here, so the test starts the phone itself.
		start();
		mainMenu();
		canvas.soundManager.stopSound();
		Player stopped = canvas.soundManager.player;
		choose(Canvas.DOWN);
		assertNotSame(stopped, canvas.soundManager.player);
		assertEquals(Player.STARTED, canvas.soundManager.player.getState());
		// The sound manager's stream must hold exactly the bytes of menumove.mid.
		assertArrayEquals(read(getClass().getResourceAsStream("/sounds/menumove.mid")), read(canvas.soundManager.iStream));

		canvas.soundManager.player = null; // as a failed createPlayer leaves it
		choose(Canvas.UP);
		assertEquals("the next sound makes a new player", Player.STARTED, canvas.soundManager.player.getState());
		choose(Canvas.DOWN);

		// Third item, Settings; the cursor stays on 3, and two UPs reach the sound item.
		choose(Canvas.DOWN);
		choose(Canvas.FIRE);
		choose(Canvas.UP);
		choose(Canvas.UP);
		choose(Canvas.FIRE);
		assertEquals("sound off in Settings", 0, GameCanvas.soundOn);
		stopped = canvas.soundManager.player;
		choose(Canvas.DOWN);
		assertSame("nothing new starts", stopped, canvas.soundManager.player);
		assertNotEquals(Player.STARTED, stopped.getState());
	}

	@Test
	public void eachSoundFileIsAMidiSequence() throws Exception
	{
		String[] names = { "engine_low", "engine_mid", "engine_hi", "engine_highest", "mobile_rally", "crash", "finish", "menumove", "menuselect" };
		for (String name : names)
			assertNotNull(name, MidiSystem.getSequence(getClass().getResource("/sounds/" + name + ".mid")));
	}
}
