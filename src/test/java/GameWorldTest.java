/*
 * Tests walking, turning, scrolling, jumping and double jumping, level changes and falls into
 * gaps, pressing keys through Game.hold and ticking the paused GameWorld by hand.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameWorldTest
{
    @Test
    public void walkTurnsStopsAtTilesAndScrollsWithinTheMap() throws Exception
    {
        Game game = new Game().paused();
        GameWorld world = game.world;
        Player player = world.player;
        // The player starts 7 pixels above the ground, so it must land before walking.
        game.land();
        game.hold(Canvas.RIGHT, 1);
        assertTrue(player.getRefPixelX() > 48);
        // Thirty ticks reach level 1's wall, the box at columns 17..18, which starts at world x
        // 144.
        game.hold(Canvas.RIGHT, 30);
        int x = player.getRefPixelX();
        game.hold(Canvas.RIGHT, 5);
        assertEquals("the wall on level 1 stops the player", x, player.getRefPixelX());
        game.hold(Canvas.LEFT, 1);
        assertEquals("the first press the other way only turns", x, player.getRefPixelX());
        game.hold(Canvas.LEFT, 60);
        // Walking left ends the view at the map's left end, -128, with the player's reference
        // pixel on that edge.
        assertEquals("the view stops at the left end of the map", -128, world.scrollX);
        assertEquals(-128, player.getRefPixelX());
        game.hold(Canvas.RIGHT, 40);
        assertTrue("past the middle the view scrolls", world.scrollX > -128);
        assertTrue(player.getX() >= world.scrollX && player.getX() + player.getWidth() <= world.scrollX + 240);
        player.setRefPixelPosition(900, 135);
        // Starting near the right end, 30 ticks are enough to reach the limit.
        world.scrollX = 704;
        game.hold(Canvas.RIGHT, 30);
        assertEquals("the view stops at the right end of the map", 1024 - 240, world.scrollX);
        // The reference pixel stops 22 pixels short of the map's right end at 1024.
        assertEquals(1024 - 22, player.getRefPixelX());
    }

    @Test
    public void jumpFallsBackToGroundAndDoubleJumpsOnce() throws Exception
    {
        Game game = new Game().paused();
        Player player = game.world.player;
        game.land();
        int ground = player.getRefPixelY();
        game.hold(Canvas.UP, 1);
        // The first tick of a jump lifts the player 30 pixels.
        assertEquals(ground - 30, player.getRefPixelY());
        // Waits until the player leaves state 2, the state a jump starts in, so it is falling.
        while(player.state == 2)
        {
            game.tick(1);
        }
        game.hold(Canvas.UP, 1);
        assertEquals("up while falling from a jump double-jumps", 4, player.state);
        while(player.state == 4)
        {
            game.tick(1);
        }
        game.hold(Canvas.UP, 1);
        // A third press while falling leaves the player in state 3: one double jump per jump.
        assertEquals("once", 3, player.state);
        game.land();
        assertEquals(ground, player.getRefPixelY());
    }

    @Test
    public void eachLevelStartsOnGroundAfterSixtySecondsUntilLevel18() throws Exception
    {
        Game game = new Game().paused();
        GameWorld world = game.world;
        for(int level = 2; level <= 18; level++)
        {
            // Second 59, so the next multiple of 20 ticks ends the level.
            world.phase = 59;
            while(world.level < level)
            {
                game.tick(1);
            }
            assertEquals(0, world.phase);
            int x = world.player.getRefPixelX();
            int y = world.player.getRefPixelY();
            game.land();
            assertEquals("level " + level + " starts on ground", x, world.player.getRefPixelX());
            // Each level places the player 7 pixels above its ground.
            assertEquals(y + 7, world.player.getRefPixelY());
        }
        // After level 18, second 60 ends the game instead of starting a level.
        world.phase = 59;
        game.tick(20);
        assertTrue(world.gameOver);
        assertEquals(18, world.level);
    }

    @Test
    public void fallingIntoAGapCostsALifeUntilTheGameIsOver() throws Exception
    {
        Game game = new Game().paused();
        GameWorld world = game.world;
        for(int lives = 2; lives >= 0; lives--)
        {
            // Level 1's first gap spans x 272..335.
            world.player.setRefPixelPosition(304, 135);
            world.scrollX = 200;
            // At most 50 ticks to fall through the gap and lose a life.
            for(int i = 0; i < 50 && world.lives > lives; i++)
            {
                game.tick(1);
            }
            assertEquals(lives, world.lives);
            assertEquals(lives == 0, world.gameOver);
            // With no lives left resetPlayer sets gameOver and leaves the player where it fell.
            assertEquals("back at the start while lives are left", lives > 0, world.player.getRefPixelX() == 48);
        }
        int y = world.player.getRefPixelY();
        game.tick(5);
        assertEquals("nothing moves after game over", y, world.player.getRefPixelY());
    }
}
