package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Der Spieler in Form eines
 * Sprites.
 */
public class PlayerSprite {

   /** Die Breite und Höhe
     * eines Frames. */
   final int frameWidth = 18,
         frameHeight = 21,
         halfWidth = frameWidth / 2,
         floorY = Hud.getHeight();
   /** Aktuelle X- und Y-Position sowie der Y-Versatz. */
   int posX, posY, offset;
   /** Das benutzte Image für dieses Sprite. */
   Image image;
   /** Ob eine nicht unterbrechbare Animation läuft, ob die Animation gesperrt ist,
     * ob ihr Ende ein Leben kostet und ob beim Zustandswechsel gegangen wird. */
   boolean busy = false, locked = false, dying = false, inWater = false;
   /**
    * Entities whose touched flag differs from this value have no hit box and ignore contact with
    * the player.
    */
   static boolean frozen = false;
   /** Ob Unverwundbarkeit aktiv ist. */
   static boolean invincible = false;
   /** Ob ein zeitlich begrenzter Effekt aktiv ist. */
   static boolean timerRunning = false;
   /** Ob das Ziel-Objekt berührt wurde. */
   static boolean exitReached = false;
   /** Liste der gerade aktiven Frames. */
   byte[][] frames;
   /** Liste der gerade aktiven Offsets für jeden einzelnen Frame. */
   byte[][] frameOffsets;
   /** Index des Frames, der gerade gezeichnet werden soll. */
   int frameIndex = 0;
   /** Aktuelle Charakter-Pose. */
   int state;

   /**
    * Alle benutzten Frame-Listen und jeweilige Y-Offsets.
    */
   final byte[][] 
         /** Animation beim Laufen und Springen. */
         jumpFrames = {{0, 2},
                   {4, 2}, {0, 2}, {4, 2},
                   {0, 2}, {3, 3}},
         standFrames = {{0, 0}, {0, 1}},
         walkLeftFrames = {{1, 0}, {1, 1}, {1, 2}, {1, 1}},
         walkRightFrames = {{1, 3}, {1, 3}, {0, 3}, {0, 3}, {1, 3}, {1, 3}},
         fallFrames = {{1, 3},
                   {2, 0},
                   {2, 1},
                   {2, 0}},
         /** Animation beim Fallen. */
         landFrames = {{4, 2},
                   {3, 2},
                   {3, 3},
                   {3, 3}, {3, 3}, {3, 3}},
         /** Animation beim Sterben. */
         deathFrames = {{2, 2},
                    {2, 3},
                    {4, 2},
                    {3, 2},
                    {3, 3}},
         runFrames =
                    {{2, 1},
                    {2, 2},
                       {2, 2},
                    {2, 3}, {2, 3}},
         slideFrames = {{2, 3},
                        {2, 3}, {2, 3}},
         duckFrames = {{3, 1}, {3, 0}},
         /** Offset für Hit-Animation. */
         hitFrames = {{0, -frameHeight / 2},
                      {0, -frameHeight},
                      {0, -frameHeight * 4 / 3},
                      {0, -frameHeight},
                      {0, -frameHeight / 2}},
         /** Offset für Sprung-Animation. */
         bounceFrames = {{0, -frameHeight / 2},
                         {0, 0},
                         {0, frameHeight / 2},
                         {0, frameHeight / 2},
                         {0, frameHeight * 2 / 3},
                         {0, frameHeight * 5 / 7}},
         deathOffsets = {{2, 2},
                        {5, 5},
                        {6, 21},
                        {7, 42},
                        {7, 127}},
         glideFrames = {{4, 3},
                        {4, 3},
                        {5, 1},
                        {5, 1}},
         attackFrames = {{5, 0,},
                        {5, 0},
                        {4, 3},
                        {5, 1},
                        {5, 1}},
         shieldFrames = {{5, 0},
                        {5, 0},
                        {5, 0}},
         fireFrames = {{5, 2,},
                        {5, 2},
                        {5, 2},
                        {5, 3},
                        {5, 2},
                        {5, 3},
                        {5, 3},
                        {5, 3}},
         /** Frames beim Klettern. */
         climbFrames = {{4, 0}, {4, 0}, {4, 1}, {4, 1}};
   /**
    * Counts down once per draw while timerRunning is set; activateEffect(8) sets it to 80, so that
    * effect ends on the 81st draw. It is shared by all sprites.
    */
   static int blinkTimer = 4 * 10;
   /**
    * The posY seen at the previous paused draw.
    */
   int lastPosY = 0;

   /**
    * Gibt das geladene Character-Image wieder frei.
    */
   void releaseImage() {
      // draw passes this field to drawImage, so it must not run again until an image is set.
      image = null;
      System.gc();
   } // end of releaseImage()

   /**
    * Ein neues Sprite wird benutzt, lädt den neuen Charakter.
    * @param id Die ID des zu ladenden Charakters.
    */
   public PlayerSprite(int id) {
      // A sheet of 18 x 21 cells; draw takes frame[0] as the row and frame[1] as the column.
      image = Util.loadImage("/res/c/f" + id);
      // posX is the horizontal centre and posY the bottom edge, as draw and getBounds use them.
      posX = 26;
      posY = 174;
      offset = 0;
      busy = false;
      locked = false;
      dying = false;
      // busy and locked are still false, so this always sets the standing animation.
      startIdle();
   } // end of ()

   /** 
    * Aktiviert den übergebenen Bonus-Effekt.
    * @param code Die Art des Effekts.
    */
   public static void activateEffect(int code) {
      // Any other code is ignored.
      if (code == 4) {
         invincible = true;
      } else if (code == 8) {
         timerRunning = true;
         blinkTimer = 4 * 20;
      } // end of else if ()
   } // end of activateEffect()

   /** 
    * Deaktiviert den übergebenen Bonus-Effekt.
    * @param code Die Art des Effekts.
    */
   public static void deactivateEffect(int code) {
      if (code == 4) {
         invincible = false;
      } else if (code == 8) {
         timerRunning = false;
      } // end of else if ()
   } // end of deactivateEffect()

   /** 
    * Deaktiviert den jeweiligen Bonus-Effekt ...
    * und entfernt ihn aus der Liste der verfügbaren Effekte. 
    * @param code Die Art des Effekts.
    */
   private void endEffect(int code) {
      // Unlike deactivateEffect, this also drops the bonus from GameState.
      if (code == 4) {
         invincible = false;
      } else if (code == 8) {
         timerRunning = false;
      } // end of else if ()
      GameState.removeBonus(code);
   } // end of endEffect()

   /** 
    * Aktiviert den Sprung-Animations-Status.
    */
   public void startJump() {
      // A running timed effect blocks the jump; an active shield is used up instead of jumping.
      if (timerRunning) return;
      if (invincible) {
         endEffect(4);
         return;
      } // end of if ()
      if (busy) return;
      // Each offset list must have at least as many rows as the frame list it is paired with,
      // because draw and getBounds index both with frameIndex.
      frames = jumpFrames;
      // Moves the sprite vertically by -10, 0, 10, 10, 14 and 15 pixels (frameHeight 21).
      frameOffsets = bounceFrames;
      frameIndex = 0;
      // dying makes draw take a life when this animation runs out; busy keeps the start
      // methods and refreshState from replacing it.
      busy = dying = true;
   } // end of startJump()

   /** 
    * Aktiviert den Gleit-Animations-Status.
    */
   public final void startSlide(int speed) {
      if (busy || locked) return;
      // locked keeps out every start method except startJump and tryBounce until draw reaches the
      // end of this animation.
      locked = true;
      frameIndex = 0;
      // Lifts the sprite by 10, 21, 28, 21 and 10 pixels over the frames.
      frameOffsets = hitFrames;
      if (speed > 0) {
         if (invincible) frames = attackFrames; else frames = runFrames;
      } else {
         if (invincible) frames = shieldFrames; else frames = slideFrames;
      } // end of else
      busy = false;
   } // end of startSlide()

   /** 
    * Aktiviert den Ducken-Status.
    */
   public final void startDuck() {
      if (busy || locked) return;
      if (invincible) frames = glideFrames; else frames = fallFrames;
      frameOffsets = null;
      frameIndex = 0;
      busy = false;
   } // end of startDuck()

   /** 
    * Aktiviert den Gehen-Status.
    */
   public final void startWalk() {
      if (busy || locked) return;
      frameOffsets = null;
      frameIndex = 0;
      if (invincible) frames = glideFrames; else frames = walkLeftFrames;
      busy = false;
   } // end of startWalk()

   /** 
    * Aktiviert den Verletzt-Animations-Status.
    */
   public final void startHit() {
      if (busy || locked) return;
      if (invincible) {
         invincible = false;
         // The shield absorbs the hit: the fire animation plays and bonus 4 is removed from
         // GameState.
         frames = fireFrames;
         endEffect(4);
         frameOffsets = null;
         frameIndex = 0;
         return;
      } // end of if ()
      frameOffsets = null;
      frameIndex = 0;
      frames = walkRightFrames;
      busy = false;
   } // end of startHit()

   /** 
    * Der Animations-Frame wird wieder auf 0 zurückgesetzt.
    */
   public void resetFrame() {
      frameIndex = 0;
   } // end of resetFrame()

   public void activateShield() {
      // Set before startDuck so it picks glideFrames; the flag stays set even when startDuck
      // returns early.
      invincible = true;
      startDuck();
   } // end of activateShield()

   /** 
    * Aktiviert den Sprung-Animations-Status.
    * @return Konnte hochgesprungen werden?
    */
   public boolean tryBounce() {
      // Returns false both when busy and when the shield absorbs the bounce; Entity.onPlayerTouch
      // then calls startEating on the touched entity.
      if (busy) return false;
      if (timerRunning) return false;
      if (invincible) {
         invincible = false;
         frames = fireFrames;
         endEffect(4);
         frameOffsets = null;
         frameIndex = 0;
         SoundPlayer.playShieldSound();
         return false;
      } // end of if ()
      frames = landFrames;
      frameOffsets = bounceFrames;
      frameIndex = 0;
      busy = dying = true;
      return true;
   } // end of tryBounce()

   /** 
    * Aktiviert den Ruhe-Status.
    */
   public final void startIdle() {
      if (busy || locked) return;
      frameOffsets = null;
      frameIndex = 0;
      if (invincible) frames = glideFrames; else frames = standFrames;
      busy = false;
   } // end of startIdle()

   /** 
    * Aktiviert den Sterben-Animations-Status.
    */
   public final void startDeath() {
      if (busy || locked) return;
      frameIndex = 0;
      frames = deathFrames;
      // Y offsets 2, 5, 21, 42 and 127 let the sprite sink as it dies.
      frameOffsets = deathOffsets;
      busy = dying = true;
   } // end of startDeath()

   public void startGlide() {
      if (busy || locked) return;
      frameOffsets = null;
      frameIndex = 0;
      // While invincible the current frames are kept.
      if (!invincible) frames = duckFrames;
      busy = false;
   } // end of startglide()

   public void startClimb() {
      if (busy || locked) return;
      frameOffsets = null;
      frameIndex = 0;
      frames = climbFrames;
      busy = false;
   } // end of startClimb()

   /**
    * Gibt die aktuelle X-Position zurück.
    * @return Aktuelle horizontale Position.
    */
   public int getPosX() {
      return posX;
   } // end of getPosX()

   private void refreshState() {
      if (busy || locked || GameScene.paused) return;
      // inWater forces the walk animation whatever the state.
      if (inWater) {
         startWalk();
         return;
      } // end of if ()
      // State 0 stands, values below 4 walk, all others duck.
      if (state == 0) startIdle();
      else if (state < 4) startWalk();
      else startDuck();
      frameOffsets = null;
   } // end of refreshState()

   /**
    * Setzt den aktuellen Status auf den übergebenen Wert.
    * @param newState Der Status, wie am Anfang definiert.
    */
   public void setState(int newState) {
      // Setting the same state again does not restart the animation.
      if (newState != state) {
         state = newState;
         refreshState();
      } // end of if ()
   } // end of setState(int)

   /**
    * Legt den Y-Versatz des Sprites fest.
    * @param newOffset Der Y-Versatz.
    */
   public void setOffset( int newOffset ) {
      offset = newOffset;
   } // end of setOffset()

   /**
    * Legt die aktuelle Y-Position fest.
    * @param newY Die vertikale Position.
    */
   public void setPosY( int newY ) {
      // Once dying is set, this method no longer changes the Y position. A negative Y while not
      // busy starts the death animation and leaves posY as it was.
      if (dying) return;
      if (newY < 0 && !busy) startDeath(); // fall down
      else posY = newY;
   } // end of setPosY()

   /**
    * Justiert die aktuelle Y-Position.
    * @param dy Der Wert auf den Y-Wert drauf gerechnet wird.
    */
   public void moveY(int dy) {
      posY += dy;
   } // end of moveY()

   /**
    * Gibt die aktuelle Y-Position zurück.
    * @return Aktuelle vertikale Position.
    */
   public int getPosY() {
      return posY;
   } // end of getPosY()

   /**
    * Gibt das Koordinaten-Array der Hit-Box zurück.
    * @return {x, y, breite, höhe}
    */
   public int[] getBounds() {
      // Only the vertical frame offset moves the hit box; the horizontal one is ignored.
      byte offset = (frameOffsets == null ? 0 : frameOffsets[frameIndex][1]);
      return new int[] {
         posX - frameWidth / 2,
         posY - frameHeight + offset,
         frameWidth,
         frameHeight};
   } // end of getBounds()

	/**
    * Zeichnet das Sprite an der aktuellen Position.
    * @param g Die Zeichenfläche auf die das Sprite gezeichnet wird.
    */
   public void draw(Graphics g) {
      // The timed effect is measured in drawn frames.
      if (timerRunning) {
         if (--blinkTimer < 0) endEffect(8);
      } // end of if ()
      // Top-left corner of the cell; posX 26 and posY 174 give 17 and 153.
      int x = posX - frameWidth / 2, y = posY - frameHeight;
      if (frameOffsets != null) {
         x += frameOffsets[frameIndex][0];
         y += frameOffsets[frameIndex][1];
      } // end of if ()
      byte[] frame = frames[frameIndex];
      // Clipping to one cell hides the rest of the sheet, which is shifted by column * 18 and row
      // * 21; {3, 3} shifts it by 54 and 63.
      g.setClip(x, y, frameWidth, frameHeight);
      g.drawImage(image, x - frame[1] * frameWidth,
            y - frame[0] * frameHeight, 0);
      // Parts drawn above floorY overlap the HUD, so the whole screen is redrawn.
      if (y < floorY) GameScene.requestFullRedraw();
      frameIndex = frameIndex + 1;
      // While paused, the frame advances only when posY changed since the previous draw.
      if (GameScene.paused) {
         if (getPosY() == lastPosY) frameIndex--;
         lastPosY = getPosY();
      } // end of if ()
      if (frameIndex >= frames.length) {
         // The animations begun by startJump, tryBounce and startDeath end by costing a life.
         if (dying) {
            GameState.loseLife();
            SoundPlayer.playLifeLostSound();
         } // end of if ()
         // While paused the animation loops without unlocking or choosing a new state.
         if (GameScene.paused) {
            frameIndex = 0;
            return;
         } // end of if ()
         frameIndex = 0;
         // This is the only place where locked is cleared.
         locked = false;
         refreshState();
      } // end if
   } // end of draw(Graphics)
} // end of class PlayerSprite
