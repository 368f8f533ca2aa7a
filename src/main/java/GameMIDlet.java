import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The display is set once in the constructor, so startApp and pauseApp leave the screen untouched
 * when the application resumes.
 */
public class GameMIDlet extends MIDlet {
    
	GameView canvas;
    public GameMIDlet() {
		canvas = new GameView( this );
        Display.getDisplay( this ).setCurrent( canvas );
		
    }
    
    public void startApp() {

	}
    
    public void pauseApp() {
	}
    public final void exitGame( )
	{
		try
		{
			destroyApp(true);notifyDestroyed();
		}
        catch(Exception e) {
            
        }
	}
    
    public void destroyApp(boolean unconditional) {
        // Game state is reset before stopMusic and stopGame run, so both see it as zero.
        canvas.game.state=0;
        
        canvas.stopMusic();
        canvas.stopGame();
		this.notifyDestroyed();
    }
}
