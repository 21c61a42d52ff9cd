/*
 * Holds one consumable or effect definition read from a data stream, along with the helpers that
 * draw it and apply it to a character. The record carries a name, a sprite frame index,
 * description text, an image file name, hp and mp gains, a grade, eight stat bonuses, a lifetime
 * and a list of status changes. Several bytes and a boolean in the stream are read and discarded
 * to stay aligned. paintAt draws the effect through a caller-supplied sprite, and applyTo adds or
 * removes each listed status on a PlayerCharacter.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class EffectInfo
{
    public byte frame;
    public String name;
    public short hpGain;
    public short mpGain;
    public byte index;
    public byte bonusDefense;
    public byte bonusMagicAttack;
    public byte bonusHit;
    public byte grade;
    public byte bonusEvasion;
    public String description;
    public String imageName;
    public byte bonusHealth;
    public short lifetime;
    public byte bonusMana;
    public byte bonusMagicDefense;
    public byte bonusAttack;
    public byte[][] effects;
     
   public EffectInfo(byte index, DataInputStream dis)
   {
       // The strings start empty so they are non-null even if reading fails before they are set.
       this.name = "";
       this.description = "";
       this.imageName = "";
       this.index = index;
       this.readFrom(dis);
   }
   private void readFrom(final DataInputStream dataInputStream) {
       try
       {
           this.name = dataInputStream.readUTF();
           this.frame = dataInputStream.readByte();
           this.description = dataInputStream.readUTF(); 
           this.imageName = dataInputStream.readUTF();   
           // This byte is skipped, but it must still be read for the fields that follow to line
           // up.
           dataInputStream.readByte();
           this.hpGain = dataInputStream.readShort();
           this.mpGain = dataInputStream.readShort();
           this.grade = dataInputStream.readByte();
           this.bonusAttack = dataInputStream.readByte(); 
           this.bonusDefense = dataInputStream.readByte(); 
           this.bonusMagicAttack = dataInputStream.readByte();
           this.bonusMagicDefense = dataInputStream.readByte();
           this.bonusHit = dataInputStream.readByte();
           this.bonusEvasion = dataInputStream.readByte(); 
           this.bonusHealth = dataInputStream.readByte(); 
           this.bonusMana = dataInputStream.readByte(); 
           // The boolean and the two bytes after lifetime are likewise skipped and must not be
           // removed.
           dataInputStream.readBoolean();
           this.lifetime = dataInputStream.readShort();
           dataInputStream.readByte();
           dataInputStream.readByte();
           // each entry is { skill id, 0 = add / 1 = remove }
           this.effects = new byte[dataInputStream.readByte()][2];
           for (int i = 0; i < this.effects.length; ++i)
            {
                // Each status entry is exactly two bytes, filled by readFully.
                dataInputStream.readFully(this.effects[i]);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Sets the frame and position on the sprite passed in, so one sprite can be shared across many
     * EffectInfo records.
     */
    public final void paintAt(final Graphics graphics, final Sprite sprite, final int x, final int y) {
        sprite.setFrame(this.frame);
        sprite.setPosition(x, y);
        sprite.paint(graphics);
    }
    
    public final Sprite createSprite(final int frameCount) {
		return GameUtil.createSprite(new StringBuffer().append("/images/effect/").append(this.imageName).toString(), frameCount, 1);
    }
    
    public final void applyTo(final PlayerCharacter character) {
        for (int i = 0; i < this.effects.length; ++i)
        {
            // A second byte of 0 adds the status and 1 removes it. Any other value is ignored.
            switch (this.effects[i][1])
            {
                case 0:
                {
                    character.addStatus(this.effects[i][0]);
                    break;
                }
                case 1:
                {
                	character.removeStatus(this.effects[i][0]);
                	break;
                }
                default:
                    break;
            }
        }
    }
    
    /**
     * Returns the name, so lists holding these objects display item names.
     */
    public final String toString() {
        return this.name;
    }
}
