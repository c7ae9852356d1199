/*
 * Runs the MIDlet lifecycle for the game. The first startApp call sets a static flag, fills a
 * configuration table and passes it with this MIDlet to a VservManager through showAtStart. Later
 * startApp calls only put the game screen back on the display. constructorMainApp builds and
 * initializes the GameWorld, and startMainApp shows whatever that field holds, so the screen
 * should exist before startMainApp runs. destroyApp drops the screen, rebuilds the same
 * three-entry table and calls showAtEnd.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AppuPappuMidlet extends MIDlet {
    private GameWorld appuPappuMainScreen;
    static Hashtable configHashTable; //Configuration Hash Table
    /**
     * Static, so it keeps its value across repeated startApp calls, such as a resume after
     * pauseApp. Nothing in this class resets it to false.
     */
    static boolean isStartInstanceRunning = false;    
   
    public void startMainApp()
    {
    Display.getDisplay(this).setCurrent(appuPappuMainScreen);
    }

    public void pauseApp() 
    {
        
    }

    public void destroyApp(boolean unconditional) 
    {
        appuPappuMainScreen = null;
        // A fresh table is built here rather than reusing the static one, with the same three
        // entries that startApp puts in.
        configHashTable = new Hashtable();
        configHashTable.put("showAt", "both");
        configHashTable.put("appId", "YOUR_APP_ID");
        configHashTable.put("viewMandatory", "true");
        new VservManager(this, configHashTable).showAtEnd();
    }

    public void constructorMainApp()
    {
        appuPappuMainScreen=new GameWorld(this);
        //Let's call the methods of the main game screen.
        appuPappuMainScreen.initialize();
    }

    //This is automatically called when the application starts by typing from the mobile.
    protected void startApp() {
        // After the first start, the configuration and VservManager step is skipped and the
        // existing screen is shown again.
        if(isStartInstanceRunning){
           startMainApp();
            return;
        }
        isStartInstanceRunning = true;
        configHashTable = new Hashtable();
        configHashTable.put("showAt", "both");
        configHashTable.put("appId", "YOUR_APP_ID");
        configHashTable.put("viewMandatory", "true");
        new VservManager(this, configHashTable).showAtStart();
        
    }
}
