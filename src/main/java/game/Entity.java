package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprites, welche in der Welt
 * vorhanden sind, also nicht
 * der Spieler.
 */
public class Entity {

   /** Die benutzten Sprite-Bilder. */
   final static Image[] sprites = {
         Util.loadImage("/res/i/geg1"),
         Util.loadImage("/res/i/items"),
         Util.loadImage("/res/i/schilder"),
         Util.loadImage("/res/i/wasser")};
   final int floorY = Hud.getHeight();
   /** Ob das Entity noch wirkt und zu welchem Zustand es gehört. */
   boolean active = true, touched = false;
   /** Breite und Höhe eines Frames je Bilddatei. */
   public final byte[][] sizes = {
         {17, 17}, {12, 12}, {20, 17}, {
            (byte) sprites[3].getWidth(),
            (byte) sprites[3].getHeight()}
   };
   /** Zähler für die Schilder und globaler Versatz. */
   static int idCounter = 1, globalOffset;
   /** Wie oft das Entity noch verschoben wird. */
   int lastGlobalOffset = globalOffset;
   /**
    * 17 * 2 / 3 = 11 pixels per column; halfSize below is 8. Row 3 of sizes is cast to byte, so it
    * only holds the image size up to 127 pixels.
    */
   final int stepWidth = sizes[0][0] * 2 / 3;
   /** Die Hälfte der Breite eines Objekts. */
   final byte halfSize = (byte) (sizes[0][0] / 2);
   /** Die Art und die ID des Items, zum Auslesen. */
   byte[] spec;
   /** Breite und Höhe des jeweiligen Items. */
   byte[] size;
   /** Das für dieses Item benutzte Bildmaterial. */
   Image image;
   /** Die Startposition vor Animation. */
   int startX;
   /**
    * Passed to GameScene.setPendingRemoval; only the level constructor sets it.
    */
   boolean fromSpawn = false;
   /** {
         Bilddatei, Zeile, Spalte, Punkte, Bonuspunkte, Energie, Sprung,
         Lebenserhöhung, Leben, Bonusart, Bonus-Item
   }
    */
   public final byte[][] specs = {
         {3, 0, 0, 0, 0, 0,                  0,  0, 0,   0, 0},
         {2, 0, 2, 100, 0, 0,                0,  0, 0,   0, 1},
         {2, 2, 0, 0, 0, 0,                  0,  0, 0,   2, 1},
         {2, 1, 2, 0, 0, 0,                  0,  0, 0,   4, 1},
         {2, 2, 2, 0, 0, 0,                  0,  0, 0,   8, 1},
         {2, 1, 1, 0b1111111, 0b101000, 0b100,
                                             0,  0, 0,   0, 1},
         {2, 2, 1, 0, 0b1111111, 0,
                                             0,  0, 0,   0, 1},
         {2, 1, 0, 0b11110, 0,               0b1,0, 0,   0, 0, 1},
         {2, 0, 0, 0b110010, 0,              0b1,0, 0,   0, 0, 1},
         {2, 0, 1, 0b1100100, 0,             0b10, 0,0,  0, 0, 1},
         {1, 0, 0, 0, 0,                     0,  1, 0,   0, 0, 0},
         {1, 3, 2, 0, 0,                     -3, 0, 0,   0, 0, 0},
         {1, 3, 1, 0, 0,                     -2, 0, 0,   0, 0, 0},
         {1, 1, 0, 0b11110, 0,               0,  1, 0,   1, 0, 0},
         {1, 2, 0, 0b11110, 0,               0,  1, 0,   1, 0, 0},
         {1, 3, 0, 0b1010000, 0,             0,  1, 0,   1, 0, 0},
         {1, 0, 1, 0, 0,                     0,  1, 0,   0, 0, 0},
         null,
         null,
         {100, 0, 0, 0, 0,                   0,  0, 0,   0, 0, 0},
         {4, 0, 0, 0, 0,                     0,  0, 0,   0, 0, 0},
         {101, 0, 0, 0, 0,                   0,  0, 0,   0, 0, 0}
   };
   /** Bild-Zellen der animierten Typen 13 bis 16. */
   final byte[][] animFrames = {
         {1, 1}, {2, 1}, {3, 1}, {0, 2}};
   /** Optionale Alternativ-Animations-Paare. */
   final byte[][] altFrames = {
         {2, 2}, {2, 2}, null, null}, cycleFrames
         /** Animations-Folgen der Typen 13 bis 16. */
   = {{0, 0, 1, 0, 0, 0, 0, 1, 0, 1}, {1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1},
      {-1}, {0, 1}
   }, pathOffsets
   /** Bewegungs-Schritte von Typ 14. */
   = {
      {(byte) -halfSize, 0},
      {(byte) (-halfSize * 2 / 3), (byte) (halfSize / 2)},
      {(byte) (-halfSize / 3), halfSize},
      {0, halfSize},
      {0, (byte) (halfSize / 8)},
      {(byte) (-halfSize / 8), 0},
      {halfSize, 0},
      {(byte) (halfSize / 3), (byte) (-halfSize / 8)},
      {(byte) (halfSize * 2 / 3), (byte) -halfSize},
      {0, (byte) -halfSize},
      {0, (byte) (-halfSize / 2)},
      {(byte) (halfSize / 8), 0}},
   pathStart = {
      {(byte) (-halfSize * 2 / 3),
       -100}
   };
   /**
    * For type 14 this is pathOffsets. With halfSize 8 its twelve x steps are -8, -5, -2, 0, 0, -1,
    * 8, 2, 5, 0, 0, 1, and x and y both add up to 0, so a full cycle closes. It needs one row per
    * entry of cycleFrames[1]. For type 15 it is pathStart, of which only the x step -5 is read.
    */
   byte[][] pathSteps = null;
   /** Pfad von Typ 14 nach dem Treffer. */
   final byte[][] pathFrames = 
   {
      {0, (byte) (halfSize / 2)},
      {(byte) (-halfSize / 4), (byte) (halfSize / 2)},
      {(byte) (-halfSize / 3), (byte) (halfSize / 2)},
      {(byte) (-halfSize / 2), (byte) (halfSize / 2)},
      {(byte) (-halfSize / 2), (byte) (halfSize / 4)},
      {(byte) (-halfSize / 2), (byte) (halfSize / 4)},
      {(byte) (-halfSize / 2), (byte) (halfSize / 4)}
   };
   /**
    * animLeft is the last index of the cycle, where animStep restarts.
    */
   byte animLeft, animStep;
   /**
    * Set for types 13 to 16 only.
    */
   boolean special = false;
   /**
    * flyFrames is the cycle from cycleFrames. flyOffsets is the {row, column} cell shown where the
    * cycle holds a positive value. Type 15 has the cycle {-1}, so it always shows its base cell.
    */
   byte[] flyFrames = null, flyOffsets = null;
   /** BEWEGUNG UND POSITION IN DER WELT:
     * Aktuelle vertikale Position. */
   int screenY, worldX, type, slot;
   /** Wie viele Leben hat diese Figur noch? */
   byte lives;
   int stepX, stepY, moveTicks, targetY, distanceX;
   Entity parent = null;
   /** Aktuelle Position {x, y}. */
   int[] pos = null;
   /** Ob das Ziel nicht mehr verfolgt wird. */
   boolean trackDisabled = false;
   /** Parameter für die Positionsberechnung. */
   int pathOffset, pathColumn, column;
   GameScene world;
   /**
    * drawOverlay ends a hit entity through this countdown. At 3 and 1 the sprite is drawn, and at 2
    * and 0 only the score. At -1 removal is requested and the sprite is drawn once more.
    */
   int drawX, shotTimer = 4;
   /** Ob es schon getroffen wurde. */
   boolean dead = false, eating = false;
   int drawOffsetX = 0, drawOffsetY = 0;

   /**
    * Setzt den globalen Versatz auf 0.
    */
   static void resetCounter() {
      globalOffset = 0;
   } // end of resetCounter()

   /**
    * Überschreibt den Counter mit dem
    * übergebenen Wert.
    * @param counter Der Wert auf den der ID counter gesetzt wird.
    */
   public static void setIdCounter(int counter) {
      idCounter = counter;
   } // end of setIdCounter()

   /**
    * Erhöht den globalOffset mit dem übergebenen Wert.
    * @param delta Der Wert um den der globalOffset erhöht wird.
    */
   public static void addGlobalOffset(int delta) {
      globalOffset += delta;
   } // end of addGlobalOffset()

   /**
    * Leerer Konstruktor.
    */
   public Entity() {
   } // end of ()

   /**
    * Ein Entity, welches sich in fünf Schritten
    * auf die Spielerin zubewegt.
    *
    * @param ps Die Spielerin.
    * @param tX x-Koordinate der Startposition.
    * @param tY y-Koordinate der Startposition.
    */
   public Entity(PlayerSprite ps, int tX, int tY) {
      int[] p = ps.getBounds();
      // One fifth of the distance to the top-left of the player's hit box. Integer division means
      // a gap of 23 gives steps of 4, ending 3 short.
      stepX = (p[0] - tX) / 5;
      stepY = (p[1] - tY) / 5;
      moveTicks = 0;
      spec = specs[2];
      image = sprites[spec[0] - 1];
      size = sizes[spec[0] - 1];
      pos = new int[]{tX, tY};
   } // end of ()

   public boolean moveAndCheckHit(Graphics g, PlayerSprite ps) {
      // Moves on ticks 0 to 4, five steps in all, then returns false without drawing.
      if (moveTicks++ > 4) return false;

      pos[0] += stepX;
      pos[1] += stepY;

      byte specX = spec[2];
      byte specY = spec[1];

      // Schlagt zu!
      int[] p = ps.getBounds();

      // Hits while the shot's x is left of the first third of the player box and its y lies within
      // 5 pixels of the box top. Energy drops by 3 on every such tick.
      if (p[0] + p[2] / 3 > pos[0] &&
            p[1] < pos[1] + 5 &&
            p[1] > pos[1] - 5) {
         GameState.addEnergy(-3);
      } // end of if ()

      g.setClip(pos[0], pos[1], size[0], size[1]);
      g.drawImage(image, pos[0] - specX * size[0], pos[1] - specY * size[1], 0);
      return true;
   } // end of moveAndCheckHit()

   /**
    * Erzeugt ein Geschoss, das dem übergebenen Entity folgt.
    *
    * @param slot Der Platz des Schusses in der Effekt-Liste.
    * @param pos Die Startposition des Schusses in einem Array:
    *            {x, y, width, height}
    * @param tracker Das verfolgte Entity.
    * @param game Die aktuelle Welt.
    */
   public Entity(int slot, int[] pos, Entity tracker, GameScene game) {
      world = game;
      this.slot = slot;
      spec = specs[2];
      image = sprites[spec[0] - 1];
      size = sizes[spec[0] - 1];
      parent = tracker;
      // Starts a quarter of the shooter's height below its top edge.
      this.pos = new int[]{pos[0], pos[1] - pos[3] / 4};
   } // end of ()

   /**
    * Speichert eine neue Zielposition.
    *
    * @param pos Die Zielposition, enummeriert wie in {@link #pos}.
    */
   void setTarget(int[] pos) {
      targetY = pos[1];
      // Remaining horizontal distance; glideToTarget counts it down to end the flight.
      distanceX = pos[0] - this.pos[0];
   } // end of setTarget()

   /**
    * Simuliert das Gleiten auf einen Bereich, angegeben durch die
    * Kollisionsbox via {@link #parent}. {@link #targetY}
    * sorgt für einen weichen Flug.
    *
    * @param g Auf diese Grafik soll das unfehlbare Geschoss gezeichnet werden!
    */
   void glideToTarget(Graphics g) {
      // Fallback target at the right screen edge, 6 pixels above world.baseY, used when there is
      // no parent or it has no hit box.
      int[] target = new int[]{Util.screenWidth, world.baseY - 6, 2, 2};
      // With tracking disabled the last targetY and distanceX are kept.
      if (!trackDisabled) {
         if (parent != null) {
            int[] bounds = parent.getBounds();
            if (bounds != null) target = bounds;
         } // end of if ()
         setTarget(target);
      } // end of if ()
      // Horizontale Bewegung vorbereiten.
      int step = (target[0] - this.pos[0]);
      // A quarter of the gap plus one, but at least a third of the width (12 / 3 = 4 for the shot
      // image), so the shot always moves right. A gap of 100 gives 26.
      step = step / 4 + 1;
      if (step < size[0] / 3) step = size[0] / 3;
      this.pos[0] += step;
      // Reise anhand der zurückgelegten Strecke abbrechen.
      distanceX -= step;
      // Overshooting the stored distance by more than half a width ends the flight.
      if (distanceX < -size[0] / 2) {
         removeShot();
         return;
      } // end of if ()
      // Hinter dem Ziel einen Sprung weiter.
      if (this.pos[0] > target[0] + target[2])
         this.pos[0] += size[0];
      // Vertikale Bewegung hinzufügen.
      this.pos[1] += (targetY - this.pos[1]) / 4;

      byte specX = spec[2];
      byte specY = spec[1];
      g.setClip(this.pos[0], this.pos[1], size[0], size[1]);
      g.drawImage(image, this.pos[0] - specX * size[0],
            this.pos[1] - specY * size[1], 0);
      // Schlagt zu!
      if (parent != null) {
         // A parent without a hit box skips the collision for this frame.
         int[] p = parent.getBounds();
         if (p == null) return;
         // Removal is requested as soon as the shot's centre passes the target's left edge. A life
         // is taken only while that centre is still inside the target and the rows overlap.
         if (this.pos[0] + size[0] / 2 > p[0]) {
            removeShot();
            // Hinter dem Ziel: weiterfliegen.
            if (this.pos[0] > p[0] + p[2])
               this.pos[0] += step;
            // Reagiere nur, wenn sich die Bereiche vertikal überdecken.
            else if (p[1] + p[3] > this.pos[1] && p[1] < this.pos[1] + size[1]) {
               // Zwischen linkem und rechtem Rand des Ziels.
               if (this.pos[0] + size[0] / 2 < p[0] + p[2]) {
                  parent.loseLife();
               } // end of if ()
            } // end of else if ()
         } // end of if ()
      } // end of if ()
   } // end of glideToTarget()

   public void removeShot() {
      // Same request as removeItem, for the effects list.
      GameScene.setPendingRemoval(slot, false);
   } // end of removeShot()

   void removeItem() {
      GameScene.setPendingRemoval(slot, true);
   } // end of removeItem()

   void startEating() {
      markDead();
      // drawOverlay then plays pathFrames from index 6 down to 1, moving the sprite by -20 and 18
      // in total; row 0 is never drawn.
      if (type == 14) animStep = (byte) (pathFrames.length - 1);
   } // end of startEating()

   /**
    * Entity mit dem übergebenen Typen und
    * den Koordinaten erzeugen.
    * @param type Verschiedene Arten, von Bonus, Gegner oder Stolpersteinen.
    * @param groundY Die Grundhöhe, von der die Spaltenhöhe abgezogen wird.
    * @param column Die Spalte innerhalb der Barriere, gibt also die Höhe an.
    * @param tileWidth Kachelbreite, Faktor für den Abstand von itemColumn zum globalen Versatz.
    * @param gapWidth Lückenbreite, Faktor für den globalen Versatz.
    * @param itemColumn Spalte des Items, Ausgangswert der Positionsberechnung.
    * @param columnOffset Versatz in der Spalte, wird zur Position addiert.
    * @param slot Der Platz des Entity in der Item-Liste.
    * @param world Die aktuelle Welt.
    */
   public Entity(int type, int groundY, int column, int tileWidth, int gapWidth,
         int itemColumn, int columnOffset, int slot, GameScene world) {
      this.world = world;
      this.column = column;
      pathOffset = columnOffset;
      pathColumn = itemColumn;
      fromSpawn = true;
      // Type 30 reuses row 0 with the column of the previous sign, idCounter - 2. Type 0 takes
      // idCounter - 1 and then increments the counter. specs is an instance field, so these writes
      // change only this entity's copy.
      if ((this.type = type) == 30) {
         spec = specs[type - 30];
         spec[2] = (byte) (idCounter - 2);
      } else spec = specs[type];
      this.slot = slot;
      // Types 19 and 21 hold 100 and 101 here and get no image or size.
      if (spec[0] < 40) {
         image = sprites[spec[0] - 1];
         size = sizes[spec[0] - 1];
         if (type == 0) spec[2] = (byte) (idCounter++ - 1);
      } // end of if ()
      screenY = groundY;
      // Each column raises the entity by stepWidth; column 2 sits 22 pixels above groundY.
      screenY -= column * stepWidth;
      startX = screenY;
      // advanceX moves the entity at most this many times. In the sum below, itemColumn 10,
      // globalOffset 4, tileWidth 3, gapWidth 2 and columnOffset 5 give 6 * 3 + 8 + 5 = 31.
      lastGlobalOffset = globalOffset;
      // Horizontale Position aus globalem Versatz und Faktoren.
      worldX = (itemColumn - globalOffset) * tileWidth +
            gapWidth * globalOffset +
            columnOffset;
      if (type > 12 && type < 17) {
         special = true;
         flyFrames = cycleFrames[type - 13];
         flyOffsets = animFrames[type - 13];
         animLeft = (byte) (flyFrames.length - 1);
         animStep = animLeft;
         if (type == 14) {
            // Type 14 starts at step 5 of its 12-step cycle.
            animStep -= 6;
            pathSteps = pathOffsets;
         } else if (type == 15) pathSteps = pathStart;
      } // end of if ()
      // Only types 13 to 15 start with a life. All others start at 0, so loseLife never rewards
      // them.
      lives = spec[8];
   } // end of ()

   /**
    * Entity horizontal um den übergebenen Wert verschieben.
    * @param diff Der Wert um den das Sprite verschoben wird (dessen Pos geändert).
    */
   void advanceX(int diff) {
      // Follows only as many moves as globalOffset held at creation.
      if (lastGlobalOffset > 0) {
         lastGlobalOffset--;
         worldX += diff;
      } // end of if ()
   } // end of advanceX()

   /**
    * Item-Auswirkungen bei Kollision abarbeiten.
    * @param ps Die Spielerin, deren Werte ggf. verändert werden.
    */
   void onPlayerTouch(PlayerSprite ps) {
      if (!active) return;
      // The exit is reported on every contact while active.
      if (type == 19) {
         PlayerSprite.exitReached = true;
         return;
      } // end of if ()
      // Set on every contact, before the state check below.
      if (type == 20) ps.inWater = true;
      // After this the entity acts only once.
      if (touched != PlayerSprite.frozen) return;
      active = false;
      // Entities with lives give no reward on touch; loseLife pays them instead.
      if (spec[8] == 0) {
         GameState.addScore(spec[3]);
         GameState.addBonusPoints(spec[4]);
         GameState.addEnergy(spec[5]);
         // Types 11 and 12 hurt the player and switch the world to state 4, skipping bonus, life
         // and jump handling.
         if (type == 11 || type == 12) {
            ps.startHit();
            world.nextState = 4;
            return;
         } // end of if ()
         SoundPlayer.playCollectSound();
      } // end of if ()
      if (spec[9] > 0) {
         if (GameState.grantBonus(spec[9])) {
            // After this swap the checks below read row 2, whose life and jump values are 0.
            spec = specs[2];
         } else if (type == 3) {
            // Type 3 without a granted bonus drops by half a cell, 8 pixels.
            screenY += sizes[0][1] / 2;
         } // end of else
      } // end of if ()
      if (spec[7] > 0) GameState.gainLife();
      // The else belongs to the inner if: every type with a jump value other than 16 takes that
      // branch.
      if (spec[6] > 0) if (type == 16)
         ps.startJump();
      else {
         if (type == 13) {
            dead = true;
            eating = true;
            animStep = (byte) (flyFrames.length - 1);
         } // end of if ()
         // If the player cannot bounce, the entity is marked dead at once, without the type 13
         // eating animation.
         if (!ps.tryBounce()) {
            startEating();
            eating = false;
         } // end of if ()
      } // end of else
   } // end of onPlayerTouch ()

   int getWorldX() {
      return worldX;
   } // end of getWorldX()

   /**
    * Reduziert die Anzahl der Leben des Entity.
    */
   public void loseLife() {
      // Going from 1 to 0 pays the reward once; further calls go below 0 and return.
      if (--lives < 1) {
         if (lives < 0) return;
         SoundPlayer.playDefeatSound();
         GameState.addScore(spec[3]);
         GameState.addBonusPoints(spec[4]);
         GameState.addEnergy(spec[5]);
         startEating();
      } // end of if ()
   } // end of loseLife()

   public int getDrawX() {
      // Returns -1 once the entity has no lives left.
      if (lives < 1) return -1;
      return drawX;
   } // end of getDrawX()

   /**
    * Erstellt ein Koordinaten-Array für die Hit-Box.
    *
    * @return Das Koordinaten-Array, bestehend aus {x, y, width, height}
    *         Oder <code>null</code>, wenn das Objekt übersprungen wird.
    */
   public int[] getBounds() {
      // Type 19 uses the lane's box. All other boxes use the 12 x 12 item size: a 6 x 6 square
      // starting 3 pixels right of drawX and 6 above screenY, shifted by the draw offsets.
      if (type == 19) return Lane.instance.getBounds(true);
      // Gehört nicht zum aktuellen Zustand: keine Kollision.
      if (touched != PlayerSprite.frozen) return null;
      // Schilder werden beim ersten Abfragen deaktiviert.
      if (type == 0 || type == 30) {
         // A save is requested only if the sign is still active and the world has scrolled. The
         // sign is deactivated on its first query either way.
         if (active && world.scrolled) world.requestSave();
         active = false;
      } // end of if ()
      // Nur untere halbe Grafik-Höhe entspricht Collect-Box.
      return new int[]{
            // Ein Viertel der Item-Breite addieren.
               drawX + sizes[1][0] / 4 + drawOffsetX,
               // Bildsenkrechte Position - halb so hoch.
               screenY + drawOffsetY - sizes[1][1] / 2,
               sizes[1][0 ] / 2, // Halbe Sprite-Breite.
               sizes[1][1] / 2}; // Halbe Sprite-Höhe.
   } // end of getBounds()

   /**
    * Ermittelt ob die Spielerin das Item einsammeln muss, damit
    * im Bonus-Bereich weitergemacht wird.
    * @return <code>true</code>, wenn es eingesammelt werden muss.
    */
   public boolean isBonus() {
      return spec[10] == 1;
   } // end of isBonus()

   /** Das Item als zerstört kennzeichnen,
     * aber noch nicht löschen.
     * Dadurch soll Animationen ausgeführt werden. */
   void markDead() {
      dead = true;
   } // end of markDead()

   boolean isDead() {
      return dead;
   } // end of isDead()

   /**
    * Zeichnet das Entity, wenn es getroffen wurde oder vom Typ 0 ist.
    * @param g Auf seinen Zeichenbereich zeichnen.
    * @param offset Um wie viel Pixel sich das Entity mitbewegt.
    */
   public void drawOverlay(Graphics g, int offset) {
      // Only hit entities and signs are drawn here.
      if (!dead) if (type != 0) return;
      byte specX = spec[2], specY = spec[1];
      drawX = offset + worldX;
      // Typ 14 folgt seinem Pfad und wird am Ende entfernt.
      if (type == 14) {
         drawOffsetX += pathFrames[animStep][0];
         drawOffsetY += pathFrames[animStep][1];
         specX = altFrames[1][0];
         specY = altFrames[1][1];
         // Removal is requested when animStep reaches 0; this frame is still drawn.
         if (--animStep <= 0)
            GameScene.setPendingRemoval(slot, fromSpawn);
      } // end of if ()
      else if (type == 13 && eating) {
         System.out.println("fress");
         // Animation beim Fressen vervollständigen.
         if (flyFrames[animStep] == 0) specX = 2;
         // The eating cycle loops until the entity is removed.
         if (--animStep < 0)
            animStep = (byte) (flyFrames.length - 1);
      } // end of if () 
      else if (type != 0) {

         if (--shotTimer < 0) {
            GameScene.setPendingRemoval(slot, fromSpawn);
         } else {
            // Blinken: jeden zweiten Frame nur die Punkte zeichnen.
            if (shotTimer % 2 == 0) {
               int ypos = screenY + drawOffsetY - size[1];
               Hud.drawNumber(g, spec[3],
               drawX + drawOffsetX, ypos - 2);
               return;
            }
         } // end of if ()
      } // end of else if ()
      int ypos = screenY + drawOffsetY - size[1];
      g.setClip(drawX + drawOffsetX, ypos, size[0], size[1]);
      g.drawImage(image, drawX + drawOffsetX - specX * size[0],
            ypos - specY * size[1], 0);
      Hud.drawNumber(g, spec[3],
            drawX + drawOffsetX, ypos - 2);
      // A score reaching above the HUD line forces a full redraw.
      if (ypos - 2 < Hud.getHeight()) GameScene.requestFullRedraw();
   } // end of drawOverlay(Graphics, int)

   /**
    * Zeichnet das Entity, solange es aktiv ist, samt seiner Bewegung.
    * @param g Auf seinen Zeichenbereich zeichnen.
    * @param offset Um wie viel Pixel sich das Entity mitbewegt.
    */
   public void drawScrolling(Graphics g, int offset) {
      // Signs and hit entities are drawn by drawOverlay.
      if (type == 0) return;
      if (dead) return;
      if (type == 19) {
         Lane.instance.drawAt(g, offset, Util.screenHeight / 3);
         return;
      } // end of if ()
      byte specX = spec[2], specY = spec[1];
      drawX = offset;
      if (special) {
         // Animationsschleife neu beginnen.
         if (--animStep < 0) {
            // If type 14 is in the left two thirds of the screen when its cycle runs out, it stays
            // on step 0 and moves 8 pixels left every frame.
            boolean stayAtStart = type == 14 &&
                  offset + drawOffsetX < Util.screenWidth * 2 / 3;
            if (stayAtStart) animStep = 0;
            else animStep = animLeft;
         } // end of if ()
         if (flyFrames[animStep] > 0) {
            // flyOffsets holds {row, column}.
            specX = flyOffsets[1];
            specY = flyOffsets[0];
         } // end of if ()
         if (type == 14) {
            drawOffsetX += pathSteps[animStep][0];
            drawOffsetY += pathSteps[animStep][1];
         } else if (type == 15) {
            // Nur bewegen, solange es auf dem Bildschirm ist.
            if (offset + drawOffsetX < Util.screenWidth) {
               drawOffsetX += pathSteps[animStep][0];
               pathOffset += pathSteps[animStep][0];
               // screenY follows world.resolvePosition at the new pathOffset, raised by the column
               // height.
               screenY = world.resolvePosition(pathColumn, pathOffset, this) -
                     column * stepWidth;
            } // end of if ()
         } // end of if ()
      } // end of if ()
      else if (type > 1 && type < 5) {
         // Types 2 to 4 show the cell of row 1.
         specX = specs[1][2];
         specY = specs[1][1];
      } // end of else if ()


      // Entfernen, sobald es links aus dem Bild ist.
      if (offset + drawOffsetX < -size[0] * 2) {
         // More than two widths past the left edge, the entity is removed from the items.
         removeItem();
         return;
      } // end of if ()

      if (type == 10) {
         // Type 10 falls 2 pixels per frame and restarts at startX once below the screen.
         screenY += 2;
         if (screenY > Util.screenHeight) screenY = startX; // respawn.
      } // end of if ()

      int ypos = screenY + drawOffsetY - size[1];
      // Type 20 is drawn half the water image's height lower.
      if (type == 20) ypos += sizes[3][1] / 2;
      g.setClip(offset + drawOffsetX,
            ypos, size[0], size[1]);
      g.drawImage(image, offset + drawOffsetX - specX * size[0],
            ypos - specY * size[1], 0);
      if (ypos < floorY)
         GameScene.requestFullRedraw();
   } // end of drawScrolling(Graphics, int)
} // end of class Entity
