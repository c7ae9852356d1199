// Stand-in for the ad SDK that AppuPappuMidlet calls: the ad service is not rebuilt. It shows no
// ad and opens no connection; it only hands on to the game at the start and ends it at the end.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager
{
    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config)
    {
        this.midlet = midlet;
    }

    public void showAtStart()
    {
        ((AppuPappuMidlet) midlet).constructorMainApp();
        ((AppuPappuMidlet) midlet).startMainApp();
    }

    public void showAtEnd()
    {
        midlet.notifyDestroyed();
    }
}
