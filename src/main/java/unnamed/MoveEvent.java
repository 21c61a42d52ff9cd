/*
 * Reads a scripted group of battle actions aimed at one unit and runs them on demand. The
 * constructor parses a four-byte target key (mode, mapId, groupId, subId) and then a
 * count-prefixed list of typed actions. trigger looks the unit up with StageFinder and passes it
 * to each action in list order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MoveEvent {
	public byte mode;
    public byte mapId;
    public byte groupId;
	public byte subId;
    public Vector events = new Vector();

	public MoveEvent(DataInputStream dis) {
		readData(dis);
	}

	private void readData(DataInputStream dis) {
		try {
			mode = dis.readByte();
            mapId = dis.readByte();
            groupId = dis.readByte();
			subId = dis.readByte();
			byte size = dis.readByte();
			// A type byte outside 0 to 4 adds no action and reads no body. A negative count skips
			// the loop.
			for (int i = 0; i < size; i++) {
				byte type = dis.readByte();
				switch (type) {
				case 0:
					events.addElement(new LoadAction(dis));
					break;
				case 1:
					events.addElement(new AreaSkillUse(dis));
					break;
				case 2:
					events.addElement(new AttackAction(dis));
					break;
				case 3:
					events.addElement(new SkillUse(dis));
					break;
				case 4:
					events.addElement(new HpChange(dis));
					break;
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public final void trigger() {
		BattleUnit unit = null;
        // When no unit matches the key, no action runs.
        if ((unit = StageFinder.find(mode, mapId, groupId, subId)) != null) {
			for (int i = 0; i < events.size(); i++) {
				if (events.elementAt(i) instanceof LoadAction) {
					((LoadAction) events.elementAt(i)).execute(unit);
				} else if (events.elementAt(i) instanceof AreaSkillUse) {
					((AreaSkillUse) events.elementAt(i)).useAreaSkill(unit);
				} else if (events.elementAt(i) instanceof AttackAction) {
					((AttackAction) events.elementAt(i)).performAttack(unit);
				} else if (events.elementAt(i) instanceof SkillUse) {
					((SkillUse) events.elementAt(i)).useSkill(unit);
				} else if (events.elementAt(i) instanceof HpChange) {
					((HpChange) events.elementAt(i)).applyTo(unit);
				}
			}
		}
	}
}
