/*
 * Draws a horizontally scrolling row of scenery sprites, all cut by clipping from one sheet that
 * is loaded only for type 5. Each entry of items places one sourceRects region at a world x and a
 * fixed y. drawItems adds the scroll offset, skips entries that are off screen or in a gap near
 * threshold, and stops at the right edge. drawAt draws a single sprite and records its position,
 * which getBounds later reports. The most recently built Lane is stored in the static instance.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Lane {
    Image image;
    static Lane instance;
    /**
     * Each row is {x, y, width, height} in the sheet; items refer to rows by index.
     */
    public final int sourceRects[][] = {{0, 0, 22, 51}, {0, 0, 22, 51}, {0, 0, 15, 34}, {15, 0, 12, 34}, {27, 0, 11, 34}, {38, 18, 24, 15}, {39, 0, 12, 17}, {51, 0, 11, 17}};
    final int spacing2 = 20;
    /**
     * Integer division makes 22 / 10 equal 2.
     */
    final int step = sourceRects[0][2] / 10;
    /**
     * Each entry is {sourceRects index, world x, y}, ascending in x so drawItems can stop at the
     * first one past the right edge. The Util.screenWidth terms use its value at the moment this
     * Lane is constructed.
     */
    final int[][] items = {
            {3, 0, 8 * 2}, {6, 6 * 5, 30}, {4, 3 * 20, 8 * 2},
            {3, 3 * 20 + 14, 8 * 2}, {7, 88, 12 * 5}, {7, 110, 14 * 5},
            {5, 128, 31 * 2}, {6, 140, 16 * 2},
            {7, 160, 14 * 2}, {4, Util.screenWidth * 2 - sourceRects[4][2], 8 * 2},
            {3, Util.screenWidth * 2, 8 * 2},
            {6, Util.screenWidth * 2 + 50, 6 * 5},
            {4, Util.screenWidth * 2 + 100, 8 * 2},
            {3, Util.screenWidth * 2 + 131, 8 * 2},
            {7, Util.screenWidth * 2 + 168, 14 * 2},
            {7, Util.screenWidth * 2 + 190, 30},
    };

    int posX;
    int posY;

    /**
     * Items are hidden whose screen x is more than threshold - 60 and less than threshold + 40; at
     * the default -600 that covers -660 to -560, exclusive.
     */
    int threshold = -30 * 20;
    boolean hideFive = false;

    boolean active = false;

    static boolean changed = false;
    static PlayerSprite listener;

    public Lane(int type) {
        // Any other type leaves image null.
        if (type == 5) {
            image = Util.loadImage("/res/b/add5");
        }
        instance = this;
    }

    public void drawAt(Graphics g, int x, int y) {
        posX = x;
        posY = y;

        g.setClip(x, y, sourceRects[2][2], sourceRects[2][3]);
        g.drawImage(image, x - sourceRects[2][0], y - sourceRects[2][1], 0);
    }

    public int[] getBounds(boolean corners) {
        if (corners) {
            // The width is 15 * 3 / 2 = 22 pixels, wider than the 15-pixel sprite drawAt draws;
            // the height is 34.
            return new int[]{posX, posY, sourceRects[2][2] * 3 / 2, sourceRects[2][3]};
        } else {
            return null;
        }
    }

    public static void setListener(PlayerSprite _listener) {
        listener = _listener;
        // Setting changed marks that a listener has been set.
        changed = true;
    }

    public void drawItems(Graphics g, int x) {
        int start = 0;
        for (int i = 0; i < items.length; i++) {
            // This search compares world x with the raw offset; if no entry exceeds x, drawing
            // starts from the first entry.
            if (items[i][1] > x) {
                start = i;
                break;
            }
        }
        for (int i = start; i < items.length; i++) {
            if (items[i][1] + x > Util.screenWidth) {
                break;
            }
            int k = items[i][0];

            // Example: the item at world x 30 uses rect 6, width 12; with x = -50 its screen x is
            // -20, and -20 + 12 = -8 < 0, so it is skipped.
            if (items[i][1] + x + sourceRects[k][2] < 0) {
                // still left of the screen
            } else if (hideFive && items[i][0] == 5) {
                // type 5 items are hidden
            } else if (items[i][1] + x < threshold + 40 && items[i][1] + x > threshold - 60) {
                // inside the gap around the threshold

            } else {
                g.setClip(items[i][1] + x, items[i][2], sourceRects[k][2], sourceRects[k][3]);
                // Subtracting the region's origin puts that corner of the sheet at the clip's
                // origin.
                g.drawImage(image, items[i][1] + x - sourceRects[k][0], items[i][2] - sourceRects[k][1], 0);
            }
        }
    }
}
