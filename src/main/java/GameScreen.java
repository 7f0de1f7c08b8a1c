/*
 * Runs a falling-object catch game on a canvas. A timer calls repaint every 210 ms, and each paint
 * draws the scene, steps its animation counters, and then advances the simulation through
 * updateGame, so game speed follows the repaint rate. Fallers start at three top spawn points and
 * drift sideways along rows of fallPaths. The player moves among five columns and catches fallers
 * that cross catchY near its column; each faller that lands instead becomes a fallen kiss that,
 * once its animation ends, counts a miss, and three misses end the game. writeState and readState
 * turn the pools and counters into one "QuickSave" record so play can pause and resume.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends HALCanvas {

    /**
     * Every 20th total catch calls levelUp, tested as catches % 20 == 0, so catches is never reset
     * per level.
     */
    private static final int CATCHES_PER_LEVEL = 20;
    /**
     * Sentinel for a free slot, used in Faller.active and in heartFrame.
     */
    private static final int EMPTY = -1;
    /**
     * Horizontal tolerance in pixels; a catch needs a gap strictly under 15 between the player's
     * column x and the faller's x.
     */
    private static final int CATCH_DISTANCE = 15;
    private MenuScreen menu;

    /**
     * Fixed pool of fallen kisses; a slot counts as free while its x equals OFFSCREEN_X.
     */
    private FallenKiss[] fallenKisses;
    /**
     * Fixed pool of fallers; a slot counts as free while active equals EMPTY.
     */
    private Faller[] fallers;

    /**
     * True from newGame or resumeGame until showGameOver; cleanUp and hideNotify save only while
     * it is set.
     */
    static boolean gamerunning = false;
    boolean reallyStarting = false;
    boolean running;
    /**
     * Marks a free FallenKiss slot; FallenKiss.pack writes nothing for such slots.
     */
    private static final int OFFSCREEN_X = -100;

    private int width;
    private int height;
    /**
     * Ticks between spawns, clamped to 2..8; updateFallers spawns only once spawnTimer exceeds it,
     * so the real gap is spawnInterval + 2 ticks.
     */
    private int spawnInterval = 2;

    private int catches;
    private int level = 0;

    private Image interfaceImage;
    private Image kissImage;
    private Image boyImage;

    private Image[] bannerImages = new Image[3];
    private int bannerIndex = 0;
    /**
     * Landed kisses that finished their animation; three end the game, every even level from
     * levelUp forgives one, and drawScene draws one broken icon per miss.
     */
    private int missed;

    /**
     * Three-frame sprite sheets, one per spawn point, drawn at columns 0, 2 and 4.
     */
    private Image[] girlImages = new Image[3];
    private Image heartImage;

    /**
     * Five player columns at width*k/6 for k = 1..5; with width 176 that gives 29, 58, 88, 117 and
     * 146.
     */
    private int[] columnX = new int[] { 0, 0, 0, 0, 0 };
    /**
     * Twelve heart slots; heartFrame is EMPTY when free and 0..3 while its four-frame strip plays.
     */
    private int[] heartX = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1 };
    private int[] heartFrame = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1 };
    /**
     * Animation frame per spawn point; 0 is idle, spawning sets 1, and drawScene advances it until
     * it wraps back to 0.
     */
    private int[] girlFrame = new int[] { 0, 0, 0 };
    private byte[] slotState = new byte[100];
    static int score = 0;

    private static final int MAX_FALLERS = 12;
    private static final int MAX_FALLEN_KISSES = 12;

    /**
     * Kept equal to the number of active faller slots, because writeState stores it as the count
     * of faller records that follow.
     */
    private int fallersActive;
    private int fallenKissesActive;
    /**
     * Recomputed in resetGame as a tenth of the drop from spawnY to catchY, so a faller reaches
     * the catch line in about ten ticks, matching the ten phases of each fallPaths row.
     */
    private int fallSpeed = 3;
    /**
     * Counts 0..59; (animFrame / 2) % 6 picks the player's pose, with 0..2 on the top row of its
     * sheet and 3..5 on the bottom row.
     */
    private int animFrame;
    private int extra = 0;

    /**
     * A faller whose y reaches this value lands and turns into a fallen kiss.
     */
    private static int kissGroundY;

    /**
     * One sixth of the width, the unit that fallPaths offsets (in tenths) are scaled by.
     */
    private int columnStep;
    private Image brokenImage;
    private int[] spawnX = new int[] { 0, 0, 0 };
    private int spawnTimer = 0;
    private static int spawnY;
    /**
     * Index into columnX, kept in 0..4 by keyPressed.
     */
    private int playerSlot = 0;
    private static int catchY;
    private Timer frameTimer;
    private FrameUpdateTask frameTask;
    private Image kissfallImage;


    /**
     * Starts true, so the first showNotify starts the timer; pressing 0 sets it again before
     * returning to the menu.
     */
    static boolean playerpaused = true;
    private Random random;
    // Horizontal offsets per phase, in tenths of a column step
    private int[][] fallPaths = {
            { -2, -4, -6, -8, -10, -12, -14, -16, -18, -20 },
            { 2, 4, 2, 0, -2, -4, -6, -8, -10, -10 },
            { -2, -4, -6, -8, -10, -8, -6, -8, -10, -10 },
            { 2, 4, 6, 8, 10, 8, 6, 4, 2, 0 },
            { 2, 4, 2, 0, -2, -4, -2, 0, 2, 0 },
            { -2, -4, -6, -8, -10, -8, -6, -4, -2, 0 },
            { 2, 4, 6, 8, 10, 8, 6, 8, 10, 10 },
            { 2, 4, 6, 8, 10, 12, 14, 14, 12, 10 },
            { 2, 4, 6, 8, 10, 12, 14, 16, 18, 20 } };
    /**
     * Paints counted while gameover is set; keys are ignored until it passes 20, about 4.4 seconds
     * at the 210 ms period.
     */
    static int gameOverTicks = 0;
    /**
     * Level that resetGame restores on every new game or load.
     */
    static int startinglevel = 0;
    static boolean gameover = false;

    /**
     * Allocates the pools and loads images, then derives the layout from the canvas width and
     * half-heights of the images; sizeChanged repeats the same layout math.
     */
    public GameScreen(MenuScreen mn) {
        menu = mn;

        try {
            random = new Random();
            width = getWidth();
            height = getHeight();
            if (height == 146) {
                height = 160;
            }

            // Pool objects are created once here and reused; resetGame only marks them free.
            fallers = new Faller[MAX_FALLERS];
            for (int i = 0; i < MAX_FALLERS; i++) {
                fallers[i] = new Faller();
            }
            fallenKisses = new FallenKiss[MAX_FALLEN_KISSES];
            for (int i = 0; i < MAX_FALLEN_KISSES; i++) {
                fallenKisses[i] = new FallenKiss();
            }

            interfaceImage = GameMidlet.getImage("interface");
            bannerImages[0] = GameMidlet.getImage("banner1");
            bannerImages[1] = GameMidlet.getImage("banner2");
            bannerImages[2] = GameMidlet.getImage("banner3");

            boyImage = GameMidlet.getImage("boy");

            girlImages[0] = GameMidlet.getImage("girl1");
            girlImages[1] = GameMidlet.getImage("girl2");
            girlImages[2] = GameMidlet.getImage("girl3");

            kissImage = GameMidlet.getImage("kiss");
            kissfallImage = GameMidlet.getImage("kissfall");
            heartImage = GameMidlet.getImage("heart");
            brokenImage = GameMidlet.getImage("broken");

            columnX[0] = width / 6;
            columnX[1] = (width * 2) / 6;
            columnX[2] = (width * 3) / 6;
            columnX[3] = (width * 4) / 6;
            columnX[4] = (width * 5) / 6;

            // Spawn points coincide with columns 0, 2 and 4, where drawScene draws the three spawn
            // sprites.
            spawnX[0] = (width * 1) / 6;
            spawnX[1] = (width * 3) / 6;
            spawnX[2] = (width * 5) / 6;

            columnStep = (width) / 6;

            // Each y is the vertical center of its image at the top or bottom edge; the player
            // image is halved because its sheet holds two rows of poses.
            spawnY = girlImages[1].getHeight() / 2;
            catchY = height - boyImage.getHeight() / 2;
            kissGroundY = height - kissImage.getHeight() / 2;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Takes the first free heart slot; with all 12 busy the heart is silently dropped.
     */
    private void addHeart(int x) {
        for (int i = 0; i < heartFrame.length; i++) {
            if (heartFrame[i] == EMPTY) {
                heartFrame[i] = 0;
                heartX[i] = x;
                return;
            }
        }
    }

    /**
     * Scans for the first free slot and ignores the request when all 12 are busy, leaving
     * fallersActive untouched so it still matches the active slots. Serves both random spawns and
     * restored saves.
     */
    private void spawnFaller(int x, int path, int phase, int startx, int y) {
        int slot = 0;
        while (slot < MAX_FALLERS && fallers[slot].active != EMPTY) {
            slot++;
        }
        if (slot == MAX_FALLERS) {
            return;
        }
        fallers[slot].startx = startx;
        fallers[slot].x = x;
        fallers[slot].y = y;
        fallers[slot].path = path;
        fallers[slot].phase = phase;
        fallers[slot].active = 1;
        fallers[slot].chuteLev = 0;
        fallers[slot].chuteCtr = 0;
        fallersActive++;
    }

    private void spawnFallerAtRandom() {
        // Picks a spawn point; the left point gets rows 3..8, the right point rows 0..5, and the
        // middle any of the nine rows.
        int i = Math.abs(random.nextInt()) % 3;
        int path = 0;
        if (i == 0) {
            path = Math.abs(random.nextInt()) % 6 + 3;
        } else if (i == 2) {
            path = Math.abs(random.nextInt()) % 6;
        } else {
            path = Math.abs(random.nextInt()) % 9;
        }
        // Starts the three-frame animation of the spawn point that releases this faller.
        girlFrame[i] = 1;
        spawnFaller(spawnX[i], path, 0, spawnX[i], spawnY);
    }

    /**
     * Same first-free scan as spawnFaller; when the pool is full the landing is dropped and never
     * becomes a miss.
     */
    private void addFallenKiss(int x) {
        int i = 0;
        while (i < MAX_FALLEN_KISSES && fallenKisses[i].x != OFFSCREEN_X) {
            i++;
        }
        if (i == MAX_FALLEN_KISSES) {
            return;
        }
        fallenKisses[i].x = x;
        fallenKisses[i].frame = 0;
        fallenKissesActive++;
    }

    /**
     * Catches any active faller at or below catchY whose x is within CATCH_DISTANCE of the
     * player's column. It runs after every move and every tick, so stepping under a faller that
     * has crossed catchY but not yet landed still catches it. Each catch scores level + 1, so at
     * level 2 it adds 3.
     */
    private void checkCatches() {
        for (int i = 0; i < MAX_FALLERS; i++) {
            if (fallers[i].active != EMPTY) {
                if (fallers[i].y >= catchY) {
                    int fallerX = fallers[i].x;
                    if (Math.abs(columnX[playerSlot] - fallerX) < CATCH_DISTANCE) {
                        fallers[i].active = EMPTY;
                        fallersActive--;
                        addScore(level + 1);
                        catches++;
                        addHeart(fallers[i].x);
                        if (catches % CATCHES_PER_LEVEL == 0) {
                            levelUp();
                        }
                        HALEffects.playSound(0);
                    }
                }
            }
        }
    }

    /**
     * Stops repainting and, if a game is in progress, stores it so resumeGame can continue it.
     */
    public void cleanUp() {
        if (frameTimer != null) {
            frameTimer.cancel();
        }
        if (gamerunning) {
            quickSave();
        }
    }

    /**
     * Non-positive amounts are ignored, so score never decreases.
     */
    private void addScore(int i) {
        if (i > 0) {
            score += i;
        }
    }

    /**
     * Pauses the timer and saves when the canvas is hidden; returns to the menu unless the
     * game-over screen is showing.
     */
    @Override
    public void hideNotify() {
        stopTimer();
        if (gamerunning) {
            quickSave();
        }
        if (!GameScreen.gameover) {
            menu.showMenu();
        }
    }

    /**
     * During game over a key only counts after 20 paints and then leaves through showGameOver.
     * Otherwise 6 or RIGHT move right, 4 or LEFT move left, and 0 saves and returns to the menu.
     */
    @Override
    public void keyPressed(int keyCode) {
        if (gameover) {
            if (gameOverTicks > 20) {
                showGameOver(score);
                gameOverTicks = 0;
            }
        } else {
            int gameAction = getGameAction(keyCode);
            if (keyCode == KEY_NUM6) {
                if (playerSlot < columnX.length - 1) {
                    playerSlot++;
                    // Moving right switches to the top-row poses while keeping the phase;
                    // animFrame 8 gives pose 4, which maps to 2 * (4 - 3) = 2, pose 1.
                    if (((animFrame / 2) % 6) >= 3) {
                        animFrame = 2 * ((animFrame / 2) % 6 - 3);
                    }
                    checkCatches();
                }
            } else if (keyCode == KEY_NUM4) {
                if (playerSlot > 0) {
                    playerSlot--;
                    // Moving left switches to the bottom-row poses; animFrame 4 gives pose 2,
                    // which maps to 2 * (3 + 2) = 10, pose 5.
                    if (((animFrame / 2) % 6) < 3) {
                        animFrame = 2 * (3 + (animFrame / 2) % 6);
                    }
                    checkCatches();
                }
            } else if (gameAction == RIGHT) {
                if (playerSlot < columnX.length - 1) {
                    playerSlot++;
                    if (((animFrame / 2) % 6) >= 3) {
                        animFrame = 2 * ((animFrame / 2) % 6 - 3);
                    }
                    checkCatches();
                }
            } else if (gameAction == LEFT) {
                if (playerSlot > 0) {
                    playerSlot--;
                    if (((animFrame / 2) % 6) < 3) {
                        animFrame = 2 * (3 + (animFrame / 2) % 6);
                    }
                    checkCatches();
                }
            } else if (keyCode == KEY_NUM0) {
                // Setting playerpaused makes the next showNotify restart the timer.
                playerpaused = true;
                quickSave();
                menu.showMenu();
            }
        }

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    /**
     * Caps at level 15. spawnInterval is 10 - level clamped to 2..8, so level 1 gives 8, level 5
     * gives 5, and level 8 or higher gives 2.
     */
    private void levelUp() {
        if (level == 15) {
            return;
        }
        level++;

        spawnInterval = (10 - level);
        if (spawnInterval > 8) {
            spawnInterval = 8;
        }
        if (spawnInterval < 2) {
            spawnInterval = 2;
        }
        if ((level % 2) == 0 && missed > 0) {
            missed--;
        }
    }

    /**
     * Clears the pools first so restored fallers fill slots from 0, then reads fields in the exact
     * order writeState wrote them. Each faller record is five ints and each fallen kiss one int.
     * On a read failure it returns false with partial state and does not start the timer.
     */
    private boolean readState(DataInputStream dis) {
        resetGame();
        try {
            level = dis.readInt();
            // spawnInterval is not saved; it is derived with the same clamp that levelUp uses.
            spawnInterval = Math.max(2, Math.min(8, 10 - level));

            score = dis.readInt();
            missed = dis.readInt();
            catches = dis.readInt();
            extra = dis.readInt();
            playerSlot = dis.readInt();
            int fallerCount = dis.readInt();
            int fallenKissCount = dis.readInt();
            for (int f = 0; f < fallerCount; f++) {
                if (!readFaller(dis)) {
                    return false;
                }
            }
            for (int s = 0; s < fallenKissCount; s++) {
                if (!readFallenKiss(dis)) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        startTimer();
        return true;
    }


    /**
     * Clears the board, shows this canvas and starts the timer; gameover is cleared here because
     * resetGame leaves it alone.
     */
    public void newGame() {
        resetGame();

        GameMidlet.setDisplayable(this);

        startTimer();
        playerpaused = false;
        gamerunning = true;
        gameover = false;
    }

    /**
     * Drawing comes before updateGame, so each paint shows the state left by the previous tick.
     * During game over the scene is still drawn but covered by the overlay, and no simulation step
     * runs.
     */
    protected void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        drawScene(g);
        if (gameover) {
            gameOverTicks++;
            g.setColor(ScrollableScreen.BGCOLOR);
            g.fillRect(0, 0, width, height);
            g.setColor(255, 255, 255);
            g.drawString(Texts.str[43], width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
        } else {
            updateGame();
        }
    }

    /**
     * The record is deleted only after readState succeeds, so a failed load keeps the saved game.
     */
    public boolean quickLoad() {
        byte[] data = SingleItemDB.load("QuickSave");
        if (data == null) {
            return false;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        if (!readState(dis)) {
            return false;
        }
        SingleItemDB.delete("QuickSave");
        return true;
    }

    public boolean quickSave() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        if (!writeState(dos)) {
            return false;
        }
        if (!SingleItemDB.save("QuickSave", baos.toByteArray())) {
            return false;
        }
        return true;
    }

    /**
     * Besides drawing, this advances every animation counter (banner, spawn sprites, faller
     * frames, hearts, fallen kisses, animFrame), so each paint is exactly one animation step.
     */
    private void drawScene(Graphics g) {
        g.drawImage(interfaceImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Cycles 1, 2, 0 and repeats, one banner per paint.
        bannerIndex = ++bannerIndex % 3;
        g.drawImage(bannerImages[bannerIndex], width / 2, height * 35 / 100,
                Graphics.VCENTER | Graphics.HCENTER);
        // Each spawn sheet holds three frames side by side; the clip shows one frame width and the
        // image shifts left by frame * width. A 90-pixel sheet draws frame 2 at column x - 15 -
        // 60.
        int i = girlImages[0].getWidth() / 3;
        g.setClip(columnX[0] - i / 2, 0, i, girlImages[0].getHeight());
        g.drawImage(girlImages[0], columnX[0] - i / 2 - girlFrame[0] * i, 0,
                Graphics.TOP | Graphics.LEFT);
        if (girlFrame[0] > 0) {
            girlFrame[0] = ++girlFrame[0] % 3;
        }
        i = girlImages[1].getWidth() / 3;
        g.setClip(columnX[2] - i / 2, 0, i, girlImages[1].getHeight());
        g.drawImage(girlImages[1], columnX[2] - i / 2 - girlFrame[1] * i, 0,
                Graphics.TOP | Graphics.LEFT);
        if (girlFrame[1] > 0) {
            girlFrame[1] = ++girlFrame[1] % 3;
        }
        i = girlImages[2].getWidth() / 3;
        g.setClip(columnX[4] - i / 2, 0, i, girlImages[2].getHeight());
        g.drawImage(girlImages[2], columnX[4] - i / 2 - girlFrame[2] * i, 0,
                Graphics.TOP | Graphics.LEFT);
        if (girlFrame[2] > 0) {
            girlFrame[2] = ++girlFrame[2] % 3;
        }
        g.setClip(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.drawString(Integer.toString(score), 2, height - 2, Graphics.LEFT
                | Graphics.BOTTOM);
        int boyX = columnX[playerSlot];
        // Poses 0..2 draw the sheet's top row at the bottom edge, and poses 3..5 lift the image a
        // full half-height so the bottom row shows. Horizontal bob is pose * 2 or (6 - pose) * 2,
        // giving 0, 2, 4, 6, 4, 2 pixels across the six poses.
        if (((animFrame / 2) % 6) < 3) {
            g.setClip(boyX - boyImage.getWidth() / 6 + ((animFrame / 2) % 6)
                    * 2, height - boyImage.getHeight() / 2, boyImage
                    .getWidth() / 3, boyImage.getHeight() / 2);
            g.drawImage(boyImage, boyX - boyImage.getWidth() / 6
                    - (animFrame / 2) % 3 * (boyImage.getWidth() / 3)
                    + ((animFrame / 2) % 6) * 2, height
                    - boyImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(boyX - boyImage.getWidth() / 6 + (6 - (animFrame / 2) % 6)
                    * 2, height - boyImage.getHeight() / 2, boyImage
                    .getWidth() / 3, boyImage.getHeight() / 2);
            g.drawImage(boyImage, boyX - boyImage.getWidth() / 6
                    - (animFrame / 2) % 3 * (boyImage.getWidth() / 3)
                    + (6 - (animFrame / 2) % 6) * 2, height - boyImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, width, height);
        for (int f = 0; f < MAX_FALLERS; f++) {
            if (fallers[f].active != EMPTY) {
                // The faller image has two halves toggled each paint; frame 1 aligns the left half
                // with the clip and frame 0 the right half.
                g.setClip(fallers[f].x - kissImage.getWidth() / 4,
                        fallers[f].y - kissImage.getHeight() / 2,
                        kissImage.getWidth() / 2, kissImage.getHeight());
                fallers[f].frame++;
                fallers[f].frame %= 2;
                if (fallers[f].frame == 1) {
                    g.drawImage(kissImage, fallers[f].x
                            - kissImage.getWidth() / 4, fallers[f].y
                            - kissImage.getHeight() / 2, Graphics.TOP
                            | Graphics.LEFT);
                } else {
                    g.drawImage(kissImage, fallers[f].x
                            - kissImage.getWidth() * 3 / 4, fallers[f].y
                            - kissImage.getHeight() / 2, Graphics.TOP
                            | Graphics.LEFT);
                }
            }
        }
        for (int h = 0; h < heartFrame.length; h++) {
            if (heartFrame[h] != EMPTY) {
                // Frames 0..3 are drawn bottom-aligned at catchY, and the fifth paint after a
                // catch frees the slot.
                if (heartFrame[h] >= 4) {
                    heartFrame[h] = EMPTY;
                } else {
                    g.setClip(heartX[h] - heartImage.getWidth() / 8,
                            catchY - heartImage.getHeight(),
                            heartImage.getWidth() / 4, heartImage.getHeight());
                    g.drawImage(heartImage, heartX[h]
                            - heartImage.getWidth() / 8
                            - heartImage.getWidth() * heartFrame[h] / 4,
                            catchY, Graphics.BOTTOM | Graphics.LEFT);
                    heartFrame[h]++;
                }
            }
        }
        for (int s = 0; s < MAX_FALLEN_KISSES; s++) {
            if (fallenKisses[s].x != OFFSCREEN_X) {
                g.setClip(fallenKisses[s].x - kissfallImage.getWidth() / 8,
                        height - kissfallImage.getHeight(),
                        kissfallImage.getWidth() / 4,
                        kissfallImage.getHeight());
                // Frame is incremented before drawing, so frames 1..3 show and frame 4 is never
                // drawn; updateFallenKisses frees it later in the same paint.
                fallenKisses[s].frame++;
                if (fallenKisses[s].frame < 4) {
                    g.drawImage(kissfallImage, fallenKisses[s].x
                            - kissfallImage.getWidth() / 8
                            - kissfallImage.getWidth() * fallenKisses[s].frame / 4,
                            height, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        }
        g.setClip(0, 0, width, height);
        // Broken icons are laid out right to left from the right edge, one per miss, spaced by
        // image width plus 1.
        for (int b = 0; b < missed; b++) {
            g.drawImage(brokenImage, width - (brokenImage.getWidth() + 1)
                    * b - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }

        animFrame++;
        // 60 is a multiple of 12, so the pose (animFrame / 2) % 6 runs 5 then 0 across the wrap
        // without a jump.
        if (animFrame == 60) {
            animFrame = 0;
        }
    }

    /**
     * Frees every pooled slot and resets counters to startinglevel. fallSpeed is only recomputed
     * here, from the current catchY and spawnY.
     */
    private void resetGame() {
        for (int i = 0; i < MAX_FALLERS; i++) {
            fallers[i].active = EMPTY;
        }
        for (int i = 0; i < MAX_FALLEN_KISSES; i++) {
            fallenKisses[i].x = OFFSCREEN_X;
        }
        for (int i = 0; i < slotState.length; i++) {
            slotState[i] = -1;
        }

        playerSlot = 0;
        score = 0;
        catches = 0;
        missed = 0;
        level = startinglevel;

        spawnInterval = (10 - level);
        if (spawnInterval > 8) {
            spawnInterval = 8;
        }
        if (spawnInterval < 2) {
            spawnInterval = 2;
        }

        fallSpeed = (catchY - spawnY) / 10;
        fallersActive = 0;
        fallenKissesActive = 0;
        running = true;
    }

    /**
     * If no save exists or loading fails, the current state simply continues. startTimer cancels
     * any earlier timer, so readState and this method starting it twice still leaves a single
     * timer.
     */
    void resumeGame() {

        quickLoad();

        GameMidlet.setDisplayable(this);
        if (!gameover) {
            startTimer();
        }
        playerpaused = false;
        gamerunning = true;
    }

    /**
     * Writes the two counts before the records because readState uses them to know how many
     * records follow. pack skips free slots, so the counts must equal the active slots.
     */
    private boolean writeState(DataOutputStream dos) {
        try {
            dos.writeInt(level);
            dos.writeInt(score);
            dos.writeInt(missed);
            dos.writeInt(catches);
            dos.writeInt(extra);
            dos.writeInt(playerSlot);
            dos.writeInt(fallersActive);
            dos.writeInt(fallenKissesActive);
            for (int i = 0; i < fallers.length; i++) {
                if (!fallers[i].pack(dos)) {
                    return false;
                }
            }
            for (int i = 0; i < fallenKisses.length; i++) {
                if (!fallenKisses[i].pack(dos)) {
                    return false;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Deletes the save so a finished game cannot be resumed; a score that HighScores.isHighScore
     * accepts moves the display to Keyboard.instance, otherwise to the menu.
     */
    void showGameOver(int i) {
        SingleItemDB.delete("QuickSave");
        gamerunning = false;
        if (HighScores.isHighScore(i)) {
            GameMidlet.setDisplayable(Keyboard.instance);
        } else {
            menu.showMenu();
        }
    }

    /**
     * Restarts the timer only after an explicit pause; returning from hideNotify alone leaves it
     * stopped.
     */
    @Override
    public void showNotify() {
        if (playerpaused) {
            startTimer();
        }
        playerpaused = false;
    }


    /**
     * Recomputes the same layout as the constructor; fallSpeed and the startx of fallers already
     * in flight keep their old values until resetGame or new spawns.
     */
    public void sizeChanged(int w, int h) {
        width = w;
        height = h;

        columnX[0] = width / 6;
        columnX[1] = (width * 2) / 6;
        columnX[2] = (width * 3) / 6;
        columnX[3] = (width * 4) / 6;
        columnX[4] = (width * 5) / 6;

        spawnX[0] = (width * 1) / 6;
        spawnX[1] = (width * 3) / 6;
        spawnX[2] = (width * 5) / 6;

        columnStep = width / 6;

        spawnY = girlImages[1].getHeight() / 2;
        catchY = height - boyImage.getHeight() / 2;
        kissGroundY = height - kissImage.getHeight() / 2;
    }

    /**
     * The first repaint happens immediately, then one every 210 ms; cancelling the old timer first
     * keeps only one timer running.
     */
    private void startTimer() {
        animFrame = 0;
        stopTimer();
        frameTimer = new Timer();
        frameTask = new FrameUpdateTask();
        frameTimer.schedule(frameTask, 0L, 210L);
    }

    private void stopTimer() {
        // the whole timer: MicroEmulator's TimerTask.cancel() keeps a repeating task that has run
        if (frameTimer != null) {
            frameTimer.cancel();
            // Clearing the reference lets stopTimer run repeatedly and tells startTimer there is
            // nothing left to cancel.
            frameTimer = null;
        }
    }

    /**
     * x is recomputed each tick from startx plus the offset for the current path row and phase;
     * frame toggles between the two halves of the image.
     */
    private class Faller {
        int x;
        int path;
        int phase;
        int active;
        int startx = 0;
        int y;
        int chuteCtr;
        int chuteLev;
        int frame = 0;

        /**
         * Writes x, path, phase, startx and y in that order, which readFaller reads back; free
         * slots write nothing.
         */
        public boolean pack(DataOutputStream dos) {
            try {
                if (active == GameScreen.EMPTY) {
                    return true;
                }
                dos.writeInt(x);
                dos.writeInt(path);
                dos.writeInt(phase);
                dos.writeInt(startx);
                dos.writeInt(y);
            } catch (IOException e) {
                return false;
            }
            return true;
        }
    }

    interface Marker {
    }

    private class FallenKiss {
        int x;
        int frame = 0;

        /**
         * Only x is stored, so a restored fallen kiss restarts its animation from frame 0.
         */
        public boolean pack(DataOutputStream dos) {
            try {
                if (x == GameScreen.OFFSCREEN_X) {
                    return true;
                }
                dos.writeInt(x);
            } catch (IOException e) {
                return false;
            }
            return true;
        }
    }

    /**
     * Only requests a repaint; painting, and with it the game step, runs wherever the platform
     * delivers paint.
     */
    private class FrameUpdateTask extends TimerTask {
        public void run() {
            repaint();
        }
    }

    /**
     * Re-creates the faller through spawnFaller, so it takes the first free slot and raises
     * fallersActive.
     */
    private boolean readFaller(DataInputStream dis) {
        int x = 0;
        int path = 0;
        int phase = 0;
        int startx = 0;
        int y = 0;
        try {
            x = dis.readInt();
            path = dis.readInt();
            phase = dis.readInt();
            startx = dis.readInt();
            y = dis.readInt();
            spawnFaller(x, path, phase, startx, y);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean readFallenKiss(DataInputStream dis) {
        try {
            int i = dis.readInt();
            addFallenKiss(i);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Skips any default clearing; paint already fills the whole screen first.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * running turns false at game over, which freezes fallers while drawing goes on.
     */
    private void updateGame() {
        if (!running) {
            return;
        }
        updateFallers();
        updateFallenKisses();
    }

    private void updateFallenKisses() {
        for (int i = 0; i < MAX_FALLEN_KISSES; i++) {
            if (fallenKisses[i].x != OFFSCREEN_X) {
                // Frame 4 is reached on the fourth paint after landing, and only then is the miss
                // counted.
                if (fallenKisses[i].frame >= 4) {
                    fallenKisses[i].x = OFFSCREEN_X;
                    fallenKissesActive--;
                    missed++;
                    if (missed >= 3) {
                        running = false;
                        gameover = true;
                    }
                }
            }
        }
    }

    /**
     * Each active faller drops by fallSpeed and takes x = startx + offset * columnStep / 10. With
     * columnStep 29, path row 0 at phase 9 gives -20 * 29 / 10 = -58, two columns left of its
     * start.
     */
    private void updateFallers() {
        for (int i = 0; i < MAX_FALLERS; i++) {
            if (fallers[i].active != EMPTY) {
                fallers[i].y += fallSpeed;
                fallers[i].x = fallers[i].startx
                        + fallPaths[fallers[i].path][fallers[i].phase]
                        * columnStep / 10;
                // Landing is tested before checkCatches runs, so a faller that reaches kissGroundY
                // this tick can no longer be caught.
                if (fallers[i].y >= kissGroundY) {
                    fallers[i].active = EMPTY;
                    fallersActive--;
                    addFallenKiss(fallers[i].x);
                    HALEffects.playSound(1);
                    HALEffects.vibrate(0);
                }
                fallers[i].phase++;
                // After the tenth phase the index stays on the last entry, holding the final
                // offset.
                if (fallers[i].phase == fallPaths[fallers[i].path].length) {
                    fallers[i].phase--;
                }
            }
        }
        checkCatches();
        // With spawnInterval 2 the counter goes 0, 1, 2, 3 and the fourth tick spawns.
        if (spawnTimer > spawnInterval) {
            spawnTimer = 0;
            spawnFallerAtRandom();
        } else {
            spawnTimer++;
        }
    }

}
