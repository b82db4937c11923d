/*
 * MIDlet that owns the GameCanvas and shows it, starting in pause mode with screenState 13. The
 * STATE_ constants are shared with the timer task. Pausing means screenMode STATE_PAUSE with
 * screenState 1, set either here by the Pause command or by the timer when the canvas is hidden.
 */
package obdarel;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class ww_Main extends MIDlet
	implements CommandListener {

    Display display;
	public static GameCanvas gameCanvas;
	public static int STATE_PLAY = 0;
	public static int STATE_PAUSE = 1;
	public static int STATE_QUIT = 99;
	public Command pauseCommand= new Command("Pause", Command.BACK, 2);

	public ww_Main()
	{
		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas(this);
		gameCanvas.screenState = 13;
		gameCanvas.screenMode = STATE_PAUSE;
	}

	public final void startApp()
	{
		gameCanvas.setCommandListener(this);
		display.setCurrent(gameCanvas);
	}

	public final void pauseApp() { }

    public final void destroyApp(boolean unconditional) {
	display.setCurrent(null);
	gameCanvas.stopTimer();
	notifyDestroyed();
    }

	public final void commandAction(Command command, Displayable
	displayable)
	{
		// Removing the command once paused keeps it from firing again; other commands are ignored.
		if(command == pauseCommand && gameCanvas.screenMode != STATE_PAUSE)
		{
			gameCanvas.screenMode = STATE_PAUSE;
			gameCanvas.removeCommand(pauseCommand);
			gameCanvas.screenState = 1;
		}
	}
}
