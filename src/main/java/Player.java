/*
 * Implements the player sprite, with 66×83 frames and a reference pixel at its centre. An integer
 * state drives it: 1 walking on ground, 2 rising from a jump, 3 falling, 4 rising from a double
 * jump, and 5 set after a hazard hit. handleInput reads key bits to turn, walk, start a jump or
 * start a double jump. updatePhysics advances jump arcs, applies gravity, settles the feet onto
 * the tile layer and tests the head against ceilings. checkCollisions handles butterflies, extra
 * butterflies and hazards, writing score, lives and combo counters into the shared GameWorld. Most
 * tile tests use a thin collision strip at the feet, and some steps widen it to the full body.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class Player extends Sprite
{

    int state;
    private int stepIndex;
    private int jumpStep;
    /**
     * Each walk frame is listed twice, so the walk animation advances one pose every two ticks.
     */
    public static int walkFrames[] = {
        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 
        5, 5, 6, 6, 7, 7
    };
    private static int jumpFrames[] = {
        7, 8, 9, 10, 11, 12, 13, 14
    };
    private static int doubleJumpFrames[] = {
        15, 16, 17, 18, 19, 20
    };
    private static int fallFrames[] = {
        14
    };
    public static int idleFrames[] = {
        15
    };
    private static int hurtFrames[] = {
        2, 2, 0
    };
    public static int deathFrames[] = {
         18,18,18,18,18,18,18,18
    };
    boolean facingRight;
    /**
     * Rise per physics tick of a jump, which adds up to 85 px over six ticks before falling
     * starts.
     */
    private int jumpHeights[] = {
        30, 25, 15, 10, 5, 0
    };
    /**
     * Horizontal step sizes. animateStep only ever leaves stepIndex at 0, 2 or 4, so walking uses
     * 3, 6 and 10.
     */
    private int stepSpeeds[] = {
        3, 5, 6 , 8,10,12
    };
    /**
     * The double jump rises 95 px in total and moves 2 px sideways per tick instead of 1.
     */
    private int doubleJumpHeights[] = {
        40, 25, 15, 10, 5, 0
    };
    private int doubleJumpStep;
    private int fallSpeed;
    private int gravity;
    private GameWorld world;
    boolean landed;
    private boolean hit;
    /**
     * Position of the last special or combo catch, set 40 px above the caught butterfly.
     */
    int lastItemX;
    int lastItemY;

    public Player(GameWorld gameWorld, Image image, int startX, int startY)
    {
        super(image, 66, 83);
        facingRight = true;
        fallSpeed = 0;
        gravity = 3;
        landed = false;
        hit = false;
        
        world = gameWorld;
        // The reference pixel is the sprite centre. A reference Y of 41 therefore puts the top
        // edge at Y 0.
        defineReferencePixel(33, 41);
        // This 40×8 strip at the bottom of the frame is the feet. Ground contact in updatePhysics
        // is tested with it.
        defineCollisionRectangle(15, 75, 40, 8);
        state = 1;
        setFrameSequence(walkFrames);
        setFrame(0);
        setRefPixelPosition(90, 210);
    }

    /**
     * Advances the walk animation and the step-speed index, then moves the sprite. While falling,
     * the frame is held at 0 instead.
     */
    private void animateStep(boolean left)
    {
        if(state != 3)
        {
            nextFrame();
        }
        else
        {//falling animation
            setFrame(0);
        }
        // stepIndex moves by 2 per call and wraps. Starting from 0 it goes 0→2→4, and at 4 the
        // first increment gives 5, which is not below 5, so it resets to 0.
        stepIndex++;
        if(stepIndex < stepSpeeds.length - 1)
        {
            stepIndex++;
        }
        else
        {
            stepIndex = 0;
        }
        moveHorizontally(left);

    }

    public final void handleInput(int keyStates)
    {
        // Left wins over right and right over jump, so only one acts per call.
        if((keyStates & GameCanvas.LEFT_PRESSED) != 0)
        { //left walk animation
            if(state == 0)
            {
                state = 1;
                setFrameSequence(walkFrames);
            }
            
            // The first press toward the other side only mirrors the sprite and
            // does not move it.
            if(facingRight)
            {
                facingRight = false;
                setTransform(TRANS_MIRROR);
                setFrame(0);
                stepIndex = 0;
            }
            else
            {
                animateStep(true);
            }
        }
        else
        if((keyStates & GameCanvas.RIGHT_PRESSED) != 0)
        {//right walk animation
            if(state == 0)
            {
                state = 1;
                setFrameSequence(walkFrames);
            }
            if(!facingRight)
            {
                facingRight = true;
                setTransform(TRANS_NONE);
                stepIndex = 0;
                setFrame(0);
            }
            else
            {
                animateStep(false);
            }
        }
        else
        if((keyStates & GameCanvas.UP_PRESSED) != 0)
        { //jump animation
            // A new jump can start only from a state other than 2, 3 or 4. States 0, 1 and 5 all
            // start one.
            if(state != 3)
            {
                if(state != 2 && state != 4)
                {
                    state = 2;
                    setFrameSequence(jumpFrames);
                    setFrame(0);
                    jumpStep = 0;
                    landed = false;
                    world.jumpInProgress = true;
                    world.effects.playSound(2);//jump audio
                    stepIndex = 0;
                }
            }
            else
            if(state != 2 && !landed && state != 4 && world.doubleJumpAvailable)
            {
               //double jump animation
                state = 4;
                setFrameSequence(doubleJumpFrames);
                setFrame(0);
                doubleJumpStep = 0;
                landed = true;
                world.doubleJumpAvailable = false;
                world.effects.playSound(2);
                stepIndex = 0;
            }
            // While up is held, each call also moves the player one step in the facing direction,
            // both on starting the jump and later in the air.
            if(facingRight)
            {
                moveHorizontally(false);
            }
            else
            {
                moveHorizontally(true);
            }
        }
    }

    public final void updatePhysics()
    {
        try
        {
            // Rising jump: the sprite moves 1 px forward and up by this tick's height. After the
            // sixth step it switches to falling.
            if(state == 2)
            {
                if(facingRight)
                {
                    setRefPixelPosition(getRefPixelX() + 1,
                                        getRefPixelY() - jumpHeights[jumpStep]);
                }
                else
                {
                    setRefPixelPosition(getRefPixelX() - 1,
                                        getRefPixelY() - jumpHeights[jumpStep]);
                }
                jumpStep++;
                if(jumpStep >= jumpHeights.length)
                {
                    state = 3;
                    setFrameSequence(fallFrames);
                    setFrame(0);
                }
                // This keeps the top edge from going above Y 0. A reference Y of 41 (83/2) places
                // the top at 0.
                if(getY() < getHeight() / 2)
                {
                    setRefPixelPosition(getRefPixelX(), getHeight() / 2);
                }
            }
            else
            if(state == 4)
            {
                nextFrame();
                if(facingRight)
                {
                    setRefPixelPosition(getRefPixelX() + 2,
                                        getRefPixelY() - doubleJumpHeights[doubleJumpStep]);
                }
                else
                {
                    setRefPixelPosition(getRefPixelX() - 2,
                                        getRefPixelY() - doubleJumpHeights[doubleJumpStep]);
                }
                doubleJumpStep++;
                if(doubleJumpStep >= doubleJumpHeights.length)
                {
                    state = 3;
                    fallSpeed = 0;
                    setFrameSequence(fallFrames);
                    setFrame(0);
                }
                if(getY() < getHeight() / 2)
                {
                    setRefPixelPosition(getRefPixelX(), getHeight() / 2);
                }
            }
            // If the feet touch no tile and the sprite is not rising, falling starts with zero
            // speed.
            if(!collidesWith(world.tileMap, true) && state != 2 && state != 4)
            {
                if(state != 3)
                {
                    state = 3;
                    fallSpeed = 0;
                }
            }
            else
            if(collidesWith(world.tileMap, true))
            {
                if(state == 3)
                {
                    // On landing, the sprite moves up 1 px at a time until the feet clear the
                    // tiles, then back down 1 px. This leaves a one-pixel overlap, so the next
                    // tick still sees ground and does not drop back into the falling state.
                    while(collidesWith(world.tileMap, true))
                    {
                        setRefPixelPosition(getRefPixelX(), getRefPixelY() - 1);
                    }
                    setRefPixelPosition(getRefPixelX(), getRefPixelY() + 1);
                    state = 1;
                    setFrameSequence(walkFrames);
                    setFrame(0);
                    landed = true;
                }
                // hit is set by a butterfly catch. Once grounded, the hurt frames give way to the
                // walk sequence.
                if(hit)
                {
                    setFrameSequence(walkFrames);
                    setFrame(0);
                    hit = false;
                }
            }
            if(state == 3)
            {
                // Fall speed grows by 3 per tick up to 15 px, giving 3, 6, 9, 12, 15, 15 and so
                // on. Each tick the sprite is then pushed out of any tile it sank into.
                fallSpeed += gravity;
                if(fallSpeed >= 15)
                {
                    fallSpeed = 15;
                }
                setRefPixelPosition(getRefPixelX(), getRefPixelY() + fallSpeed);
                while(collidesWith(world.tileMap, true))
                {
                    setRefPixelPosition(getRefPixelX(), getRefPixelY() - 1);
                }
                setRefPixelPosition(getRefPixelX(), getRefPixelY() + 1);
                // Falling past the world height plus one sprite height costs a life and resets the
                // player, unless the shield sprite is visible.
                if(getRefPixelY() > world.getHeight() + getHeight() && world.shield.isVisible() == false)
                {

                    world.lives--;
                    world.resetPlayer();
                }
            }
            // This is parsed as state == 2 || (state == 4 && !landed), because && binds tighter
            // than ||.
            if(state == 2 || state == 4 && !landed)
            {
                int previousState = state;
                // The rectangle is widened to the full body so a head bump against tiles above can
                // be found while rising.
                defineCollisionRectangle(15, 0, 40, getHeight());
                if(collidesWith(world.tileMap, true))
                {
                    if(state == 4 && !landed)
                    {
                        landed = true;
                    }
                    state = 3;
                    fallSpeed = 0;
                    setFrameSequence(fallFrames);
                    int lastY = getRefPixelY();
                    // After a ceiling hit, the sprite is pushed down until it clears the tiles.
                    while(collidesWith(world.tileMap, true))
                    {
                        setRefPixelPosition(getRefPixelX(), getRefPixelY() + 1);
                    }
                    // If clearing the ceiling pushed the reference Y below 320, the sprite is
                    // instead moved 8 px back from its facing direction (−8 when facing right),
                    // returned to just below its earlier Y, and set to walking.
                    if(getRefPixelY() > 320)
                    {
                        int dir = 1;
                        if(facingRight)
                        {
                            dir = -1;
                        }
                        setRefPixelPosition(getRefPixelX() + (dir << 3), lastY + 1);
                        state = 1;
                        setFrameSequence(walkFrames);
                    }
                    setRefPixelPosition(getRefPixelX(), getRefPixelY() - 1);
                }
                // This leaves the full-body rectangle in place. checkCollisions later restores the
                // feet strip.
                defineCollisionRectangle(15, 0, 40, getHeight());
            }
        }
        catch(Exception e)
        {
            System.out.println(" caught in detect collision : " + e);
        }
        // Runs even when the collision code threw, since the exception is caught above.
        adjustAtEdges();
    }

    private void moveHorizontally(boolean left)
    {//move horizontally in a level
        try
        {
            int dir;
            if(left)
            {
                dir = -1;
            }
            else
            {
                dir = 1;
            }
            // This is the tile column 4 px ahead in the move direction, relative to the camera.
            // For example, reference X 100 moving right with camera X 32 gives 104/16 − 32/16 = 6
            // − 2 = 4.
            int mapX = (getRefPixelX() + (dir << 2)) / 16 - world.getCameraX() / 16;
            int mapY = getRefPixelY() / 16;
            // Rows outside 0..19 fall back to row 0. The column lookups below clamp at 0 and 71.
            if(mapY < 0 || mapY >= 20)
            {
                mapY = 0;
            }
            int nextTile = 0;
            try
            {
                if(left)
                {
                    nextTile = mapX <= 0 ? world.tileMap.getCell(0, mapY) : 
                               world.tileMap.getCell(mapX - 1, mapY);
                }
                else
                {
                    nextTile = mapX >= 71 ? world.tileMap.getCell(71, mapY) : 
                               world.tileMap.getCell(mapX + 1, mapY);
                }
                // Any non-zero cell next to that column blocks the move. If getCell throws for an
                // out-of-range index, the exception is caught and the move goes ahead.
                if(nextTile != 0)
                {

                    return;
                }
            }
            catch(Exception e)
            {
                System.out.println("caught " + e);
            }
            if(left)
            {
                // When the world scrolls, the sprite moves 2 px while falling and 8 px otherwise.
                int MOVEAMT = state == 3 ? 2 : 8;
                if(world.canScrollLeft())
                {
                    // Inside the scrollable area the player walks freely until its reference X
                    // reaches scrollX + 120. From there, the world scrolls together with the move.
                    if(getRefPixelX() > (world.scrollX + 240) - 120)
                    {

                    setRefPixelPosition(getRefPixelX() - stepSpeeds[stepIndex], getRefPixelY());
                    }
                    else
                    {

                    world.scroll(true);
                    setRefPixelPosition(getRefPixelX() - MOVEAMT, getRefPixelY());
                    }
                }
                else
                {

                    setRefPixelPosition(getRefPixelX() - stepSpeeds[stepIndex], getRefPixelY());
                    // Without scrolling, the left edge holds the reference X at −128 or more.
                    if(getRefPixelX() <= -128)
                    {
                        setRefPixelPosition(-128, getRefPixelY());
                    }
                }
            }
            else
            {
                int MOVEAMT = state == 3 ? 2 : 8;
                if(world.canScrollRight())
                {
                    // The right side tests getX(), the top-left corner, against the same scrollX +
                    // 120 line, while the left side uses the reference X.
                    if(getX() < ((world.scrollX + 240) - 120))
                    {
                        setRefPixelPosition(getRefPixelX() + stepSpeeds[stepIndex], getRefPixelY());
                    }
                    else
                    {
                        world.scroll(false);
                        setRefPixelPosition(getRefPixelX() + MOVEAMT, getRefPixelY());
                    }
                }
                else
                {
                    setRefPixelPosition(getRefPixelX() + stepSpeeds[stepIndex], getRefPixelY());
                    // Without scrolling, the reference X is capped at scrollX + 240 − 22, since
                    // 66/3 = 22.
                    if(getRefPixelX() > (world.scrollX + 240) - getWidth() / 3)
                    {
                        setRefPixelPosition((world.scrollX + 240) - getWidth() / 3, getRefPixelY());
                    }
                }
            }
        }
        catch(Exception c)
        {
             System.out.println("caught in screen scroll" + c);
        }
    }

    public final void checkCollisions()
    {
        // The rectangle is widened to the full body so catches and hazards count over the whole
        // sprite. The feet strip is restored at the end.
        defineCollisionRectangle(15, 0, 40, getHeight());
        for(int i = 0; i < world.butterflies.length; i++)

        {
            // At most one ordinary butterfly is taken per call, because of the break after
            // collect. Butterflies already collected are skipped.
            if(!collidesWith(world.butterflies[i], true)
                    || world.butterflies[i].collected)
            {
                continue;
            }
            if(state != 3)
            {
                setFrameSequence(hurtFrames);

            }
            if(world.butterflies[i].type == 2)
            {
                lastItemX = world.butterflies[i].getX();
                lastItemY = world.butterflies[i].getY() - 40;
                world.catchType2Count++;
            }
            else
            if(world.butterflies[i].type == 0)
            {
                world.catchType0Count++;
            }
            else
            if(world.butterflies[i].type == 1)
            {
                world.catchType1Count++;
            }
            else
            if(world.butterflies[i].type == 3)
            {
                world.catchType3Count++;
            }
            hit = true;
            // lastVariant −1 means no catch yet. Catching the same variant again grows the combo.
            // A different variant hides the sparkle and starts a new combo at 1.
            if(world.lastVariant == -1)
            {
                world.comboCount = 1;
                world.lastVariant = world.butterflies[i].variant;
            }
            else
            if(world.butterflies[i].variant == world.lastVariant)
            {
                world.comboCount++;
                world.comboTotal++;
            }
            else
            {
                world.sparkle.setVisible(false);
                world.comboCount = 1;
                world.lastVariant = world.butterflies[i].variant;
            }
            // This fires only on exactly the second same-variant catch. It runs before collect,
            // which checks the same count for its extra bonus.
            if(world.comboCount == 2)
            {
                world.onCombo();
                lastItemX = world.butterflies[i].getX();
                lastItemY = world.butterflies[i].getY() - 40;
            }
            world.butterflies[i].collect();
            break;
        }

        // There is no break here, so every uncollected extra butterfly touched in one call adds 50
        // points and a life.
        for(int it = 0; it < world.extraButterflyCount; it++)
        {
            if(!collidesWith(world.extraButterflies[it], true)
                    || world.extraButterflies[it].collected)
            {
                continue;
            }
            if(state != 3)
            {
                setFrameSequence(hurtFrames);
            }
            world.extraButterflies[it].collect();
            world.score = world.score + 50;
            world.lives++;
            // A bonus is spawned only when there is no bonus sprite or it is hidden, so there is
            // never a second visible one.
            if(world.bonusSprite == null || 
               world.bonusSprite != null && 
               !world.bonusSprite.isVisible())
            {
                world.spawnBonus();
            }
        }

        // Each overlapping hazard costs a life in the same call, and only while no visible shield
        // exists. State 5 is set before resetPlayer runs.
        for(int it = 0; it < world.hazardCount; it++)
        {
            if(collidesWith(world.hazards[it], true) && 
               (world.shield == null || 
                world.shield != null && 
                !world.shield.isVisible()))
            {

                world.lives--;
                state = 5;
                world.resetPlayer();
            }
        }

        defineCollisionRectangle(15, 75, 40, 8);
    }

    public final void placeAtStart()
    {
        // Start positions are given in 16 px tiles. For example, level 12 gives (11×16, 10×16) =
        // (176, 160). Levels outside 1..18 keep the current position.
        switch(world.level)
        {
        case 1: 
                      setRefPixelPosition((3 * 16), (8 * 16));
                      break;

        case 2: 
                      setRefPixelPosition((4 * 16), (12 * 16));
                      break;

        case 3: 
                      setRefPixelPosition((6 * 16), (12 * 16));
                      break;

        case 4: 
                      setRefPixelPosition((4 * 16), (12 * 16));
                      break;

        case 5: 
                      setRefPixelPosition((4 * 16), (10 * 16));
                      break;
                    
        case 6: 
                      setRefPixelPosition((6 * 16), (12 * 16));
                      break;

        case 7: 
                      setRefPixelPosition((7 * 16), (12 * 16));
                      break;

        case 8: 
                     setRefPixelPosition((3 * 16), (12 * 16));
                     break;

        case 9: 
                    setRefPixelPosition((4 * 16), (12 * 16));
                    break;

        case 10: 
                     setRefPixelPosition((3 * 16), (12 * 16));
                     break;

        case 11: 
                     setRefPixelPosition((4 * 16), (8 * 16));
                     break;

        case 12: 
                    setRefPixelPosition((11 * 16), (10 * 16));
                    break;

        case 13: 
                    setRefPixelPosition((5 * 16), (12 * 16));
                    break;

        case 14: 
                    setRefPixelPosition((4 * 16), (10 * 16));
                    break;

        case 15: 
                    setRefPixelPosition((5 * 16), (10 * 16));
                    break;

        case 16: 
                    setRefPixelPosition((9 * 16), (12 * 16));
                    break;

        case 17: 
                    setRefPixelPosition((1 * 16), (12 * 16));
                    break;

        case 18: 
                    setRefPixelPosition((2 * 16), (11 * 16));
                    break;
        }
    }

    private void adjustAtEdges()
    {
        // On levels 7, 8, 10 and 12, a walking sprite whose left X lies in a level-specific band
        // is pushed right 2 px at a time until it leaves the band. For example, on level 7 an X of
        // −95 steps to −93, −91 and then −89. The loops end because X only grows and the bands are
        // bounded.
        switch(world.level)
        {
        case 7: 
        case 8: if(state == 1 && state != 2 && state != 3)
                     {
                         for(; getX() >= -100 && getX() <= -90; setRefPixelPosition(getRefPixelX() + 2, getRefPixelY()));
                     }
                     break;
        case 10: 
                     if(state == 1 && state != 2 && state != 3)
                     {
                         for(; getX() >= -90 && getX() <= -80; setRefPixelPosition(getRefPixelX() + 2, getRefPixelY()));
                     }
                     // falls through to the level 12 check

        case 12: if(state == 1 && state != 2 && state != 3)
                     {
                        for(; getX() >= -68 && getX() <= -52; setRefPixelPosition(getRefPixelX() + 2, getRefPixelY()));
                     }
                    break;

        default:
            break;

        }
    }   
}
