package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class EffectInfo
{
    public byte frame;
    public String name;
    public short offsetX;
    public short offsetY;
    public byte type;
    public byte damage;
    public byte hitCount;
    public byte duration;
    public byte frameTotal;
    public byte repeat;
    public String sound;
    public String imageName;
    public byte alpha;
    public short lifetime;
    public byte layer;
    public byte delay;
    public byte speed;
    public byte[][] targets;
     
   /**
    * Strings start empty so they are never null even when reading fails partway.
    */
   public EffectInfo(byte type, DataInputStream dis)
   {
       this.name = "";
       this.sound = "";
       this.imageName = "";
       this.type = type;
       this.readFrom(dis);
   }
   /**
    * Field order must match the data file exactly; the unnamed reads skip bytes and must stay or
    * every later field shifts.
    */
   private void readFrom(final DataInputStream dataInputStream) {
       try
       {
           this.name = dataInputStream.readUTF();
           this.frame = dataInputStream.readByte();
           this.sound = dataInputStream.readUTF(); 
           this.imageName = dataInputStream.readUTF();   
           dataInputStream.readByte();
           this.offsetX = dataInputStream.readShort();
           this.offsetY = dataInputStream.readShort();
           this.frameTotal = dataInputStream.readByte();
           this.speed = dataInputStream.readByte(); 
           this.damage = dataInputStream.readByte(); 
           this.hitCount = dataInputStream.readByte();
           this.delay = dataInputStream.readByte();
           this.duration = dataInputStream.readByte();
           this.repeat = dataInputStream.readByte(); 
           this.alpha = dataInputStream.readByte(); 
           this.layer = dataInputStream.readByte(); 
           dataInputStream.readBoolean();
           this.lifetime = dataInputStream.readShort();
           dataInputStream.readByte();
           dataInputStream.readByte();
           // each entry is { skill id, 0 = add / 1 = remove }
           this.targets = new byte[dataInputStream.readByte()][2];
           for (int index = 0; index < this.targets.length; ++index)
            {
                dataInputStream.readFully(this.targets[index]);
            }
        }
        catch (IOException ex)
        {
            // On a read failure the object keeps whatever was read so far and the rest stay at
            // defaults.
            ex.printStackTrace();
        }
    }
    
    public final void paintAt(final Graphics graphics, final Sprite sprite, final int x, final int y) {
        sprite.setFrame(this.frame);
        sprite.setPosition(x, y);
        sprite.paint(graphics);
    }
    
    public final Sprite createSprite(final int lifeTime) {
        StringBuffer buf = new StringBuffer();
		return GameUtil.createSprite(buf.append("/images/effect/").append(this.imageName).toString(), lifeTime, 1);
    }
    
    /**
     * Entries with a mode other than 0 or 1 are ignored.
     */
    public final void applyTo(final PlayerCharacter character) {
        for (int index = 0; index < this.targets.length; ++index)
        {
            switch (this.targets[index][1])
            {
                case 0:
                {
                    character.addSkill(this.targets[index][0]);
                    break;
                }
                case 1:
                {
                	character.removeSkill(this.targets[index][0]);
                	break;
                }
                default:
                    break;
            }
        }
    }
    
    public final String toString() {
        return this.name;
    }
}
