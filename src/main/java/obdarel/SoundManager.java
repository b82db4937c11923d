/*
 * Plays MIDI resources through a single Player, chosen by index into a table where only slots 0 to
 * 3 and 6 to 10 hold a file. Each accepted playTrack closes the previous Player before creating
 * and starting the next. It does nothing while sound is off or a track is still playing.
 */
package obdarel;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class SoundManager
{
	private GameCanvas canvas;
	private String trackFiles[];
	InputStream iStream;
	Player player;

	public SoundManager(GameCanvas canvas1)
	{
		trackFiles = null;
		trackFiles = new String[20];
		canvas = canvas1;
		trackFiles[0] = "/sounds/engine_low.mid";
		trackFiles[1] = "/sounds/engine_mid.mid";
		trackFiles[2] = "/sounds/engine_hi.mid";
		trackFiles[3] = "/sounds/engine_highest.mid";
		trackFiles[6] = "/sounds/mobile_rally.mid";
		trackFiles[7] = "/sounds/crash.mid";
		trackFiles[8] = "/sounds/finish.mid";
		trackFiles[9] = "/sounds/menumove.mid";
		trackFiles[10] = "/sounds/menuselect.mid";
		try
		{
			// Prepares a player for track 0 without starting it; a failure here is only printed
			// and leaves player null.
			iStream = getClass().getResourceAsStream(trackFiles[0]);
			player = Manager.createPlayer(iStream, "audio/midi");
		}
		catch(MediaException _ex)
		{
			System.out.println("trying to play "+ _ex);
		}
		catch(IOException _ex)
		{
			System.out.println("trying to play "+ _ex);
		}
	}

	public final void playTrack(int i)
	{
		try
		{
			// do not interrupt a sound that is still playing
			// player is null when the last createPlayer failed; a new one is then made
			if(canvas.soundOn == 1 && (player == null || player.getState() != Player.STARTED))
			{
				iStream = null;
				// The finished player is closed before it is replaced, which releases its
				// resources.
				if(player != null)
					player.close();
				player = null;
				iStream = getClass().getResourceAsStream(trackFiles[i]);
				player = Manager.createPlayer(iStream, "audio/midi");
				player.start();
			}
		}
		catch(MediaException mediaexception) { System.out.println("trying to play "+mediaexception); }
		catch(IOException ioexception) { System.out.println("trying to play "+ioexception); }
	}

	public final void stopSound()
	{
		try
		{
			if(player != null)
				player.stop();
		}
		catch(MediaException _ex) { }
	}

	public final void playSound(int i)
	{
		playTrack(i);
	}
}
