/*
 * Reads a conditional rule from a stream. On execute it picks one of two event lists by testing a
 * global flag, a counter against a threshold, or a flag of the calling group, then hands that list
 * to Trigger.runEvents with the same group.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class BranchRule {
    /**
     * 0:on/off
     * 1:計数
     * 2:ﾕﾆｯﾄの存在(key)
     */
    public byte kind;

    /**
     * ﾌﾗｸﾞ
     * ｶｳﾝﾀ
     * ﾕﾆｯﾄの番号
     */
    public int key;

    // 値
    public byte arg;

    // 0：条件成立時 1：不成立時
    public Vector[] branches = new Vector[2];

    public BranchRule(DataInputStream dis){
        read(dis);
    }

    /**
     * データの読み込み.
     */
    private void read(DataInputStream dis) {
        try {
            this.kind = dis.readByte();
            this.key = dis.readInt();
            this.arg = dis.readByte();

            for (int i = 0; i < branches.length; i++) {
                branches[i] = new Vector();
                // Each branch is a short count followed by that many events, each led by a byte
                // that is passed to Trigger.readEvent together with the branch list.
                short size = dis.readShort();

                for (int j = 0; j < size; j++) {
                    Trigger.readEvent(branches[i], dis, dis.readByte());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * イベントをﾄﾘｶﾞｰする.
     * @param group ActionGroup
     */
    public final void execute(ActionGroup group) {
        Vector v;
        switch(kind) {
            case 0 //on/off
            :

                if(Trigger.flagSet(key)) {
                    v = branches[0];
                }else {
                    v = branches[1];
                }

                break;

            case 1://計数
                // arg is the threshold paired with the counter index held in key.
                if(Trigger.counterAtLeast(key,arg)) {
                    v = branches[0];
                }else {
                    v = branches[1];
                }
                break;

            case 2://ﾕﾆｯﾄの存在
                // Only this kind reads the group argument.
                if(Trigger.groupFlagSet(group,key)) {
                    v = branches[0];
                }else {
                    v = branches[1];
                }
                break;
            default :
                // Any other kind runs neither branch.
                return;
        }

        Trigger.runEvents(v, group);
    }
}
