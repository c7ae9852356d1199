/*
 * Defines a collectible flying sprite with 33×33 frames that moves inside the shared GameWorld.
 * assignType picks a kind from world.phase and calls respawn. respawn chooses a random position
 * and a frame sequence shifted by a variant, so kinds look different on one sprite sheet.
 * updateMovement is called with a tick count: it steps along one of eight directions, re-picks the
 * direction every 19th tick and bounces off fixed bounds. Type 1 butterflies also perch on or flee
 * from platforms. collect writes score, bonus, catch count and sparkle state into the world.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Butterfly extends Sprite
{

    /**
     * Position is tracked in these fields and pushed to the sprite with setPosition, which places
     * the top-left corner.
     */
    private int posX, posY;
    private int speed;
    int type;
    int variant;
    /**
     * Static, so every instance shares it, and each constructor call replaces it with the 12-entry
     * sequence below. respawn always sees that 12-entry version.
     */
    private static int flapFrames[] = {
        0, 1, 2, 3, 2, 1
    };
    private static int frameColumns = 4;
    private int direction;
    boolean collected;
    private GameWorld world;
    private boolean moving;
    private Random random;

    public Butterfly(Image img, int type, int speed, GameWorld world)
    {
        super(img, 33, 33);
        collected = false;
        moving = true;
        this.type = type;
        this.speed = speed;
        this.world = world;
        frameColumns = img.getWidth() / 33;
        //flap animation
        flapFrames = new int[] {
            0, 0, 1, 1, 2, 2, 3, 3, 2, 2,1,1
        };
        random = new Random();
        collected = false;
        try
        {
            Image.createImage("/arrow.png");
        }
        catch(Exception e)
        {
            System.out.println("caught" + e);
        }
    }

    public final void respawn(int r)
    {
        // Type 4 keeps the unshifted sequence, frames 0 to 3. It gets a random position the same
        // way as the other types.
        if(type == 4)
        {
            setFrameSequence(flapFrames);
            posX = java.lang.Math.abs(random.nextInt() % 750);
            posY = 50 + java.lang.Math.abs(random.nextInt() % 120);
        }
        else
        {
            try
            {
                int frames[] = new int[flapFrames.length];
                // Each variant owns four consecutive frames. Type 0 gives variant 0 to 2, type 1
                // gives 2 to 4, type 2 is fixed at 5 and type 3 at 4. For example, r = 7 with type
                // 1 gives 2 + 1 = 3.
                switch(type)
                {
                case 0: 
                        variant = Math.abs(r % 3);
                        break;
                case 1: 
                        variant = 2 + Math.abs(r % 3);
                        break;
                case 2: 
                        variant = 5;
                    break;
                case 3: 
                        variant = 4;
                    break;
                default:
                    variant = 0;
                }
                for(int h = 0; h < flapFrames.length; h++)
                {
                    // Shifts every flap frame by variant × 4. With variant 2 the sequence becomes
                    // 8,8,9,9,10,10,11,11,10,10,9,9.
                    frames[h] = flapFrames[h] + (variant * 4);
                }
                setFrameSequence(frames);

            }
            catch(Exception e)
            {
                // If the sheet has too few frames for the shifted indices, setFrameSequence throws
                // and the sprite keeps its previous sequence.
                System.out.println(" caught in set frames butterfly " + e);
            }

            // nextInt() % 750 lies in −749..749, and abs maps it to 0..749. Y therefore falls in
            // 50..169.
            posX = java.lang.Math.abs(random.nextInt() % 750);
            posY = 50 + java.lang.Math.abs(random.nextInt() % 120);
        }


        setPosition(posX, posY);
    }

    public final void updateMovement(int i)
    {
        if(!collected && moving)
        {
            // Directions are 0 right, 1 left, 2 up, 3 down, 4 down-right, 5 down-left, 6 up-left,
            // 7 up-right. The Y axis grows downward.
            switch(direction)
            {
            case 0: 
                posX += speed;
                break;
            case 1: 
                posX -= speed;
                break;
            case 2: 
                posY -= speed;
                break;
            case 3: 
                posY += speed;
                break;
            case 4: 
                posX += speed;
                posY += speed;
                break;
            case 5: 
                posX -= speed;
                posY += speed;
                break;
            case 6: 
                posX -= speed;
                posY -= speed;
                break;
            case 7: 
                posX += speed;
                posY -= speed;
                break;
            default:
                System.out.println("Invalid direction: " + direction);
                break;
            }
            // The direction changes only on ticks that are multiples of 19. Since 19 and 8 share
            // no factor, those ticks cycle through all eight directions: i=19 gives 3, 38 gives 6,
            // 57 gives 1.
            if(i % 19 == 0)
            {
                direction = java.lang.Math.abs(i % 8);
            }
            // X is clamped to −128..975 and Y to 16..272, and each bound turns the butterfly back
            // inward. When both axes hit a bound in the same tick, the vertical direction is the
            // one kept.
            if(posX < -128)
            {
                posX = -128;
                direction = 0;
            }
            else
            if(posX >= 975)
            {
                posX = 975;
                direction = 1;
            }
            if(posY < 16)
            {
                posY = 16;
                direction = 3;
            }
            else
            if(posY >= 272)
            {
                posY = 272;
                direction = 2;
            }
            setPosition(posX, posY);
        }
        // Animation and the platform check still run for collected or perched butterflies. Only
        // the movement is skipped.
        nextFrame();
        avoidPlatforms();
    }

    public final void hide()
    {
        setVisible(false);
    }

    public final void assignType(int r)
    {
        // The checks run in order, so phases 24 and 48 match the first list and give type 1. Type
        // 3 therefore comes only at phases 12 and 36.
        if(world.phase == 8 || world.phase == 16 || world.phase == 24 || world.phase == 32 || world.phase == 40 || world.phase == 48 || world.phase == 56)
        {
            type = 1;
        }
        else
        if(world.phase == 15 || world.phase == 30 || world.phase == 45 || world.phase == 55)
        {
            type = 2;
        }
        else
        if(world.phase == 12 || world.phase == 24 || world.phase == 36 || world.phase == 48)
        {
            type = 3;
           }
       else
        {
         type = 0;
        }

      respawn(r);
    }

    public final void collect()
    {
        // Setting collected stops movement in updateMovement and makes Player.checkCollisions skip
        // this butterfly.
        collected = true;
        world.catchCount++;
        if(type == 0)
        {
            world.effects.playSound(1);
            world.score += 5;
        }
        else
        if(type == 1)
        {
            world.effects.playSound(1);
            world.score += 10;
        }
        else
        if(type == 2)
        {
            world.sparkle.setVisible(true);
            world.sparkle.setFrame(0);
            world.effects.playSound(1);
            world.bonus += 5;
        }
        else
        if(type == 3)
        {
            world.effects.playSound(1);
            world.bonus -= 10;
        }
        // Player.checkCollisions updates comboCount before calling collect. This extra +5 bonus
        // therefore goes to the second catch in a row of the same variant.
        if(world.comboCount == 2)
        {
            world.sparkle.setVisible(true);
            world.sparkle.setFrame(0);
            world.effects.playSound(1);
            world.bonus += 5;
        }
    }

    private void avoidPlatforms()
    {
        for(int j = 0; j < world.platforms.length; j++)
        {
            // Only type 1 butterflies that overlap platform j at pixel level are handled.
            if(type != 1 || !collidesWith(world.platforms[j], true))
            {
                continue;
            }
            // When the player's reference X is at least 50 px to the left, the butterfly heads
            // up-right, away from the player. At 50 px or more to the right, it heads up-left.
            if(world.player.getRefPixelX() <= posX - 50)
            {
                moving = true;
                direction = 7;
                continue;
            }
            if(world.player.getRefPixelX() >= posX + 50)
            {
                moving = true;
                direction = 6;
            }
            else
            {
                // When the player is within 50 px, the butterfly snaps to that platform's
                // reference point for the current level and stops moving. posX/posY are not
                // updated by this snap, so later distance checks still use the position from
                // before it perched.
                setRefPixelPosition(world.platformX[world.level - 1][j], world.platformY[world.level - 1][j]);
                moving = false;
            }
        }

    }

}
