/*
 * Runs one animation tick against the shared GameCanvas fields. Outside play mode it wraps a menu
 * tick counter and moves the menu panels by 16 pixels per tick, in normally or out while a
 * transition is pending, then repaints. In play mode it repaints, or pauses once the canvas is
 * hidden.
 */
package obdarel;

import java.util.TimerTask;

final class GameTimerTask extends TimerTask
{
	GameCanvas canvas;

	GameTimerTask(GameCanvas canvas)
	{
		this.canvas = canvas;
	}

	public final void run()
	{
		if(canvas.screenMode != ww_Main.STATE_PLAY)
		{
			canvas.menuTicks++;
			if(canvas.menuTicks > 40)
				canvas.menuTicks = 0;
			if(canvas.transitionPending != 1)
			{
				if(canvas.slideOffset < canvas.width / 2 - 2)
					canvas.slideOffset += 16;
				if(canvas.slideOffset >= canvas.width / 2 - 2)
				{
					// Clamped to half the width less 2, e.g. 118 on a 240 pixel screen.
					canvas.slideOffset = canvas.width / 2 - 2;
					canvas.slideStart += 16;
				}
				if(canvas.slideStart > canvas.width / 2 - 2)
					canvas.slideStart = canvas.width / 2 - 2;
			} else
			if(canvas.slideOffset < -(canvas.width / 2) + 3)
			{
				// The slide-out has finished, and only screenState STATE_QUIT then switches to
				// play mode.
				if(canvas.screenState == ww_Main.STATE_QUIT)
					canvas.screenMode = ww_Main.STATE_PLAY;
				canvas.transitionPending = 0;
			} else
			{
				canvas.slideOffset -= 16;
				canvas.slideStart -= 16;
			}
			// height - (height - 64) equals 64, so slideActive rises 6 per tick and then snaps to
			// 64.
			if(canvas.screenState == 0 && canvas.transitionPending != 1)
				if(canvas.slideActive < canvas.height - (canvas.height - 64) && canvas.slideActive < canvas.height - 64)
					canvas.slideActive += 6;
				else
					canvas.slideActive = (byte)(canvas.height - (canvas.height - 64));
			if(canvas.slideActive > -40 && canvas.transitionPending == 1)
				canvas.slideActive -= 16;
			canvas.repaint();
		} else
		if(!canvas.isShown())
		{
			canvas.screenMode = ww_Main.STATE_PAUSE;
			canvas.screenState = 1;
		} else
		{
			canvas.repaint();
		}
	}
}
