package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MoveEvent {
	public byte mapId;
    public byte areaX;
    public byte areaY;
	public byte flags;
    public Vector events = new Vector();

	public MoveEvent(DataInputStream dis) {
		readData(dis);
	}

	/**
	 * Layout: map id, area x, area y, flags, a count byte, then events, each led by a type byte
	 * from 0 to 4. An unknown type reads no body, so the bytes that follow are read as the next
	 * type.
	 */
	private void readData(DataInputStream dis) {
		try {
			mapId = dis.readByte();
            areaX = dis.readByte();
            areaY = dis.readByte();
			flags = dis.readByte();
			byte size = dis.readByte();
			for (int i = 0; i < size; i++) {
				byte b = dis.readByte();
				switch (b) {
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

	/**
	 * Events run in stored order, and only when StageFinder returns a unit for this map, area and
	 * flags.
	 */
	public final void trigger() {
		BattleUnit hostageUnit = null;
        if ((hostageUnit = StageFinder.find(mapId, areaX, areaY, flags)) != null) {
			for (int i = 0; i < events.size(); i++) {
				if (events.elementAt(i) instanceof LoadAction) {
					((LoadAction) events.elementAt(i)).execute(hostageUnit);
				} else if (events.elementAt(i) instanceof AreaSkillUse) {
					((AreaSkillUse) events.elementAt(i)).useAreaSkill(hostageUnit);
				} else if (events.elementAt(i) instanceof AttackAction) {
					((AttackAction) events.elementAt(i)).performAttack(hostageUnit);
				} else if (events.elementAt(i) instanceof SkillUse) {
					((SkillUse) events.elementAt(i)).useSkill(hostageUnit);
				} else if (events.elementAt(i) instanceof HpChange) {
					((HpChange) events.elementAt(i)).applyTo(hostageUnit);
				}
			}
		}
	}
}
