/*
 * Holds and paints a text menu; menuState picks the list: 1 main menu, 2 player count, 3 and 4
 * gender for players 1 and 2. The constructor sets up states 1 and 2. advance then switches to the
 * gender list and moves to the next state, and moveSelection wraps the cursor. getCursorOffset
 * packs state and selection into one code for the caller and, in state 2, records the player count
 * that state 3 reads. paint redraws the whole screen from the background image on every call.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {

    int selection;
    int maxIndex;
    int menuState;


    final Image background = Util.loadImage("/res/BG");

    final String[] mainItems = {"START", "SETTINGS", "HIGHSCORE", "INFO"};
    final String[] playerItems = {"1 PLAYER", "2 PLAYER"};
    final String[] genderItems = {"MALE", "FEMALE"};
    final String[] labels = {"DUMMY", "MAIN MENU", "PLAYERS", "PLAYER 1", "PLAYER 2"};

    String[] currentItems;

    int lineSpacing = 10;
    int firstLineY = 26;

    boolean changed;
    boolean twoPlayers = false;

    Image[] icons = new Image[4];

    /**
     * Only states 1 and 2 set up a list here; other states leave currentItems null.
     */
    public Menu(int state) {
        menuState = state;

        if (menuState == 1) {
            changed = false;
            currentItems = mainItems;
            maxIndex = mainItems.length - 1;

            selection = 0;
        } else if (menuState == 2) {
            changed = false;
            selection = 0;
            maxIndex = playerItems.length - 1;
            currentItems = playerItems;
            // Moves the list down from 26 to 42. The gender states reached through advance keep
            // this value, which leaves row 26 free for their title.
            firstLineY = 42;

        }
    }


    /**
     * Resets the cursor and shows the gender list whatever the state; called in state 2 it moves
     * to 3, and in state 3 to 4.
     */
    public void advance() {
        selection = 0;
        maxIndex = genderItems.length - 1;
        currentItems = genderItems;

        changed = false;

        menuState++;

    }

    /**
     * Packs state and selection into one code: the main menu gives 0..3, state 2 gives 10/11,
     * state 3 gives 120/121 with one player or 20/21 with two, and state 4 gives 220/221. In state
     * 2 it also sets twoPlayers, so this must be called there before advancing.
     */
    public int getCursorOffset() {
        if (menuState == 2) {
            if (selection == 0) {
                twoPlayers = false;
            } else {
                twoPlayers = true;
            }
            return selection + 10;
        } else if (menuState == 3) {
            if (!twoPlayers) {
                return selection + 120;
            }
            return selection + 20;
        } else if (menuState == 4) {
            return selection + 220;
        }

        return selection;
    }

    public void moveSelection(int delta) {
        // Wraps at both ends. Example: with maxIndex 3, -1 becomes 3 and 4 becomes 0; a larger
        // step such as 3 + 2 also lands on 0 rather than wrapping by modulo.
        selection += delta;
        if (selection < 0)
            selection = maxIndex;
        if (selection > maxIndex)
            selection = 0;
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
        // This color is the one the strings below are drawn in.
        g.setColor(0xcc0099);
        g.drawImage(background, 0, 0, 0);

        g.setFont(Util.getSmallUnderlinedFont());
        g.setFont(Util.getSmallFont());

        switch (menuState) {
            case 1:
            case 2:
            case 3:
            case 4:


                // the player menus get a title line above the items
                if (menuState > 2) {
                    g.setFont(Util.getSmallUnderlinedFont());
                    // labels is indexed by menuState, so states 3 and 4 get the player titles.
                    g.drawString(labels[menuState], Util.screenWidth / 2, 26, Graphics.HCENTER | Graphics.TOP);
                    g.setFont(Util.getSmallFont());
                }

                for (int i = 0; i < currentItems.length; i++) {
                    String s = currentItems[i];
                    if (i == selection)
                        s = "-> " + s + " <-";

                    // Example: item 1 in state 2 is drawn at 42 + 1 * 10 = 52.
                    g.drawString(s, Util.screenWidth / 2, firstLineY + i * lineSpacing, Graphics.HCENTER | Graphics.TOP);
                }

                break;
        }

    }
}
