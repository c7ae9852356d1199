import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator as a phone does, and plays it tick by tick. */
class Game
{
    AppuPappuMidlet midlet;
    GameWorld world;

    Game() throws Exception
    {
        AppuPappuMidlet.isStartInstanceRunning = false;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "AppuPappuMidlet"});
        midlet = (AppuPappuMidlet) MIDletBridge.getCurrentMIDlet();
        settle();
        world = (GameWorld) Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the host has handled the screen changes asked for so far. */
    void settle() throws InterruptedException
    {
        for(int round = 0; round < 2; round++)
        {
            final CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run()
                {
                    done.countDown();
                }
            });
            done.await();
        }
    }

    /** Stops the loop as the host does when the screen hides, so that the test ticks it. */
    Game paused() throws InterruptedException
    {
        world.hideNotify();
        world.loop.join();
        return this;
    }

    void tick(int count)
    {
        for(int i = 0; i < count; i++)
        {
            world.tick();
        }
    }

    /** Holds a game key (Canvas.LEFT, RIGHT, UP) through the host's key path for some ticks. */
    void hold(int gameAction, int ticks)
    {
        DisplayAccess keys = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        keys.keyPressed(world.getKeyCode(gameAction));
        tick(ticks - 1);
        keys.keyReleased(world.getKeyCode(gameAction));
        tick(1);
    }

    /** Ticks until the player stands on ground. */
    void land()
    {
        int i = 0;
        do
        {
            world.tick();
        }
        while(world.player.state != 1 && ++i < 100);
    }

    /** Lets the player fall onto the top of a sprite, its feet centred over it, for one tick. */
    void touch(Sprite sprite)
    {
        world.player.setPosition(sprite.getX() + sprite.getWidth() / 2 - 35, sprite.getY() - 82);
        world.tick();
    }

    /**
     * Hides the butterflies and hazards, so that none crosses the player by chance, clears the map
     * but for a floor on the bottom row, so that no tile stops the player short of what it touches,
     * and stands the player on that floor at the left end, away from the butterflies. A test shows
     * the butterflies and hazards it uses.
     */
    Game alone()
    {
        for(int i = 0; i < world.butterflies.length; i++)
        {
            world.butterflies[i].setVisible(false);
        }
        for(int i = 0; i < world.hazards.length; i++)
        {
            world.hazards[i].setVisible(false);
        }
        world.tileMap.fillCells(0, 0, 72, 19, 0);
        world.tileMap.fillCells(0, 19, 72, 1, 1);
        world.player.setRefPixelPosition(-128, 320 - 16 + 1 - 42);
        return this;
    }

    /** Shows a butterfly that the player did not catch while the loop ran before the test. */
    Butterfly butterfly()
    {
        int i = 0;
        while(world.butterflies[i].collected)
        {
            i++;
        }
        world.butterflies[i].setVisible(true);
        return world.butterflies[i];
    }
}
