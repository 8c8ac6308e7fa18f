/*
 * Builds a single-item MIDP form for one of four dialogs chosen by formType: a 12-character name
 * entry, the text read from /res/info.txt, an on/off music choice, or the score text from
 * Util.buildScoreText. The form listens to its own ok command. commandAction reads the item
 * according to formType and then hands the display back to the owning GameCanvas. Name entry
 * passes the typed name to enterHighscore. Every other type first resets the canvas to its main
 * menu.
 */
package game;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

// MIDP-Klasse für verschiedene Dialogtypen
// typ 1 = Namenseingabe, 2 = Info, 3 = Musik, 4 = Highscores
public class DialogForm extends Form implements CommandListener {
    /**
     * Kept from buildForm so commandAction knows which item type to cast: 1 is a TextField, 3 a
     * ChoiceGroup, 2 and 4 a StringItem.
     */
    int formType;
    Command okCommand;
    GameCanvas owner;
    Item item;

    public DialogForm(GameCanvas owner, int formType) {
        super("DisMissed");
        this.owner = owner;
        okCommand = new Command("ok", Command.OK, 0);
        addCommand(okCommand);
        setCommandListener(this);
        buildForm(formType);
    }

    final void buildForm(int formType) {
        // Set before the item is created, so commandAction always reads the item the way it was
        // built.
        this.formType = formType;
        switch (formType) {
            case 1: // highscore eintragen
                // The name is limited to 12 characters and takes any text.
                item = new TextField("Trage dich in die Highscore-Liste ein", "", 12, TextField.ANY);
                break;
            case 2: // info
                // The info text is read once, when the form is built, not each time it is shown.
                item = new StringItem("Info", this.readInfoText());
                break;
            case 3: // musik
                item = new ChoiceGroup("Musik", Choice.EXCLUSIVE, new String[]{"an", "aus"}, null);
                break;
            case 4: // highscores
                item = new StringItem("Highscores", Util.buildScoreText());
        }
        append(item);
    }

    /**
     * Only the ok command is added, so cmd is not checked and the action depends on formType
     * alone.
     */
    public void commandAction(Command cmd, Displayable form) {
        switch (formType) {
            case 3: // musik
                // Index 0 is "an", so it turns sound on and stores it; anything else turns it off.
                Util.saveSoundSetting(((ChoiceGroup) item).getSelectedIndex() == 0);
                break;
            case 1:
                String playerName = ((TextField) item).getString();
                // Name entry returns to the canvas without the main menu, because enterHighscore
                // picks the next screen.
                owner.enterHighscore(playerName);
                Display.getDisplay(Fire.instance).setCurrent(owner);
                owner.repaint();
                return;
        }

        owner.showMainMenu();
        Display.getDisplay(Fire.instance).setCurrent(owner);
    }

    /**
     * Reads the resource one character at a time using the platform default encoding. If it cannot
     * be opened or read, the exception is printed and the fallback text is returned.
     */
    private String readInfoText() {
        StringBuffer b;
        InputStream is;
        InputStreamReader isr;
        try {
            is = getClass().getResourceAsStream("/res/info.txt");
            isr = new InputStreamReader(is);
            b = new StringBuffer();
            int it;

            while ((it = isr.read()) != -1) {
                b.append((char) it);
            }
            isr.close();
            return b.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "nothing found";

    }
}
