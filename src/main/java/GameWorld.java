/*
 * Runs a side-scrolling platform game on a GameCanvas. initialize loads the images, stacks the
 * layers and calls startLevel, which lays out the current level's tiles, flowers, hazards and
 * butterflies from the static tables. While the screen shows, a thread started by showNotify calls
 * tick every 50 ms: tick feeds key states to Player, moves the butterflies, runs the sparkle,
 * pick-up and shield timers, counts the level's seconds, changes level and draws. Player and
 * Butterfly read and write the shared package fields and call back through scroll, resetPlayer,
 * onCombo and spawnBonus. initialize must run before the screen shows, as tick uses every sprite
 * it builds.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class GameWorld extends GameCanvas implements Runnable
{

    Player player;
    Butterfly butterflies[];
    Butterfly extraButterflies[];
    /**
     * How many of extraButterflies onCombo has released this level, 0 to 3; fly moves only that
     * many, and startLevel resets it to 0.
     */
    int extraButterflyCount;
    Sprite sparkle;
    Sprite bonusSprite;
    Sprite shield;
    Sprite hazards[];
    int hazardCount;
    Sprite platforms[];
    TiledLayer tileMap;
    Effects effects;
    /**
     * Left edge of the view in world pixels, handed to setViewWindow by draw; it starts each level
     * at 0 and moves in steps of 8 between -128 and 784 on a 240-pixel screen.
     */
    int scrollX;
    int level;
    /**
     * Seconds passed in the level, 0 to 59; reaching 60 ends it, and draw shows 60 - phase as time
     * left.
     */
    int phase;
    int lives;
    int score;
    int bonus;
    int catchCount;
    int catchType0Count;
    int catchType1Count;
    int catchType2Count;
    int catchType3Count;
    int comboCount;
    int comboTotal;
    int lastVariant;
    /**
     * Set outside this class when a jump starts; tick clears it on the next update and grants the
     * double jump.
     */
    boolean jumpInProgress;
    boolean doubleJumpAvailable;
    boolean gameOver;
    Thread loop;
    /**
     * Showings counted by showNotify and hideNotify, written on the host's thread and read by the
     * loop thread, hence volatile.
     */
    private volatile int shown;
    /**
     * Ticks since the level began; every 20th advances phase.
     */
    private int ticks;
    /**
     * Ticks left on the shield; the pick-up sets 100, or 5 seconds at 50 ms a tick.
     */
    private int shieldTicks;
    private LayerManager layers;
    private Random random;

    /**
     * Each level's map as boxes of tiles: column, row, width and height, four numbers a box.
     * The first four boxes are the ground, filled to the bottom row with gaps between them, then
     * come a wall on the first ground and a ledge over the second. Hazards and flowers stand on
     * the ground, in world pixels.
     */
    static int levelMap[][] = {
        {0, 11, 25, 9, 30, 11, 7, 9, 42, 12, 5, 8, 52, 11, 20, 9, 17, 8, 2, 3, 31, 6, 4, 1},
        {0, 15, 28, 5, 33, 14, 9, 6, 47, 15, 5, 5, 57, 15, 15, 5, 20, 12, 2, 3, 34, 9, 4, 1},
        {0, 15, 32, 5, 37, 16, 11, 4, 53, 14, 5, 6, 63, 15, 9, 5, 24, 12, 2, 3, 38, 11, 4, 1},
        {0, 15, 32, 5, 37, 15, 7, 5, 49, 15, 5, 5, 59, 15, 13, 5, 24, 12, 2, 3, 38, 10, 4, 1},
        {0, 13, 26, 7, 31, 12, 9, 8, 45, 14, 5, 6, 55, 13, 17, 7, 18, 10, 2, 3, 32, 7, 4, 1},
        {0, 15, 30, 5, 35, 16, 11, 4, 51, 15, 5, 5, 61, 15, 11, 5, 22, 12, 2, 3, 36, 11, 4, 1},
        {0, 15, 33, 5, 38, 15, 7, 5, 50, 14, 5, 6, 60, 15, 12, 5, 25, 12, 2, 3, 39, 10, 4, 1},
        {0, 15, 31, 5, 36, 14, 9, 6, 50, 15, 5, 5, 60, 15, 12, 5, 23, 12, 2, 3, 37, 9, 4, 1},
        {0, 15, 26, 5, 31, 16, 11, 4, 47, 16, 5, 4, 57, 15, 15, 5, 18, 12, 2, 3, 32, 11, 4, 1},
        {0, 15, 27, 5, 32, 15, 7, 5, 44, 15, 5, 5, 54, 15, 18, 5, 19, 12, 2, 3, 33, 10, 4, 1},
        {0, 11, 30, 9, 35, 10, 9, 10, 49, 10, 5, 10, 59, 11, 13, 9, 22, 8, 2, 3, 36, 5, 4, 1},
        {0, 13, 39, 7, 44, 14, 11, 6, 60, 13, 5, 7, 70, 13, 2, 7, 31, 10, 2, 3, 45, 9, 4, 1},
        {0, 15, 27, 5, 32, 15, 7, 5, 44, 16, 5, 4, 54, 15, 18, 5, 19, 12, 2, 3, 33, 10, 4, 1},
        {0, 13, 28, 7, 33, 12, 9, 8, 47, 13, 5, 7, 57, 13, 15, 7, 20, 10, 2, 3, 34, 7, 4, 1},
        {0, 13, 31, 7, 36, 14, 11, 6, 52, 12, 5, 8, 62, 13, 10, 7, 23, 10, 2, 3, 37, 9, 4, 1},
        {0, 15, 37, 5, 42, 15, 7, 5, 54, 15, 5, 5, 64, 15, 8, 5, 29, 12, 2, 3, 43, 10, 4, 1},
        {0, 15, 23, 5, 28, 14, 9, 6, 42, 16, 5, 4, 52, 15, 20, 5, 15, 12, 2, 3, 29, 9, 4, 1},
        {0, 14, 26, 6, 31, 15, 11, 5, 47, 14, 5, 6, 57, 14, 15, 6, 18, 11, 2, 3, 32, 10, 4, 1}
    };
    /**
     * Top-left hazard positions, one row per level (level n uses row n - 1); a row's length, 1 to
     * 3, sets how many hazards show, so it must not exceed the three hazard sprites and must match
     * hazardY's row.
     */
    static int hazardX[][] = {
        {416},
        {496, 656},
        {592, 752, 896},
        {528},
        {464, 624},
        {560, 720, 864},
        {544},
        {544, 704},
        {496, 656, 800},
        {448},
        {528, 688},
        {704, 864, 1008},
        {448},
        {496, 656},
        {576, 736, 880},
        {608},
        {416, 576},
        {496, 656, 800}
    };
    static int hazardY[][] = {
        {160},
        {208, 224},
        {240, 208, 224},
        {224},
        {176, 208},
        {240, 224, 224},
        {224},
        {208, 224},
        {240, 240, 224},
        {224},
        {144, 144},
        {208, 192, 192},
        {224},
        {176, 192},
        {208, 176, 192},
        {224},
        {208, 240},
        {224, 208, 208}
    };
    /**
     * Flower positions in world pixels, one row per level; startLevel reads exactly three per row,
     * one for each flower sprite, paired with platformY.
     */
    static int platformX[][] = {
        {128, 352, 544},
        {144, 400, 624},
        {176, 464, 720},
        {144, 464, 656},
        {144, 368, 592},
        {176, 432, 688},
        {192, 480, 672},
        {128, 448, 672},
        {144, 368, 624},
        {128, 384, 576},
        {144, 432, 656},
        {256, 576, 832},
        {160, 384, 576},
        {144, 400, 624},
        {160, 448, 704},
        {224, 544, 736},
        {96, 320, 544},
        {112, 368, 624}
    };
    static int platformY[][] = {
        {160, 160, 176},
        {224, 208, 224},
        {224, 240, 208},
        {224, 224, 224},
        {192, 176, 208},
        {224, 240, 224},
        {224, 224, 208},
        {224, 208, 224},
        {224, 240, 240},
        {224, 224, 224},
        {160, 144, 144},
        {192, 208, 192},
        {224, 224, 240},
        {192, 176, 192},
        {192, 208, 176},
        {224, 224, 224},
        {224, 208, 240},
        {208, 224, 208}
    };

    public GameWorld(AppuPappuMidlet midlet)
    {
        // Passing true suppresses key events, so input comes only from polling getKeyStates in
        // tick.
        super(true);
        setFullScreenMode(true);
    }

    public void initialize()
    {
        random = new Random();
        effects = new Effects();
        layers = new LayerManager();
        lives = 3;
        level = 1;
        try
        {
            // 72 columns by 20 rows of 16-pixel tiles make a map 1152 by 320 pixels; startLevel
            // fills cells with tile 1 for solid ground and 0 for empty.
            tileMap = new TiledLayer(72, 20, Image.createImage("/tiles.png"), 16, 16);
            // The map spans x -128..1024, the left limit that Player and Butterfly share.
            tileMap.setPosition(-128, 0);
            player = new Player(this, Image.createImage("/player.png"), 0, 0);
            sparkle = new Sprite(Image.createImage("/sparkle.png"), 16, 16);
            // A one-sprite array serves for a single sprite whose only frame is the whole image.
            bonusSprite = sprites("/bonus.png", 1)[0];
            shield = sprites("/shield.png", 1)[0];
            butterflies = new Butterfly[5];
            extraButterflies = new Butterfly[3];
            Image sheet = Image.createImage("/butterfly.png");
            for(int i = 0; i < butterflies.length; i++)
            {
                butterflies[i] = new Butterfly(sheet, 0, 2, this);
            }
            for(int i = 0; i < extraButterflies.length; i++)
            {
                extraButterflies[i] = new Butterfly(sheet, 4, 3, this);
            }
            // Three hazards and three flowers match the longest rows of the position tables.
            hazards = sprites("/hazard.png", 3);
            platforms = sprites("/flower.png", 3);
        }
        catch(IOException e)
        {
            System.out.println("caught in initialize " + e);
        }
        // These stay hidden until a catch, a combo or a pick-up shows them.
        sparkle.setVisible(false);
        bonusSprite.setVisible(false);
        shield.setVisible(false);
        // The first layer appended is drawn on top, the map last, at the bottom.
        append(new Sprite[] {sparkle, player, shield, bonusSprite});
        append(butterflies);
        append(extraButterflies);
        append(hazards);
        append(platforms);
        layers.append(tileMap);
        // Needs tileMap, player and all sprites, so it comes last.
        startLevel();
    }

    /**
     * Loads the image once and builds count sprites sharing it; a missing resource throws
     * IOException before any sprite is made.
     */
    private Sprite[] sprites(String name, int count) throws IOException
    {
        Image image = Image.createImage(name);
        Sprite made[] = new Sprite[count];
        for(int i = 0; i < count; i++)
        {
            made[i] = new Sprite(image);
        }
        return made;
    }

    private void append(Sprite list[])
    {
        for(int i = 0; i < list.length; i++)
        {
            layers.append(list[i]);
        }
    }

    private void startLevel()
    {
        // level counts from 1 and the tables from 0, so level must lie in 1..18.
        int map[] = levelMap[level - 1];
        // Clearing every cell first removes the last level's ground; then each box of four fills
        // its rectangle, e.g. level 1's first box 0, 11, 25, 9 fills columns 0..24 and rows
        // 11..19, ground from world x -128 to 271 with its top at y 176.
        tileMap.fillCells(0, 0, 72, 20, 0);
        for(int k = 0; k < map.length; k += 4)
        {
            tileMap.fillCells(map[k], map[k + 1], map[k + 2], map[k + 3], 1);
        }
        phase = 0;
        ticks = 0;
        scrollX = 0;
        player.placeAtStart();
        lastVariant = -1;
        extraButterflyCount = 0;
        for(int i = 0; i < butterflies.length; i++)
        {
            // Every regular butterfly comes back uncaught with a type chosen at phase 0.
            bringBack(butterflies[i]);
        }
        for(int i = 0; i < extraButterflies.length; i++)
        {
            // Extras stay hidden until combos release them.
            extraButterflies[i].hide();
        }
        for(int j = 0; j < platforms.length; j++)
        {
            platforms[j].setPosition(platformX[level - 1][j], platformY[level - 1][j]);
        }
        // For level 1 this is 1, so the loop shows hazard 0 at (416, 160) and hides hazards 1 and
        // 2.
        hazardCount = hazardX[level - 1].length;
        for(int k = 0; k < hazards.length; k++)
        {
            hazards[k].setVisible(k < hazardCount);
            if(k < hazardCount)
            {
                hazards[k].setPosition(hazardX[level - 1][k], hazardY[level - 1][k]);
            }
        }
    }

    private void bringBack(Butterfly butterfly)
    {
        // Clearing collected stops fly from hiding it again on the next tick.
        butterfly.collected = false;
        butterfly.setVisible(true);
        // assignType picks the type from phase.
        butterfly.assignType(random.nextInt());
    }

    /**
     * Returns the map's left end, which initialize sets to -128 and nothing here moves, not the
     * view's position scrollX.
     */
    int getCameraX()
    {
        return tileMap.getX();
    }

    boolean canScrollLeft()
    {
        return scrollX > tileMap.getX();
    }

    boolean canScrollRight()
    {
        // The map's right end is -128 + 1152 = 1024, so on a 240-pixel screen scrolling right
        // stops once scrollX reaches 784.
        return scrollX + getWidth() < tileMap.getX() + tileMap.getWidth();
    }

    void scroll(boolean left)
    {
        // Player scrolls only while canScrollLeft or canScrollRight holds, and the map's ends lie
        // on the 8-pixel steps from 0.
        scrollX += left ? -8 : 8;
    }

    void resetPlayer()
    {
        // Only with lives left do the player and view go back to the start; at zero, gameOver
        // freezes everything but draw, so the player stays where it was lost.
        if(lives > 0)
        {
            player.placeAtStart();
            scrollX = 0;
        }
        else
        {
            gameOver = true;
        }
    }

    void onCombo()
    {
        // At most three extras a level; later combos release nothing until startLevel resets the
        // count.
        if(extraButterflyCount < extraButterflies.length)
        {
            Butterfly extra = extraButterflies[extraButterflyCount++];
            extra.collected = false;
            extra.respawn(random.nextInt());
            extra.setVisible(true);
        }
    }

    void spawnBonus()
    {
        // The shield pick-up shows 40 pixels above the top of the player, within a jump's reach.
        bonusSprite.setPosition(player.getX() + (player.getWidth() - bonusSprite.getWidth()) / 2, player.getY() - 40);
        bonusSprite.setVisible(true);
    }

    void tick()
    {
        // Once gameOver is set no sprite moves, but draw still runs to show the totals.
        if(!gameOver)
        {
            // Input and physics come first, so the butterflies, pick-up and collisions below all
            // see the player's new position.
            player.handleInput(getKeyStates());
            player.updatePhysics();
            // Each jump that starts allows one double jump while falling from it.
            if(jumpInProgress)
            {
                jumpInProgress = false;
                doubleJumpAvailable = true;
            }
            fly(butterflies, butterflies.length);
            // Extras beyond the released count are neither moved nor shown.
            fly(extraButterflies, extraButterflyCount);
            if(sparkle.isVisible())
            {
                // One round of the sparkle's frames, then it hides.
                sparkle.setPosition(player.lastItemX, player.lastItemY);
                sparkle.nextFrame();
                sparkle.setVisible(sparkle.getFrame() != 0);
            }
            // The player's full-height box from a jump still stands here, so a jump reaches the
            // pick-up.
            if(bonusSprite.isVisible() && player.collidesWith(bonusSprite, true))
            {
                bonusSprite.setVisible(false);
                shield.setVisible(true);
                // A new pick-up restarts the shield at the full 100 ticks even if one still runs.
                shieldTicks = 100;
            }
            if(shield.isVisible())
            {
                shield.setPosition(player.getX() + (player.getWidth() - shield.getWidth()) / 2,
                                   player.getY() + (player.getHeight() - shield.getHeight()) / 2);
                // The pick-up's own tick leaves 99, so the shield shows for 100 ticks counting
                // that one and hides when the count reaches 0.
                shield.setVisible(--shieldTicks > 0);
            }
            // Runs after the shield is placed and updated, so a hit in this tick sees whether the
            // shield still stands.
            player.checkCollisions();
            // 20 ticks of 50 ms make a second of the level's 60.
            if(++ticks % 20 == 0)
            {
                phase++;
                // Seconds 1 to 59 bring caught butterflies back; second 60 starts the next level,
                // or after level 18 ends the game with level left at 18.
                if(phase < 60)
                {
                    // Caught butterflies come back each second, their type set by the new phase.
                    for(int i = 0; i < butterflies.length; i++)
                    {
                        if(butterflies[i].collected)
                        {
                            bringBack(butterflies[i]);
                        }
                    }
                }
                else
                if(level < 18)
                {
                    level++;
                    startLevel();
                }
                else
                {
                    gameOver = true;
                }
            }
        }
        draw();
    }

    private void fly(Butterfly list[], int count)
    {
        for(int i = 0; i < count; i++)
        {
            // A butterfly caught since the last tick is hidden but still gets its movement update.
            if(list[i].collected)
            {
                list[i].hide();
            }
            list[i].updateMovement(random.nextInt());
        }
    }

    private void draw()
    {
        Graphics g = getGraphics();
        // Each frame repaints the whole screen in sky blue first, so nothing from the last frame
        // remains.
        g.setColor(0x88ccff);
        g.fillRect(0, 0, getWidth(), getHeight());
        String lines[];
        if(gameOver)
        {
            lines = new String[] {
                "Game over", "Score " + score, "Bonus " + bonus, "Caught " + catchCount,
                "Type 0: " + catchType0Count, "Type 1: " + catchType1Count,
                "Type 2: " + catchType2Count, "Type 3: " + catchType3Count, "Combos " + comboTotal
            };
        }
        else
        {
            // World pixels scrollX..scrollX + width land at screen x 0, so the layers scroll
            // without being moved.
            layers.setViewWindow(scrollX, 0, getWidth(), getHeight());
            layers.paint(g, 0, 0);
            lines = new String[] {
                "Score " + score + "  Bonus " + bonus,
                "Lives " + lives + "  Level " + level + "  Time " + (60 - phase)
            };
        }
        g.setColor(0);
        for(int k = 0; k < lines.length; k++)
        {
            // Text lines sit 18 pixels apart from the top-left corner, over the layers.
            g.drawString(lines[k], 4, 4 + k * 18, Graphics.TOP | Graphics.LEFT);
        }
        // The host serves no repaint once the MIDlet has ended, so a frame is flushed only while
        // the screen shows.
        if(shown > 0)
        {
            flushGraphics();
        }
    }

    public void run()
    {
        // The loop ends when the screen hides or when showNotify has started a newer thread, so
        // only one thread ticks at a time.
        while(shown > 0 && loop == Thread.currentThread())
        {
            tick();
            try
            {
                // 50 ms a tick gives the 20 ticks a second that phase counts; an interrupt only
                // ends the sleep early before the condition is checked again.
                Thread.sleep(50);
            }
            catch(InterruptedException e)
            {
                System.out.println("caught " + e);
            }
        }
    }

    protected void showNotify()
    {
        // The loop runs while the screen is shown. The emulator's setCurrent of the screen that is
        // already shown calls showNotify before hideNotify, so the showings are counted.
        if(shown++ == 0)
        {
            // A new thread starts only when the count goes from 0 to 1; a thread from an earlier
            // showing leaves its loop once loop no longer names it.
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void hideNotify()
    {
        // The interrupt wakes the loop from a flushGraphics that has just started.
        if(--shown == 0)
        {
            // Dropping shown to 0 ends the loop at its next check, and the interrupt also cuts
            // short its sleep.
            loop.interrupt();
        }
    }
}
