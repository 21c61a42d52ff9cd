/*
 * Serves as the application's MIDlet entry point. The first startApp call hands control to a
 * BattleUnit built from this MIDlet with zero arguments, calling its start2 method. Later calls to
 * startApp, and restartGame, go through initDisplay instead. initDisplay publishes the static
 * instance, binds the Display and creates the TitleScreen only while no display is bound yet, so
 * repeated calls create nothing new. exitGame runs destroyApp before notifyDestroyed.
 */
package core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BattleUnit;
import unnamed.TitleScreen;

public class GameMIDlet
extends MIDlet
{
	public static GameMIDlet instance;
	public Display display;
	public static int launchCount = 0;

	// the first start runs the loader, later starts only set up the display
	public void startApp() 
	{
		if (launchCount == 0)
         {
             new BattleUnit(this, 0, 0, 0, 0).start2();
             launchCount++;
         } 
         else initDisplay(); 
	}
	public void pauseApp() { }
	public void destroyApp(boolean unconditional) { } 
	public final void exitGame() 
	{ 
		destroyApp(true);
		notifyDestroyed();
	}
	public void suspendGame() { }
	
	public void initDisplay()
	{
		 if (this.display == null)
       {
           instance = this;
           this.display = Display.getDisplay(this);
           new TitleScreen();
       }
	}
	
	 public void pauseGame()
   {
       suspendGame();
   }
	
	  public void restartGame()
   {
       initDisplay();
   }
}
