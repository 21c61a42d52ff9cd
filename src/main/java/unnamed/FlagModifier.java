/*
 * Reads a bit index and an on/off value. apply sets or clears that bit in an ActionGroup's flags,
 * the same bits that hasFlag tests.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlagModifier {

    public byte flagBit;

    public boolean enabled;

    public FlagModifier(DataInputStream dis){
        read(dis);
    }

    private void read(DataInputStream dis){
        try {
            flagBit = dis.readByte();
            enabled = dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ﾌﾗｸﾞを変更する
     * @param group ActionGroup
     */
    public final void apply(ActionGroup group) {

        // Indexes other than 0 to 3 leave the flags unchanged.
        switch(flagBit) {

            case 0:
                if(enabled) {
                    group.flags = (byte) (group.flags | 0x01);
                }else {
                    // Clearing ANDs with a mask of the other three low bits, so bits 4 to 7 are
                    // zeroed as well: flags 0x1F with bit 0 turned off becomes 0x0E.
                    group.flags = (byte) (group.flags & 0x0E);
                }
                break;
            case 1:
                if(enabled) {
                    group.flags = (byte) (group.flags | 0x02);
                }else {
                    group.flags = (byte) (group.flags & 0x0D);
                }
                break;
            case 2:
                if(enabled) {
                    group.flags = (byte) (group.flags | 0x04);
                }else {
                    group.flags = (byte) (group.flags & 0x0B);
                }
                break;
            case 3:
                if(enabled) {
                    group.flags = (byte) (group.flags | 0x08);
                }else {
                    group.flags = (byte) (group.flags & 0x07);
                }
                break;
            default:
        }
    }
}
