/*
 * Tests catching butterflies by type, combos with the extra butterfly and the shield, hazard hits
 * and a butterfly resting on a flower. Each test pauses the loop through Game, then ticks
 * GameWorld by hand, sets its package fields directly, and drops the player onto sprites with
 * Game.touch to check score, bonus, lives and visibility.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class CatchTest
{
    @Test
    public void catchScoresByTypeAndTheButterflyComesBackTypedByThePhase() throws Exception
    {
        // After paused the loop has ended, so every later change comes from this test's own ticks.
        Game game = new Game().paused();
        GameWorld world = game.world;
        Butterfly butterfly = game.butterfly();
        // Ticks run before the pause may already have scored, so the checks compare against these
        // starting values.
        int score = world.score;
        int bonus = world.bonus;
        int catches = world.catchCount;
        // Seconds 8, 15 and 12 bring back types 1, 2 and 3; the level starts with type 0.
        int seconds[] = {1, 8, 15, 12};
        // Expected changes indexed by type: a type 3 catch adds 15 to score and takes 5 from
        // bonus.
        int scores[] = {5, 15, 15, 15};
        int bonuses[] = {0, 0, 5, -5};
        for(int type = 0; type < 4; type++)
        {
            game.alone();
            // One second short, so the next multiple of 20 ticks raises phase to the wanted
            // second; 20 ticks reach one whatever ticks was at the pause.
            world.phase = seconds[type] - 1;
            for(int i = 0; i < 20 && world.phase < seconds[type]; i++)
            {
                game.tick(1);
            }
            // Type 0 is skipped because the butterfly was never caught, only hidden by alone, so
            // nothing brings it back.
            assertTrue("a caught butterfly comes back", type == 0 || butterfly.isVisible() && !butterfly.collected);
            assertEquals(type, butterfly.type);
            // So may one caught before the test began; and no combo runs, as at a level start.
            game.alone();
            butterfly.setVisible(true);
            world.lastVariant = -1;
            game.touch(butterfly);
            assertTrue(butterfly.collected);
            assertEquals(score + scores[type], world.score);
            assertEquals(bonus + bonuses[type], world.bonus);
            // Only a type 2 catch starts the sparkle.
            assertEquals(type == 2, world.sparkle.isVisible());
            game.tick(1);
            assertFalse("a caught butterfly hides", butterfly.isVisible());
            // With the previous tick this makes four nextFrame calls after the catch, which per
            // this assert wrap the sparkle's frame to 0 and hide it.
            game.tick(3);
            assertFalse("the sparkle shows for one round of frames", world.sparkle.isVisible());
        }
        // One catch for each of the four types.
        assertEquals(catches + 4, world.catchCount);
    }

    @Test
    public void comboReleasesAnExtraButterflyWhoseShieldTakesAHazard() throws Exception
    {
        Game game = new Game().paused().alone();
        GameWorld world = game.world;
        // Five butterflies share three variants, so two of them have the same one; one caught
        // while the loop ran before the test leaves four.
        int score = world.score;
        int bonus = world.bonus;
        int lives = world.lives;
        int combos = world.comboTotal;
        world.lastVariant = -1;
        Butterfly first = null;
        Butterfly second = null;
        // Takes the first pair i < j that share a variant and are both uncaught.
        for(int i = 0; second == null; i++)
        {
            for(int j = i + 1; j < 5 && second == null; j++)
            {
                if(world.butterflies[i].variant == world.butterflies[j].variant
                        && !world.butterflies[i].collected && !world.butterflies[j].collected)
                {
                    first = world.butterflies[i];
                    second = world.butterflies[j];
                }
            }
        }
        first.setVisible(true);
        second.setVisible(true);
        // Two catches of the same variant in a row make a combo, which calls onCombo and releases
        // extraButterflies[0].
        game.touch(first);
        game.touch(second);
        assertEquals(combos + 1, world.comboTotal);
        assertEquals(1, world.extraButterflyCount);
        Butterfly extra = world.extraButterflies[0];
        // The extra may already be caught if it appeared inside the player's box during the second
        // touch.
        assertTrue(extra.isVisible() || extra.collected);
        if(!extra.collected)
        {
            game.touch(extra);
        }
        assertEquals(score + 10 + 50, world.score);
        assertEquals("the combo bonus for the second catch and the extra one", bonus + 10, world.bonus);
        // Per these asserts, catching the extra gives a life and calls spawnBonus, which shows the
        // pick-up.
        assertEquals(lives + 1, world.lives);
        assertTrue("the shield pick-up shows", world.bonusSprite.isVisible());
        game.touch(world.bonusSprite);
        assertFalse(world.bonusSprite.isVisible());
        assertTrue(world.shield.isVisible());
        Sprite hazard = world.hazards[0];
        hazard.setVisible(true);
        game.touch(hazard);
        assertEquals("the shield takes the hit", lives + 1, world.lives);
        // 100 ticks outlast what remains of the shield's count after the pick-up and hazard ticks.
        game.tick(100);
        assertFalse("the shield lasts 5 seconds", world.shield.isVisible());
    }

    @Test
    public void hazardCostsALifeAndSendsThePlayerBackToTheStart() throws Exception
    {
        Game game = new Game().paused();
        // A nonzero view checks that losing a life also sends the view back to 0.
        game.world.scrollX = 300;
        game.touch(game.world.hazards[0]);
        assertEquals(2, game.world.lives);
        assertEquals(48, game.world.player.getRefPixelX());
        assertEquals(128, game.world.player.getRefPixelY());
        assertEquals(0, game.world.scrollX);
    }

    @Test
    public void typeOneButterflyRestsOnAFlowerUntilThePlayerGoesAway() throws Exception
    {
        Game game = new Game().paused().alone();
        GameWorld world = game.world;
        Butterfly butterfly = game.butterfly();
        // Second 8 is when catches come back as type 1, as the first test shows.
        world.phase = 8;
        butterfly.assignType(1);
        // Level 1's first flower stands where the butterfly flies, and the others are away.
        world.platforms[1].setVisible(false);
        world.platforms[2].setVisible(false);
        // The tables are static and outlive this Game, so the finally block restores the changed
        // entries for later tests.
        int saved[] = {GameWorld.platformX[0][0], GameWorld.platformY[0][0]};
        int x = butterfly.getX() + 8;
        int y = butterfly.getY() + 8;
        try
        {
            GameWorld.platformX[0][0] = x;
            GameWorld.platformY[0][0] = y;
            world.platforms[0].setPosition(x, y);
            world.player.setRefPixelPosition(x - 40, 135);
            game.tick(5);
            assertEquals("it rests on the flower while the player is near", x, butterfly.getX());
            assertEquals(y, butterfly.getY());
            // Far to the left, so the butterfly leaves the flower.
            world.player.setRefPixelPosition(-128, 135);
            game.tick(2);
            int flownX = butterfly.getX();
            int flownY = butterfly.getY();
            game.tick(2);
            // Two ticks move it 4 right and 4 up, 2 pixels a tick on each axis.
            assertEquals("it flies off up and right, away from the player", flownX + 4, butterfly.getX());
            assertEquals(flownY - 4, butterfly.getY());
        }
        finally
        {
            GameWorld.platformX[0][0] = saved[0];
            GameWorld.platformY[0][0] = saved[1];
        }
    }
}
