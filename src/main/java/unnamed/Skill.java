/*
 * Holds one skill definition read from a stream and applies its status effects. The id is passed
 * in separately, and the rest of the fields are read in stream order. drawIcon paints the shared
 * icon sprite at the skill's frame, lookupRecord loads the resource chosen by rangeId, and
 * applyEffects rolls once per effect row to add or remove a status on the target.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Skill
{
    /**
     * One sprite serves every skill, so drawIcon sets the frame and position right before each
     * paint.
     */
    public static Sprite skillIcon = GameUtil.createSprite("/images/title/skill_icon.png", 6, 1);

    public byte id;
    public String name;
    public String description;
    public byte targetTeam;
    public byte iconFrame;
    public byte attackType;
    public byte mpCost;
    public int amount;
    public byte bonusHit;
    public byte dealsDamage;
    public byte duration;
    public byte rangeId;
    public byte[][] effects;
    public int price;

    public Skill(int id, DataInputStream input)
    {
        this.id = (byte) id;
        this.readFrom(input);
    }

    private void readFrom(DataInputStream input)
    {
        try
        {
            this.name = input.readUTF();
            this.description = input.readUTF();
            this.targetTeam = input.readByte();
            this.iconFrame = input.readByte();
            this.attackType = input.readByte();
            this.mpCost = input.readByte();
            this.amount = input.readInt();
            this.bonusHit = input.readByte();
            this.dealsDamage = input.readByte();
            // rangeId comes before duration in the stream, unlike the declaration order.
            this.rangeId = input.readByte();
            this.duration = input.readByte();
            this.price = input.readInt();
            // Each effect row is [status id, operation, chance]: operation 0 adds the status, 1
            // removes it, and any other value does nothing.
            this.effects = new byte[input.readByte()][3];
            for (int i = 0; i < this.effects.length; ++i) input.readFully(this.effects[i]);
        } catch (IOException e) { e.printStackTrace(); }
    }

    public final void drawIcon(Graphics graphics, int x, int y)
    {
        skillIcon.setFrame(this.iconFrame);
        skillIcon.setPosition(x, y);
        skillIcon.paint(graphics);
    }

    public final Behavior lookupRecord()
    {
        return TitleScreen.instance.resources.loadRange(this.rangeId);
    }

    public final void applyEffects(PlayerCharacter target)
    {
        for (int i = 0; i < this.effects.length; ++i)
        {
            int dice = GameUtil.randomInt(100);
            // Each row rolls on its own; the effect applies only when the chance byte exceeds the
            // roll, so an equal roll fails.
            if (this.effects[i][2] > dice)
                switch (this.effects[i][1])
                {
                    case 0: target.addStatus(this.effects[i][0]);
                            break;
                    case 1: target.removeStatus(this.effects[i][0]);
                }
        }
    }
}
