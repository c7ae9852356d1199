import javax.microedition.media.Manager;

public final class Effects
{

    public final void playSound(int id)
    {
        try
        {
            // Each id plays its own short tone: 1 (a catch) note 72, 2 (a jump) note 84.
            Manager.playTone(60 + id * 12, 100, 80);
        }
        catch(Exception e)
        {
            // A phone without audio only loses the sound.
            System.out.println("caught in playSound " + e);
        }
    }
}
