/*
 * Draws the status strip across the top of the screen. The strip is a band of the HUD color
 * holding the player picture, a lives icon, lives and score counts, an energy bar, a bonus icon
 * and the active player number. drawBackground paints the fixed parts and then forces every value
 * to repaint. Otherwise drawHudAll compares each value from GameState with the last one drawn,
 * kept in static fields, and repaints only the cells that changed. Every region is clipped and
 * cleared with the color from setColor, which is 0 until setColor is called. Digits and icons are
 * cut from sprite sheets by clipping and offsetting the whole image.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {
    static boolean ready = false;

    static Image digitsImage = Util.loadImage("/res/i/num");
    static Image barImage = Util.loadImage("/res/i/cp");
    static Image playerImage = Util.loadImage("/res/i/pl");
    static Image iconImage;

    /**
     * Pixel height of the strip; drawBackground clips and fills exactly this many rows from the
     * top.
     */
    static int height = 15;

    /**
     * Holds {x, y, width, height}: the bar is 67 by 3 pixels, taken from the top-left corner of
     * barImage.
     */
    static final int[] barRect = {0, 0, 67, 3};
    static final int[] barPos = {28, 11};

    static final int[] livesPos = {4, 1};
    /**
     * Source region of the lives icon inside barImage, 5 by 5 pixels at (88, 1).
     */
    static final int[] livesIconRect = {88, 1, 5, 5};

    static final int[] bonusPos = {6, 8};
    /**
     * Bonus icons sit side by side in barImage, each 7 pixels wide, starting at x = 67, one per
     * level.
     */
    static final int[] bonusRect = {67, 0, 7, 8};

    /**
     * Each glyph is 4 by 5 pixels, and glyph k starts at x = 4 * k in digitsImage.
     */
    static final int[] digitSize = {4, 5};

    /**
     * Cached values last drawn; lastEnergy starts at 10000, the full scale used by drawEnergyBar.
     */
    static int lastScore = 0;
    static int lastEnergy = 10000;
    static int lastBonus = 0;
    static int lastPlayer = 0;
    static int lastLives = 3;
    static int color;

    static void setColor(int _color) {
        color = _color;
    }

    static int getHeight() {
        return height;
    }

    static void markReady() {
        ready = true;
    }

    static void drawBackground(Graphics g) {
        g.setClip(0, 0, Util.screenWidth, height);
        g.setColor(color);
        g.fillRect(0, 0, Util.screenWidth, height);

        // The picture is centered 12 pixels left of the screen middle, which leaves room for the
        // player number on its right.
        g.drawImage(playerImage, Util.screenWidth / 2 - 12, livesPos[1] + 1, Graphics.HCENTER | Graphics.TOP);

        g.setClip(livesPos[0], livesPos[1], livesIconRect[2], livesIconRect[3]);
        // Shifts the image so that its region at livesIconRect's origin lands on livesPos:
        // x = 4 - 88 = -84.
        g.drawImage(barImage, livesPos[0] - livesIconRect[0], livesPos[1] - livesIconRect[1], 0);

        // Passing true repaints every value even when it matches the cache, because the fill above
        // erased them.
        drawHud(g, true);
    }

    public static void drawHud(Graphics g, boolean redraw) {
        drawHudAll(g, redraw, false);
    }

    public static void drawHudAll(Graphics g, boolean redraw, boolean drawBackground) {
        if (drawBackground) {
            drawBackground(g);
            return;
        }

        // Indices used here: 1 is lives, 2 is score, 3 is energy, 7 is bonus.
        final int[] stats = GameState.currentStats();

        if (stats[1] != lastLives || redraw) {
            lastLives = stats[1];
            // The right edge is 4 + 5 * 2 = 14. Lives digits use the shifted glyph row.
            drawNumberPadded(g, lastLives, livesPos[0] + livesIconRect[2] * 2, livesPos[1] + 1, true);
        }

        if (stats[2] != lastScore || redraw) {
            lastScore = stats[2];
            // The score is right-aligned 4 pixels in from the right screen edge.
            drawNumberPadded(g, lastScore, Util.screenWidth - livesPos[0], livesPos[1] + 1, false);
        }

        if (stats[3] != lastEnergy || redraw) {
            lastEnergy = stats[3];
            drawEnergyBar(g, lastEnergy);
        }

        if (stats[7] != lastBonus || redraw) {
            lastBonus = stats[7];
            drawBonus(g, lastBonus);
        }

        final int player = GameState.activeIndex();

        if (player != lastPlayer || redraw) {
            lastPlayer = player;
            // The number's right edge sits two glyph widths past the picture's right edge, so a
            // one-digit number leaves a 4-pixel gap. The index is shown 1-based.
            drawNumberPadded(g, player + 1, Util.screenWidth / 2 + playerImage.getWidth() / 2 - 12 + digitSize[0] * 2, livesPos[1] + 1, false);
        }

        // Leaves the HUD color current for whatever the caller draws next.
        g.setColor(color);
    }

    private static void drawEnergyBar(Graphics g, int val) {
        g.setClip(barPos[0], barPos[1], barRect[2], barRect[3]);
        g.drawImage(barImage, barPos[0], barPos[1], 0);


        // covers the part of the bar beyond val out of 10000
        g.setColor(color);
        // Example: val 5000 gives 5000 * 67 / 10000 = 33, so the fill starts at x = 61 and the
        // clip stops it at 95, leaving 33 bar pixels visible. A val above 10000 starts the fill
        // past the clip, so the full bar shows.
        g.fillRect(val * barRect[2] / 10000 + barPos[0], barPos[1], barRect[2], barRect[3]);
    }


    private static void drawBonus(Graphics g, int val) {

        g.setClip(bonusPos[0], bonusPos[1], bonusRect[2], bonusRect[3]);

        g.setColor(color);
        g.fillRect(bonusPos[0], bonusPos[1], bonusRect[2], bonusRect[3]);

        // A zero bonus leaves the cell cleared.
        if (val == 0) return;

        final int level = GameState.highestBonusLevel();

        // Level 1 shows the icon at x = 67, and each higher level shows the next 7-pixel slot.
        // Example: level 2 gives 6 - 67 - 7 = -68, which exposes x = 74.
        g.drawImage(barImage, bonusPos[0] - bonusRect[0] - (level - 1) * bonusRect[2], bonusPos[1], 0);

    }

    static void drawNumber(Graphics g, int val, int x, int y) { // right justify - right side starts at x
        int d = val;

        // Loops while d is at least 1, drawing the lowest digit right to left on each pass; zero
        // or negative values draw nothing. Storing digit + 1 in d puts glyph d under the clip.
        while (d * 10 >= 10) {
            d = d % 10;
            d += 1;
            g.setClip(x - digitSize[0], y, digitSize[0], digitSize[1]);
            g.drawImage(digitsImage, x - d * digitSize[0], y, 0);
            x -= digitSize[0];
            d = val / 10;
            val /= 10;
        }
    }


    private static void drawNumberPadded(Graphics g, int val, int x, int y, boolean shiftUp) {
        int digit;
        boolean oneDrawn = false;
        // shiftUp raises the image 5 pixels, so the second glyph row of digitsImage shows.
        int trim = shiftUp ? 5 : 0;

        // The oneDrawn test makes zero draw a single 0. Example: 307 at x = 172 draws 7 at 168, 0
        // at 164 and 3 at 160.
        while (val * 10 >= 10 || (oneDrawn == false && val == 0)) {
            oneDrawn = true;
            digit = val % 10;
            g.setClip(x - digitSize[0], y, digitSize[0], digitSize[1]);
            g.setColor(color);
            // Each cell is cleared before its glyph, so a new digit does not overlap the old one.
            g.fillRect(x - digitSize[0], y, digitSize[0], digitSize[1]);

            g.drawImage(digitsImage, x - (digit + 1) * digitSize[0], y + (-1) * trim, 0);
            x -= digitSize[0];
            val /= 10;
        }
    }

}
