/*
 * Drives the game screen as a state machine on the static byte state: paint draws, and
 * keyPressed/keyReleased react, according to its value. An intro timer steps from the title (0)
 * through loading (1) to the main menu (2). Menu choices start games through GameState and pass
 * through intro screens 49 to 52, after which play state 7 hands keys and drawing to the current
 * GameScene. Round results come in through showRoundResult and lead to score views 77/78, winner
 * screen 60, game over 76, or the name-entry and highscore DialogForms. A RepaintThread repaints
 * every repaintDelayMs until repaintStopped is set, which clearRound does.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {
    Menu menu;
    GameScene round;
    /**
     * Both start images are loaded at construction and set to null right after they are drawn in
     * states 0 and 1, so their memory can be reclaimed.
     */
    Image titleImage = Util.loadImage("/res/s");
    Image loadingImage = Util.loadImage("/res/t");
    Image resultImage;

    /**
     * Assigned just before a figure is stored and replaced by 49 in the same branch.
     */
    static final int STATE_TRANSITION = 44;
    /**
     * Static, so GameState.showWinner can set it directly. It is written by the intro timer, the
     * key handlers and paint.
     */
    static byte state; // aktueller Bildschirmzustand

    /**
     * showNameEntry clears it and enterHighscore sets it, so a second ok on the same name form
     * adds no second score.
     */
    boolean highscoreEntered = false; // doppelten Highscore-Eintrag vermeiden
    int animTicks = 0; // Timer für Intro-Animation
    /**
     * showRoundResult replaces it with the array from GameState.bankScore: index 0 points, 1 bonus
     * plus energy/100, 2 the total. Index 2 is the value compared with the highscores and saved.
     */
    int[] resultStats = new int[4]; // Ergebnis-Stats der letzten Runde
    /**
     * Counts paints in states 77 and 78. Starting from 0, the 21st paint gives 21 > 20 and moves
     * on.
     */
    int frameCount = 0; // Frame-Zähler für Ergebnis-Anzeige
    boolean hintShown = false;
    int scrollX; // Scroll-Position des Lauftextes
    /**
     * Cleared when a key steps the intro screens, so screens 50 to 52 each set their starting x
     * once.
     */
    boolean textStarted = false; // Scrolltext bereits initialisiert?
    int tickCount = 0;
    /**
     * Shared stop flag: clearRound sets it and RepaintThread.startRepainting clears it.
     */
    boolean repaintStopped = true; // true solange kein Repaint-Thread läuft
    RepaintThread repaintThread;
    static int unusedCounter = 0;
    /**
     * Sleep between repaints in RepaintThread.run. The 191 ms wait in startRepaintThread is longer
     * than this value.
     */
    static int repaintDelayMs = 120;

    /**
     * Registers the canvas with GameState and gives Util the screen size first. Then it sets up
     * sound and scores, and starts the intro timer last, with state already 0.
     */
    public GameCanvas() {
        state = 0; // Start im Intro-Modus
        GameState.setCanvas(this);
        Util.setScreenSize(this);
        Util.checkSound();
        Util.loadScores();
        SoundPlayer.initSound();
        SoundPlayer.checkEnabled();
        startIntro();
    }

    // Level-Instanz setzen und Spielzustand aktivieren
    public void setRound(GameScene scene) {
        round = scene;
        // State 77 is kept because nextLevel calls showRoundResult(false) and then starts the next
        // turn. The result therefore stays up, and paint itself switches to 7 after 21 frames.
        if (state != 77) {
            state = 7; // playing
        }
    }

    /**
     * Presses drive play, step the intro screens and leave the winner screen. Menu navigation
     * happens on release.
     */
    protected void keyPressed(int key) {
        switch (state) {
            case 7: // playing
                if (round != null) {
                    round.handleKey(key, true);
                }
                break;
            case 49:
            case 50:
            case 51: // Zwischenscreens vorwärts
                // Each of 49, 50 and 51 steps to the next intro screen. Clearing textStarted lets
                // that screen set its own scroll start.
                ++state;
                textStarted = false;
                this.repaint();
                break;
            case 52: // letzter Zwischenscreen - Spiel neu starten
                // After the last intro screen, the round and intro image are dropped.
                // GameState.resetGame then builds fresh stats and starts a turn, whose setRound
                // call switches to state 7.
                clearRound();
                resultImage = null;
                System.gc();
                GameState.resetGame();
                break;
            case 60: // Siegerbildschirm
                // Leaving the winner screen goes to final evaluation 78. That state only advances
                // as it is repainted, so the repaint thread is started again.
                state = 78;
                startRepaintThread();
                this.repaint();
                break;
        }
        // Menüsteuerung für Spielmodus und Hauptmenü
        if ((state == 2 || state == 10) && key == Util.KEY_SOFT_RIGHT) {
            showMainMenu();
        }
    }

    protected void keyReleased(int key) {
        // Selections act on release. The fire branch reads menu.getCursorOffset: 0 to 4 are
        // main-menu entries, 10 and 11 the player count, 20–23, 120–123 and 220–223 figure
        // choices.
        switch (state) {
            case 10: // Untermenü
            case 2: // main menu
                switch (key) {
                    case Util.KEY_GAME_UP:
                    case KEY_NUM2:
                        menu.moveSelection(-1);
                        this.repaint();
                        break;
                    case Util.KEY_GAME_DOWN:
                    case KEY_NUM8:
                        menu.moveSelection(1);
                        this.repaint();
                        break;
                    case KEY_NUM5:
                    case Util.KEY_GAME_FIRE:
                        // Fire is ignored while menu is null.
                        if (menu == null) {
                            return;
                        }
                        switch (menu.getCursorOffset()) {
                            case 0: // Spielmodus-Menü
                                // Opens the game-mode submenu in state 10, where the same key
                                // handling applies.
                                menu = new Menu(2);
                                state = 10;
                                this.repaint();
                                break;
                            case 1: // music
                                showMusicForm();
                                break;
                            case 2: // highscore
                                showHighscores();
                                break;
                            case 3: // info
                                showInfoForm();
                                break;
                            case 4: // exit
                                Fire.exit();
                                break;
                            case 10: // 1 Spieler starten
                                // For one player the old round is cleared before the menu advances
                                // to the figure choice.
                                GameState.startGame(1);
                                clearRound();
                                menu.advance(); // Figurauswahl-Menü anzeigen
                                this.repaint();
                                break;
                            case 11: // 2 Spieler starten
                                GameState.startGame(2);
                                menu.advance();
                                this.repaint();
                                break;

                            // Figurauswahl Spieler 1
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                                // Offsets 20 to 23 map to figures 0 to 3 for player 1. For
                                // example, offset 22 stores figure 2, then menu.advance is called.
                                GameState.setChoice(0, menu.getCursorOffset() - 20);
                                menu.advance();
                                this.repaint();
                                break;

                            // Figurauswahl Spieler 1, danach Intro
                            case 120:
                            case 121:
                            case 122:
                            case 123:
                                state = STATE_TRANSITION;
                                // Offset 121 stores figure 1 for player 1. State 49 then starts
                                // the intro text, whose first paint loads the image for that
                                // figure.
                                GameState.setChoice(0, menu.getCursorOffset() - 120);
                                menu = null;
                                // direkt weiter zum Intro-Text
                                state = 49;
                                this.repaint();
                                break;

                            // Figurauswahl Spieler 2, danach Intro
                            case 220:
                            case 221:
                            case 222:
                            case 223:
                                state = STATE_TRANSITION;
                                // Same as above for slot 1; offset 223 stores figure 3.
                                GameState.setChoice(1, menu.getCursorOffset() - 220);
                                menu = null;
                                // direkt weiter zum Intro-Text
                                state = 49;
                                this.repaint();
                                break;
                        }
                        break;
                }
                break;
            case 60: // Siegerbildschirm
                this.repaint();
                break;
            case 76: // besiegt
                // On game over, key 1 restarts the active player with fresh stats but the same
                // figure and level.
                if (key == KEY_NUM1) {
                    clearRound();
                    GameState.resetPlayer();
                    state = 7;
                    this.repaint();
                    break;
                }
                if (key == KEY_NUM9) {
                    // Key 9 uses up one of the rounds that startGame set to the player count. With
                    // two players, the first press leaves 1 and starts the next turn with the
                    // player in turn order marked skipped. The second press reaches 0 and shows
                    // the highscores.
                    if (GameState.takeRound() == 0) {
                        showHighscores();
                        break;
                    }
                    GameState.skipNextTurn();
                    state = 7;
                }
                break;
            case 7: // playing
                if (round != null) {
                    round.handleKey(key, false);
                }
                break;
        }
    }

    void showInfoForm() {
        Display.getDisplay(Fire.instance).setCurrent(new DialogForm(this, 2));
    }

    void showMusicForm() {
        Display.getDisplay(Fire.instance).setCurrent(new DialogForm(this, 3));
    }

    /**
     * Cleared so the new name form can store exactly one score.
     */
    void showNameEntry() {
        highscoreEntered = false;
        Display.getDisplay(Fire.instance).setCurrent(new DialogForm(this, 1));
    }

    /**
     * After storing resultStats[2] once, follows the same decision as paint state 78, except that
     * running out of rounds opens the main menu instead of the highscores.
     */
    void enterHighscore(String name) {
        if (highscoreEntered) {
            return;
        }
        Util.addScore(name, resultStats[2]);
        highscoreEntered = true;
        clearRound();

        if (GameState.isOtherSkipped()) {
            if (GameState.takeRound() == 0) {
                showMainMenu();
            } else {
                GameState.skipNextTurn();
                state = 7; // playing
                this.repaint();
            }
        } else {
            state = 76; // besiegt
            this.repaint();
        }
    }

    void showHighscores() {
        Display.getDisplay(Fire.instance).setCurrent(new DialogForm(this, 4));
    }

    void showMainMenu() {
        // Drops the round and stops repainting before building a fresh main menu in state 2.
        clearRound();
        round = null;
        menu = new Menu(1);
        state = 2; // main menu
        this.repaint();
    }

    // Intro-Timerthread
    void startIntro() {
        Thread timer = new Thread() {
            boolean running = true;

            public void run() {
                while (running) {
                    try {
                        Thread.sleep(240L);
                        switch (state) {
                            case 0:
                            case 1:
                            case 2:
                                // intro
                                if (++animTicks > 11) {
                                    if (state < 2) {
                                        ++state;
                                        if (state == 2) {
                                            running = false;
                                            menu = new Menu(1);
                                        }
                                    }
                                    animTicks = 0; // Zähler zurücksetzen
                                    repaint();
                                }
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        };
        timer.start();
    }

    // Ergebnis anzeigen
    public void showRoundResult(int[] stats, boolean animate) {
        // From GameState, animate is true when the last life is lost and false on a level change.
        // With animate, a player in turn order already skipped leads to winner screen 60,
        // otherwise to 78. Without it, 77 only shows the result. frameCount restarts so 77 and 78
        // each last 21 paints.
        resultStats = stats;
        if (animate) {
            if (GameState.isOtherSkipped()) {
                state = 60; // Siegerbildschirm
            } else {
                state = 78; // Endauswertung
            }
        } else {
            state = 77; // ergebnis anzeigen
        }
        frameCount = 0;
    }

    public void paint(Graphics g) {
        // Some cases change state while drawing, so painting itself moves 77 and 78 onward.
        switch (state) {
            case 0: // title screen
                g.setColor(0);
                g.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
                g.drawImage(titleImage, Util.screenWidth / 2, Util.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                titleImage = null;
                break;
            case 1: // loading screen
                g.drawImage(loadingImage, Util.screenWidth / 2, Util.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                loadingImage = null;
                System.gc();
                break;
            case 2: // main menu
            case 10: // Untermenü
                menu.paint(g);
                break;
            case 7: // playing
                round.paint(g);
                break;
            // Intro-Text
            case 49:
                // Background and figure image are drawn only while no repaint thread runs, which
                // is the first paint of 49. Later repaints, including screens 50 to 52, redraw
                // only the bottom text strip.
                if (repaintStopped) {
                    menu = null;
                    g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
                    g.setFont(Util.getSmallFont());
                    g.setColor(0xFFFFFF);
                    // If the active player's figure is 0, one image is used; any other figure gets
                    // the other.
                    resultImage = GameState.isFigureUnset() ? Util.loadImage("/res/atyp") : Util.loadImage("/res/atus");
                    g.drawImage(resultImage, Util.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                }
                drawScrollingText(g, "Du befindest Dich im DisMissed Duell und Dein...");
                break;

            case 50:
                if (!textStarted) {
                    // Set once per screen. Because the repaint thread is already running,
                    // drawScrollingText does not reset it to 8.
                    scrollX = 4;
                    textStarted = true;
                }
                drawScrollingText(g, "Gegner zieht die Karte und macht sich mit...");
                break;
            case 51:
                if (!textStarted) {
                    scrollX = 8;
                    textStarted = true;
                }
                drawScrollingText(g, "Deinem Schwarm aus dem Staub...");
                break;
            case 52:
                if (!textStarted) {
                    scrollX = 8;
                    textStarted = true;
                }
                drawScrollingText(g, "Nun musst Du versuchen, sie wieder zu finden!");
                break;

            case 60: // Siegerbildschirm
                // Stops the repaint thread, so the winner screen stays still until a key press
                // moves on to 78.
                clearRound();
                g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
                g.setFont(Util.getSmallFont());
                g.setColor(0xFFFFFF);
                resultImage = Util.loadImage("/res/fuck");
                g.drawImage(resultImage, Util.screenWidth / 2, 8, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0xFFFFFF);
                g.drawString("CONGRATULATIONS", Util.screenWidth / 2, Util.screenHeight - 28, Graphics.TOP | Graphics.HCENTER);
                g.drawString("YOU'RE THE WINNER", Util.screenWidth / 2, Util.screenHeight - 14, Graphics.TOP | Graphics.HCENTER);
                resultImage = null;
                break;

            case 76: // game over
                GameScene.drawGameOver(g);
                break;

            case 77: // ergebnis anzeigen
                GameScene.drawScore(g, resultStats, false);
                // With the repaint thread at 120 ms per frame, 21 paints keep the result up for
                // about 21 × 120 = 2520 ms before play resumes.
                if (++frameCount > 20) {
                    state = 7; // playing
                }
                break;

            case 78: // Endauswertung
                GameScene.drawScore(g, resultStats, true);
                if (++frameCount > 20) {
                    // A total above Util.scores[6] opens name entry and parks the canvas in 79.
                    // Paint and the key handlers have no case for 79, so nothing happens until
                    // enterHighscore continues.
                    if (Util.scores[6] < resultStats[2]) {
                        showNameEntry();
                        state = 79;
                        break;
                    }
                    // Without a new highscore: if the player in turn order is skipped, a round is
                    // used up and the game shows the highscores at 0 or starts the next turn.
                    // Otherwise it shows game over 76.
                    clearRound();
                    if (GameState.isOtherSkipped()) {
                        if (GameState.takeRound() == 0) {
                            showHighscores(); // highscore
                            break;
                        }
                        GameState.skipNextTurn();
                        break;
                    }
                    state = 76; // game over
                }
                break;

        }
    }

    /**
     * Repaints only the 14-pixel bottom strip, draws the text at scrollX, then moves it 2 pixels
     * left. The first call starts the repaint thread and puts the text at x = 8.
     */
    void drawScrollingText(Graphics g, String text) {
        if (repaintStopped) {
            startRepaintThread();
            scrollX = 8;
        }
        g.setColor(0);
        g.fillRect(0, Util.screenHeight - 14, Util.screenWidth, 14);
        g.setColor(0xFFFFFF);
        g.drawString(text, scrollX, Util.screenHeight - 12, 0);

        scrollX -= 2;
        // Wraps once the text's right end passes x = 34. For example, a 100-pixel text at scrollX
        // −68 ends at 32 < 34 and jumps to screenWidth.
        if (scrollX + g.getFont().stringWidth(text) < 34) {
            scrollX = Util.screenWidth;
        }

    }

    static void enterEndState() {
        // Paint and the key handlers have no case for this state.
        state = 111;
    }

    /**
     * Releases the current GameScene and clears both references to it, this canvas's and
     * GameState.round.
     */
    public void clearRound() {
        // Setting repaintStopped makes any running RepaintThread stop at its next wake.
        repaintStopped = true;
        if (round != null) {
            round.release();
        }
        GameState.round = null;
        round = null;
        System.gc();
    }

    public void startRepaintThread() {
        // When repaintStopped is already false, no wait happens. A further RepaintThread is
        // started there without being stored in repaintThread.
        if (repaintStopped) {
            try {
                // Waits longer than one repaintDelayMs (120 ms), so a thread stopped through
                // repaintStopped has woken and left its loop before repaintStopped is cleared again.
                Thread.sleep(191L);
                repaintThread = new RepaintThread(this);
                repaintThread.startRepainting();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            RepaintThread thread = new RepaintThread(this);
            thread.startRepainting();
        }
    }

    // table-Daten laden (4-Byte-Einträge)
    public byte[][] loadTable(int n) {
        byte[] d = findDataSection("tab" + n);
        int position = 0;

        byte[][] arr = new byte[d.length / 4][4];
        for (int i = 0; i < arr.length; ++i) {
            for (int k = 0; k < 4; ++k) {
                arr[i][k] = d[position++];
            }
        }

        return arr;
    }

    // Abschnitt aus data.dat lesen
    public byte[] findDataSection(String category) {
        StringBuffer b = new StringBuffer();
        InputStream is;
        InputStreamReader isr;
        int separator = 200;
        try {
            is = getClass().getResourceAsStream("/res/data.dat");
            isr = new InputStreamReader(is);
            int ch;
            while ((ch = isr.read()) != -1) {
                char c = (char) ch;
                if (ch == separator) {
                    String in = b.toString();
                    if (in.startsWith(category)) {
                        isr.close();
                        return in.substring(category.length() + 1).getBytes();
                    }
                    b.delete(0, b.length());
                    continue;
                }
                b.append(c);
            }
            isr.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * All such threads read the same canvas flag, so setting repaintStopped stops each of them at
     * its next wake.
     */
    static class RepaintThread extends Thread {

        private final GameCanvas canvas;

        RepaintThread(GameCanvas canvas) {
            this.canvas = canvas;
        }

        public void startRepainting() {
            // Cleared before start, so the run loop does not exit on its first check.
            canvas.repaintStopped = false;
            this.start();
        }

        public void run() {
            while (!canvas.repaintStopped) {
                try {
                    sleep(repaintDelayMs);
                    // nur repainten solange der Thread nicht gestoppt wurde
                    if (!canvas.repaintStopped) {
                        canvas.repaint();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

}
