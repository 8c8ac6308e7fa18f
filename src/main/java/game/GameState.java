package game;

public class GameState {
    // Namen der Spielerwerte in playerStats
    static String[] statNames = {"figure", "lives", "punkte", "energie", "level", "underlevel", "bonuspunkte"};

    // Spielerkonfiguration: Slot 0 = Spieler 1, Slot 1 = Spieler 2
    static int[][] playerStats = {
            {0, 5, 0, 10000, 1, 1, 0, 0},
            {0, 5, 0, 10000, 1, 1, 0, 0}
    };

    static int playerCount;
    static int roundsLeft;
    static byte spareByte;
    static boolean firstPlayerActive;
    static GameScene round;
    static boolean unusedBool;
    static boolean unusedBool2;

    static GameCanvas canvas;
    static int[] playerFigures = new int[2]; // ausgewählte Spielfigur pro Spieler
    static boolean[] skipped = {false, false}; // true wenn Spieler nicht mehr an der Reihe ist

    // Rundenergebnis berechnen und anzeigen
    static void bankScore(boolean showEffects) {
        int player = activeIndex();
        // Gesamtpunkte = Punkte + Bonuspunkte + Restenergie
        int total = playerStats[player][2] + playerStats[player][6] + playerStats[player][3] / 100;
        // The result screen gets three entries: plain points, bonus plus energy share, and the
        // total.
        int[] result = {playerStats[player][2], playerStats[player][6] + playerStats[player][3] / 100, total};
        canvas.showRoundResult(result, showEffects);
        // Punkte in Gesamtwert übertragen, die Bonuspunkte sind damit verbucht
        playerStats[player][2] = total;
        playerStats[player][6] = 0;
    }

    // Punkte verbuchen und Ergebnis mit Auswertung anzeigen
    static void bankScoreNow() {
        bankScore(true);
    }

    public static void startGame(int player) {
        playerCount = player;
        // Each player gets one round, and takeRound counts it down to zero.
        roundsLeft = playerCount;
        firstPlayerActive = true;
    }

    // Index des aktiv spielenden Spielers (0 oder 1)
    static int activeIndex() {
        int player = firstPlayerActive ? 0 : 1;
        // Wenn dieser Spieler aussetzt, den anderen wählen
        if (skipped[player]) player = player == 1 ? 0 : 1;
        return player;
    }

    // Index nach Zugreihenfolge, ohne Aussetzen zu berücksichtigen
    static int turnIndex() {
        return firstPlayerActive ? 0 : 1;
    }

    public static int takeRound() {
        return --roundsLeft;
    }

    public static void setCanvas(GameCanvas gc) {
        canvas = gc;
    }

    public static void setChoice(int player, int figure) {
        playerFigures[player] = figure;
    }

    // true wenn der aktive Spieler die erste Spielfigur (Index 0) gewählt hat
    public static boolean isFigureUnset() {
        // Figure indices start at 0, so only the first figure counts as unset.
        return playerFigures[activeIndex()] < 1;
    }

    // Spielerstats des aktiven Spielers zurücksetzen, Figur und Level bleiben
    public static void resetPlayer() {
        int figure = playerStats[activeIndex()][0];
        int level = playerStats[activeIndex()][4];
        // Figure and level are kept. Lives return to 5, points and bonus to 0, energy to 10000,
        // underlevel to 1, and flags to 0.
        playerStats[activeIndex()] = new int[]{figure, 5, 0, 10000, level, 1, 0, 0};
        startTurn(true);
    }

    // Spieler nach Zugreihenfolge aussetzen lassen und neuen Zug starten
    static void skipNextTurn() {
        skipped[turnIndex()] = true;
        startTurn(true);
    }

    public static int[] currentStats() {
        return playerStats[activeIndex()];
    }

    // Bonus-Flag setzen; gibt zurück ob es der erste Bonus war
    public static boolean grantBonus(int flag) {
        boolean first = false;
        // Until bit 2 is set, any requested flag is replaced by 2, so the first bonus granted is
        // always 2 whatever the argument.
        if ((playerStats[activeIndex()][7] & 2) == 0) {
            flag = 2;
            first = true;
        }
        playerStats[activeIndex()][7] |= flag;
        PlayerSprite.activateEffect(flag);
        GameScene.requestRedraw();
        return first;
    }

    // Alle aktiven Bonus-Flags löschen
    static void clearBonuses() {
        playerStats[activeIndex()][7] = 0;
        PlayerSprite.deactivateEffect(4);
        PlayerSprite.deactivateEffect(8);
    }

    // Einzelnes Bonus-Flag entfernen
    public static void removeBonus(int flag) {
        playerStats[activeIndex()][7] &= ~flag;
        PlayerSprite.deactivateEffect(flag);
        GameScene.requestRedraw();
    }

    // Aktive Bonus-Flags als Byte zurückgeben
    public static byte bonusBits() {
        // The cast keeps only the low 8 bits; the flags used here are 2, 4 and 8.
        return (byte) playerStats[activeIndex()][7];
    }

    // Höchstes gesetztes Bonus-Bit als Stufe zurückgeben (8 -> 3, 4 -> 2, 2 -> 1, sonst 0)
    public static int highestBonusLevel() {
        int bits = playerStats[activeIndex()][7];
        int level = 3;
        // Checks bits 8, 4, 2 and 1 in that order. Bit 1 maps to level 0, the same as no bits.
        for (int flag = 8; flag > 0; flag /= 2) {
            if ((flag & bits) != 0) {
                return level;
            }
            level--;
        }
        return 0;
    }

    public static void gainLife() {
        playerStats[activeIndex()][1]++;
        GameScene.requestRedraw();
    }

    public static boolean isOtherSkipped() {
        return skipped[turnIndex()];
    }

    public static boolean isActiveSkipped() {
        return skipped[activeIndex()];
    }

    // Leben verlieren und zur nächsten Runde wechseln
    public static void loseLife() {
        round.setStopped();
        canvas.clearRound();
        playerStats[activeIndex()][1]--;
        // At zero lives the score is banked with evaluation and no new turn starts here; the
        // result screens decide what follows.
        if (playerStats[activeIndex()][1] == 0) {
            bankScoreNow();
            canvas.startRepaintThread();
            return;
        }
        playerStats[activeIndex()][7] = 0;
        if (playerCount > 1) {
            // With two players, turns alternate after every lost life.
            firstPlayerActive = !firstPlayerActive;
            if (playerStats[0][4] == playerStats[1][4]) {
                startTurn(false);
            } else {
                startTurn(true);
            }
        } else {
            startTurn(false);
        }
        GameScene.requestRedraw();
    }

    // Punkte für aktiven Spieler hinzufügen
    public static void addScore(int points) {
        playerStats[activeIndex()][2] += points;
        GameScene.requestRedraw();
    }

    public static void addBonusPoints(int points) {
        playerStats[activeIndex()][6] += points;
    }

    // Energie hinzufügen (in Hundert-Einheiten)
    public static void addEnergy(int amount) {
        // The argument counts in hundreds: addEnergy(-5) removes 500 of the starting 10000.
        playerStats[activeIndex()][3] += amount * 100;
        GameScene.requestRedraw();
        // This only shows a message; the turn goes on.
        if (playerStats[activeIndex()][3] <= 0) {
            round.setMessage("Keine Energie");
        }
    }

    // Nächstes Level starten
    public static void nextLevel() {
        round.setStopped();
        bankScore(false);
        canvas.clearRound();
        // Level is capped at 5. Going past it puts it back to 5 and ends at the winner screen
        // through showWinner.
        if (++playerStats[activeIndex()][4] > 5) {
            playerStats[activeIndex()][4]--;
            showWinner();
        } else {
            playerStats[activeIndex()][5] = 1; // sublevel zurücksetzen
            startTurn(true);
        }
    }

    public static int scoreOf(int index) {
        return playerStats[index][2];
    }

    // Unterlevel erhöhen, nach dem vierten folgt das nächste Level
    public static void advanceUnderlevel() {
        // Underlevels run 1 to 4. Reaching 5 calls nextLevel, which resets it to 1.
        if (++playerStats[activeIndex()][5] > 4) {
            nextLevel();
        }
    }

    // Spiel zurücksetzen (Neustart)
    public static void resetGame() {
        skipped = new boolean[]{false, false};
        roundsLeft = playerCount;
        playerStats = new int[][]{
                {playerFigures[0], 5, 0, 10000, 1, 1, 0, 0},
                {playerFigures[1], 5, 0, 10000, 1, 1, 0, 0}
        };
        startTurn(true);
    }

    // Letztes Level geschafft: Siegerbildschirm, Spieler ist nicht mehr an der Reihe
    private static void showWinner() {
        GameCanvas.state = 60;
        // Marks the player who finished, also when the turn had fallen back to them.
        skipped[activeIndex()] = true;
    }

    static void returnToMenu() {
        canvas.showMainMenu();
    }

    // Neuen Zug starten; überspringt den Spieler falls er aussetzt
    private static void startTurn(boolean bonusPause) {
        int player = firstPlayerActive ? 0 : 1;
        // Same selection as activeIndex.
        if (skipped[player]) player = player == 1 ? 0 : 1;
        playerStats[player][3] = 10000; // Energie zurücksetzen
        playerStats[player][7] = 0;
        clearBonuses();
        // GameScene gets a 1-based player number.
        round = new GameScene(player + 1, playerStats[player][4], playerStats[player][5], playerStats[player][0]);
        canvas.setRound(round);
        canvas.startRepaintThread();
    }
}
