/*
 * Holds one stage entry read from a binary stream: the constructor fills every field in one
 * fixed-order pass, drawFrame paints its icon frame, and applyEffects rolls each effect row
 * against a player character.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class StageData
{
  public byte index;
  public String name = "";
  public byte frameIndex;
  public String description = "";
  public short bonusHp;
  public short bonusMp;
  public byte bonusAttack;
  public byte bonusMagic;
  public byte bonusHit;
  public byte bonusEvasion;
  public short cost;
  public byte[][] effects;

  public StageData(byte index, DataInputStream in) {
    this.index = index;
    readFields(in);
  }

  /**
   * Fields are read in stream order; the four bytes and boolean after the bonuses are read and
   * dropped so cost lines up. On an IOException the fields not yet reached keep their defaults.
   */
  private void readFields(DataInputStream in) { try {
      this.name = in.readUTF();
      this.frameIndex = in.readByte();
      this.description = in.readUTF();
      this.bonusHp = in.readShort();
      this.bonusMp = in.readShort();
      this.bonusAttack = in.readByte();
      this.bonusMagic = in.readByte();
      this.bonusHit = in.readByte();
      this.bonusEvasion = in.readByte();
      in.readByte();
      in.readByte(); in.readByte(); in.readByte(); in.readBoolean();
      this.cost = in.readShort();
      // A count byte gives the rows, each filled with exactly three bytes.
      this.effects = new byte[in.readByte()][3];
      for (int i = 0; i < this.effects.length; i++)
        in.readFully(this.effects[i]);
    }
    catch (IOException e) {
      e.printStackTrace();
    } }

  public final void drawFrame(Graphics g, Sprite sprite, int x, int y)
  {
    // Frames are offset by 4, so frameIndex 2 shows sprite frame 6.
    sprite.setFrame(this.frameIndex + 4);
    sprite.setPosition(x, y);
    sprite.paint(g);
  }

  // Each effect row is {skill, action, chance}: action 0 adds the skill, 1 removes it.
  public final void applyEffects(PlayerCharacter character) {
    for (int i = 0; i < this.effects.length; i++) {
      // A chance of 30 passes when the roll is below 30; an action other than 0 or 1 does nothing.
      int dice = GameUtil.randomInt(100);
      if (this.effects[i][2] > dice)
        switch (this.effects[i][1]) {
        case 0:
          character.addStatus(this.effects[i][0]);
          break;
        case 1:
          character.removeStatus(this.effects[i][0]);
        }
    }
  }

  public final String toString() {
    return this.name;
  }
}
