/*
 * Static helpers shared across the game: key codes, screen size, monospace fonts, image loading
 * and a seven-entry high score table with names. Scores and the sound setting persist as strings
 * through RecordStorage, under keys sc_1 to sc_7, scn_1 to scn_7 and sou_. loadScores fills the
 * arrays from storage, and addScore inserts a score and writes the whole table back. The sound
 * setting read or saved here switches SoundPlayer on or off.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

abstract class Util {
    static String text = "";
    /**
     * addScore keeps this in descending order, with the best score at index 0.
     */
    static int[] scores = {0, 0, 0, 0, 0, 0, 0};
    static String[] scoreNames = {"", "", "", "", "", "", ""};
    final static int defaultSpacing = 16;


    /**
     * Number keys report their character codes, as MIDP defines.
     */
    final static int KEY_NUM6 = '6';
    final static int KEY_NUM4 = '4';
    final static int KEY_NUM2 = '2';
    final static int KEY_NUM8 = '8';
    final static int KEY_NUM5 = '5';
    final static int KEY_NUM3 = '3';
    final static int KEY_SOFT_RIGHT = -7;
    final static int KEY_SOFT_LEFT = -6;
    final static int KEY_GAME_UP = -1;
    final static int KEY_GAME_DOWN = -2;
    final static int KEY_GAME_LEFT = -3;
    final static int KEY_GAME_RIGHT = -4;
    final static int KEY_GAME_FIRE = -5;
    final static int KEY_STAR = '*';
    final static int KEY_HASH = '#';

    /**
     * These defaults hold until setScreenSize copies the canvas size.
     */
    static int screenWidth = 176;
    static int screenHeight = 208;

    public static Font getSmallFont() {
        return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static Font getSmallBoldFont() {
        return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public static Font getLargeBoldFont() {
        return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    public static Font getSmallUnderlinedFont() {
        return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
    }

    static void loadScores() {
        final RecordStorage rs = new RecordStorage();

        for (int i = 1; i < 8; i++) {
            String sc = rs.getValue("sc_" + i);
            String nm = rs.getValue("scn_" + i);

            // An empty stored score counts as 0 and leaves that slot's name unchanged.
            if (sc.length() < 1) {
                scores[i - 1] = 0;
            } else {
                scores[i - 1] = Integer.parseInt(sc);
                scoreNames[i - 1] = nm;
            }
        }
    }

    static String buildScoreText() {

        String table = "\n";
        for (int i = 0; i < scores.length; i++) {
            String s = scoreNames[i].length() > 0 ? scoreNames[i] : "---";
            // Each entry is the score, a newline, the name or ---, then CRLF; an empty slot gives
            // 0, a newline, ---.
            table = table + scores[i] + "\n" + s + "\r\n";
        }
        return table;
    }

    static void checkSound() {
        // Only a value containing aus turns sound off; any other value leaves the current setting
        // unchanged.
        if (new RecordStorage().getValue("sou_").indexOf("aus") > -1)
            SoundPlayer.disable();
    }

    static void saveSoundSetting(boolean sound) {
        if (sound) {
            // putValue takes the value first and the key second.
            new RecordStorage().putValue("an", "sou_");
            SoundPlayer.enable();
        } else {
            new RecordStorage().putValue("aus", "sou_");
            SoundPlayer.disable();
        }
    }

    /*        Save the best 7 in scores     */
    static void addScore(String name, int score) {
        int i;
        for (i = 0; i < 7; i++) {
            // The strict comparison puts a tie below the existing entry, and a score not above any
            // entry is not stored, though the table is still rewritten. Example: {50, 30, 0, ...}
            // plus 40 inserts at index 1, giving {50, 40, 30, 0, ...} and dropping the old last
            // entry.
            if (score > scores[i]) {
                for (int j = 6; j > i; j--) {
                    scores[j] = scores[j - 1];
                    scoreNames[j] = scoreNames[j - 1];
                }

                scores[i] = score;
                scoreNames[i] = name;
                break;
            }
        }
        final RecordStorage rs = new RecordStorage();
        for (int i2 = 0; i2 < 7; i2++) {
            rs.putValue(scores[i2] + "", "sc_" + (i2 + 1));
            rs.putValue(scoreNames[i2], "scn_" + (i2 + 1));
        }
    }

    static Image loadImage(String name) {
        Image img = null;
        try {
            // Appends .png to the given path.
            img = Image.createImage(name + ".png");
        } catch (Exception ex) {
            // On failure the game enters its end state, and null is returned to the caller.
            GameCanvas.enterEndState();
            System.out.println(name);
        }
        return img;
    }

    static void setScreenSize(GameCanvas canvas) {
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
    }

}
