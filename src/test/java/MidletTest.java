/*
 * Tests the MIDlet's lifecycle in MicroEmulator: starting shows level 1 on a 240 by 320 screen
 * with the loop running, pausing and resuming keep the same GameWorld and a live loop, and
 * destroying ends the loop and returns to the launcher.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MidletTest
{
    @Test
    public void startShowsLevelOneThroughTheStartStandIn() throws Exception
    {
        Game game = new Game();
        assertNotNull("constructorMainApp and startMainApp ran", game.world);
        assertEquals(240, game.world.getWidth());
        assertEquals(320, game.world.getHeight());
        assertEquals(1, game.world.level);
        assertEquals(3, game.world.lives);
        assertTrue("the loop runs while the screen shows", game.world.loop.isAlive());
        game.paused().land();
        assertEquals("on ground at the start point", 48, game.world.player.getRefPixelX());
        assertEquals(128 + 7, game.world.player.getRefPixelY());
        game.midlet.destroyApp(true);
    }

    @Test
    public void resumeShowsTheSameGameAndKeepsItRunning() throws Exception
    {
        Game game = new Game();
        game.midlet.pauseApp();
        // Showing the same screen again keeps the showing count above zero, so the loop survives.
        game.midlet.startApp();
        game.settle();
        assertSame(game.world, Display.getDisplay(game.midlet).getCurrent());
        // Waits 300 ms at most; a loop still alive afterwards has not ended.
        game.world.loop.join(300);
        assertTrue(game.world.loop.isAlive());
        game.midlet.destroyApp(true);
    }

    @Test
    public void exitEndsTheMidletAndItsLoop() throws Exception
    {
        Game game = new Game();
        game.midlet.destroyApp(true);
        // Up to 2 seconds for the loop to see the screen hidden and stop.
        game.world.loop.join(2000);
        assertFalse(game.world.loop.isAlive());
        assertNotSame("notifyDestroyed went back to the launcher", game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
