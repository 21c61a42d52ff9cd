/*
 * Holds one party member's stats, equipment, tactics, traits and timed statuses. Starting values
 * are read from a base data record, and the changeable state is later written by save and read
 * back by load. Effective figures such as max HP, attack or hit rate are computed on each call:
 * the stored base stat plus sums over the status list and over StageData equipment, so a change to
 * either list shows at once. Status changes go through methods that recompute maxStatusType after
 * the list changes. Traits are plain strings compared against VocationData.titles. All resources
 * load through TitleScreen.instance.resources, so that instance must exist before any of this code
 * runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;


/**
 * Party member built from a static data record, then kept current through save/load, levelling and
 * a temporary status list. Equipment holds 6 slots that are either null, EffectInfo or StageData,
 * and only StageData entries add stat bonuses.
 */
public final class PlayerCharacter {
	// base data
	public int index;
	public String name;
	public String faceName;
	/**
	 * A byte. levelUp and setLevel raise it and undoLevelUp lowers it by one.
	 */
	public byte level;
	public byte grade;

	// stats
	private short maxHp;
	/**
	 * These are base maxima without equipment, and getMaxHp and getMaxMp add StageData bonuses.
	 * levelUp keeps both at or below 9999, which fits the short that save writes.
	 */
	private short maxMp;
	public byte strength;
	public byte magic;
	public byte skill;
	public byte speed;
	/**
	 * armor, move and climb are set only from the base record. save does not write them, so load
	 * keeps whatever the constructor read.
	 */
	public byte armor;
	private byte move;
	public byte climb;

	// equipment slots
	public byte[] slotIds = {
			-1, -1, -1, -1
	};

	public byte aiId;
	/**
	 * These skill ids are resolved again through loadSkill on every getter call.
	 */
	public byte attackSkillId;
	public byte secondarySkillId;
	public byte itemSkillId;

	// actions
	public byte firstActionId;
	/**
	 * The four action ids are resolved through loadEffectDef in getFirstAction to getFourthAction.
	 */
	public byte secondActionId;
	public byte thirdActionId;
	public byte fourthActionId;

	// misc
	public byte manImageId;
	/**
	 * Starts at 0 and is raised by updateMaxStatusType to the highest Item2.type seen.
	 */
	public byte maxStatusType = 0;
	/**
	 * Set in loadBase only for a positive id, and addStatus rejects any status it blocks. It is
	 * not in the statuses list, so its stat fields are never summed or saved.
	 */
	public Item2 passiveStatus;

	/**
	 * Holds six slots after construction. save and load walk the slots by position, so the order
	 * matters.
	 */
	public Vector equipment = new Vector();
	/**
	 * An int here, but save writes it as a short. adjustHp keeps it between 0 and getMaxHp, while
	 * setHp stores any value.
	 */
	public int hp;
	public int mp;
	/**
	 * Active statuses, newest first. addStatus caps the list at 3 entries, but load does not.
	 */
	public Vector statuses = new Vector();
	/**
	 * Trait names as String values, compared by equals with VocationData.titles entries.
	 */
	public Vector traits = new Vector();
	/**
	 * Skill objects, and addTactic keeps at most one per id.
	 */
	public Vector tactics = new Vector();
	/**
	 * Supplies the growth rolls for levelUp, and grants skills and titles in loadBase, load,
	 * levelUp and undoLevelUp.
	 */
	public VocationData vocation;
	/**
	 * Set in loadBase and written or read last by save and load, so load needs it already present.
	 */
	public Enhancement weapon;
	/**
	 * Holds one nine-byte gains array per silent cheat-mode levelUp, and undoLevelUp pops the
	 * newest.
	 */
	public Stack upgradeHistory;
	public boolean guardTriggered;

	/**
	 * The upgrade history exists only if TitleScreen.cheatMode was set when this object was
	 * built. levelUp and undoLevelUp use it under that same assumption.
	 */
	public PlayerCharacter(int index, DataInputStream dis) {
		this.index = index;
		if (TitleScreen.cheatMode)
			upgradeHistory = new Stack();
		// loadBase fills slotIds, which the loops below turn into equipment objects.
		loadBase(dis);

		// Six null slots are made first and then only the first four are filled from slotIds, so
		// slots 4 and 5 start empty.
		for (int i = 0; i < 6; i++)
			equipment.addElement(null);
		for (int i = 0; i < slotIds.length; i++) {
			// -1 marks an empty slot. A non-negative id is loaded through loadEquipment.
			if (slotIds[i] >= 0)
				equipment.setElementAt(TitleScreen.instance.resources.loadEquipment(slotIds[i]), i);
		}
		// From here on, equipment is the only record of the slots.
		slotIds = null;
	}

	/**
	 * Writes in a fixed order that load reads back field by field: index, level, four shorts, four
	 * stat bytes, the vocation id, six equipment markers, tactics, statuses, then the weapon. Any
	 * exception is printed, and everything after the failing write is left unwritten.
	 */
	public final void save(DataOutputStream dos) {
		try {
			dos.writeInt(index);
			dos.writeByte(level);
			dos.writeShort(maxHp);
			dos.writeShort(maxMp);
			// hp and mp are ints but are written as shorts, matching readShort in load.
			dos.writeShort(hp);
			dos.writeShort(mp);
			dos.writeByte(strength);
			dos.writeByte(magic);
			dos.writeByte(skill);
			dos.writeByte(speed);
			dos.writeByte(vocation.id);
			for (int i = 0; i < equipment.size(); i++) {
				Object o1;
				if ((o1 = equipment.elementAt(i)) != null) {
					if (o1 instanceof EffectInfo) {
						// Each equipment slot is written as a marker: -1 for empty, 0 for
						// EffectInfo plus its index, 1 for StageData plus its index. Each id is
						// then written in one byte.
						dos.writeByte(0);
						dos.writeByte(((EffectInfo) o1).index);
					} else if (o1 instanceof StageData) {
						dos.writeByte(1);
						dos.writeByte(((StageData) o1).index);
					}
				} else
					dos.writeByte(-1);
			}
			// Tactic and status counts are each written as a single byte ahead of their entries.
			dos.writeByte(tactics.size());
			for (int i = 0; i < tactics.size(); i++)
				dos.writeByte(((Skill) tactics.elementAt(i)).id);
			dos.writeByte(statuses.size());
			for (int i = 0; i < statuses.size(); i++) {
				Item2 item2;
				// Each status stores its index byte and its count as an int, and load restores
				// both.
				dos.writeByte((item2 = (Item2) statuses.elementAt(i)).index);
				dos.writeInt(item2.count);
			}
			weapon.save(dos);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Expects the stream written by save(). It relies on equipment already holding 6 slots from
	 * the constructor. Tactics go through addTactic, so duplicate ids collapse into one entry.
	 * Statuses are appended in stored order without the 3-entry cap that addStatus enforces.
	 */
	public final void load(DataInputStream dis) {
		try {
			// The field order mirrors save. Any mismatch would shift every later read.
			index = dis.readInt();
			level = dis.readByte();
			maxHp = dis.readShort();
			maxMp = dis.readShort();
			hp = dis.readShort();
			mp = dis.readShort();
			strength = dis.readByte();
			magic = dis.readByte();
			skill = dis.readByte();
			speed = dis.readByte();
			// Skills and titles are granted again with display false, as in loadBase.
			vocation = TitleScreen.instance.resources.loadVocation(dis.readByte());
			vocation.grantSkills(this, false);
			vocation.grantTitles(this, false);
			for (int i = 0; i < equipment.size(); i++) {
				Object o1 = null;
				// A marker other than -1, 0 or 1 leaves the slot unchanged and reads no id byte.
				switch (dis.readByte()) {
					case -1:
						equipment.setElementAt(o1, i);
						break;

					case 0:
						// Marker 0 is resolved through loadThing, while save() wrote the EffectInfo
						// index after that marker. The two must refer to the same table.
						equipment.setElementAt(TitleScreen.instance.resources.loadThing(dis.readByte()), i);
						break;

					case 1:
						equipment.setElementAt(TitleScreen.instance.resources.loadEquipment(dis.readByte()), i);
						break;
				}
			}
			byte count = dis.readByte();
			for (int i = 0; i < count; i++) {
				// Existing tactics are kept, and addTactic skips ids already present.
				addTactic(dis.readByte());
			}
			count = dis.readByte();
			for (int i = 0; i < count; i++) {
				Item2 item2;
				(item2 = TitleScreen.instance.resources.loadState(dis.readByte())).count = dis.readInt();
				// statuses is not emptied first, so entries already present stay ahead of the
				// loaded ones.
				statuses.addElement(item2);
			}
			updateMaxStatusType();
			weapon.load(dis);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Reads the static record in fixed order. hp and mp start at the base maxima, because
	 * equipment is still an empty Vector and adds no bonus yet.
	 */
	private void loadBase(DataInputStream dis) {
		try {
			name = dis.readUTF();
			faceName = dis.readUTF();
			level = dis.readByte();
			grade = dis.readByte();
			maxHp = dis.readShort();
			maxMp = dis.readShort();
			hp = maxHp;
			mp = maxMp;
			strength = dis.readByte();
			magic = dis.readByte();
			skill = dis.readByte();
			speed = dis.readByte();
			armor = dis.readByte();
			move = dis.readByte();
			climb = dis.readByte();
			// This byte is read and discarded so the later fields stay aligned. The same holds for
			// the byte skipped after manImageId.
			dis.readByte();
			vocation = TitleScreen.instance.resources.loadVocation(dis.readByte());
			vocation.grantSkills(this, false);
			vocation.grantTitles(this, false);
			// Reads the 4 slot ids; -1 means empty.
			dis.readFully(slotIds);
			weapon = TitleScreen.instance.resources.loadWeapon(dis.readByte());
			aiId = dis.readByte();
			attackSkillId = dis.readByte();
			secondarySkillId = dis.readByte();
			itemSkillId = dis.readByte();
			firstActionId = dis.readByte();
			secondActionId = dis.readByte();
			thirdActionId = dis.readByte();
			fourthActionId = dis.readByte();
			manImageId = dis.readByte();
			dis.readByte();
			byte b;
			// Only a positive id loads a passive status. Zero or a negative value leaves
			// passiveStatus null.
			if ((b = dis.readByte()) > 0)
				passiveStatus = TitleScreen.instance.resources.loadState(b);
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	public final ManImage getManImage() {
		return TitleScreen.instance.resources.loadManImage(manImageId);
	}

	/**
	 * Does nothing when BattleUnit.verifyCheck0() is true. Otherwise it appends the skill only if
	 * findTactic has no entry with that id.
	 */
	public final void addTactic(int skillId) {
		if (BattleUnit.verifyCheck0())
			return;
		if (findTactic(skillId) == null)
			tactics.addElement(TitleScreen.instance.resources.loadSkill(skillId));
	}

	/**
	 * Removes only the first entry with the id, since indexOf finds the same object that sits at
	 * index i.
	 */
	public final void removeTactic(int skillId) {
		for (int i = 0; i < tactics.size(); i++) {
			Skill item;
			if ((item = (Skill) tactics.elementAt(i)).id == skillId) {
				tactics.removeElementAt(tactics.indexOf(item));
				break;
			}
		}
	}

	/**
	 * traitId indexes VocationData.titles, and the first trait string equal to that title is
	 * removed.
	 */
	public final void removeTrait(int traitId) {
		for (int i = 0; i < traits.size(); i++) {
			String trait;
			if (VocationData.titles[traitId].equals(trait = (String) traits.elementAt(i))) {
				traits.removeElementAt(traits.indexOf(trait));
				break;
			}
		}
	}

	/**
	 * Runs one silent levelUp per level gained, then sets level directly. From 3 to 6 it runs
	 * levelUp three times, each raising level, and the assignment keeps 6. A lower or equal target
	 * runs no levelUp and only sets the field, so stats are not reduced.
	 */
	public final void setLevel(byte level) {
		int i = level - this.level;
		for (int j = 0; j < i; j++)
			levelUp(false);
		this.level = level;
	}

	/**
	 * Ignores a status already held or matching the passive status. A refreshable status with the
	 * same id has its duration reset to 0. New statuses go to the front and the list is cut to 3, so
	 * the oldest entry drops off.
	 */
	public final void addStatus(byte statusId) {
		// The new status is loaded before any check, and its index is what the refresh search
		// below compares.
		Item2 item2 = TitleScreen.instance.resources.loadState(statusId);

		boolean matchFound = false;
		for (int i = 0; i < statuses.size(); i++) {
			// blocks is asked of each held status with the new id, and any true result rejects the
			// new status.
			if (((Item2) statuses.elementAt(i)).blocks(statusId)) {
				matchFound = true;
				break;
			}
		}

		if (matchFound) {
			return;
		}

		if (passiveStatus != null && passiveStatus.blocks(statusId))
			return;

		for (int i = 0; i < statuses.size(); i++) {
			Item2 skillAtIndex;
			if ((skillAtIndex = (Item2) statuses.elementAt(i)).index == item2.index) {
				if (item2.refreshable)
					skillAtIndex.count = 0;
				return;
			}
		}
		statuses.insertElementAt(item2, 0);
		// Example: statuses [A, B, C] plus new D gives [D, A, B, C], and setSize(3) leaves [D, A,
		// B].
		if (statuses.size() > 3)
			statuses.setSize(3);
		updateMaxStatusType();
	}

	/**
	 * maxStatusType only ever grows. Removing statuses never lowers it.
	 */
	private void updateMaxStatusType() {
		Item2 item2;
		// Returns without updating when BattleUnit.verifyCheck10() is true.
		if (BattleUnit.verifyCheck10()) {
			return;
		}
		for (int i = 0; i < statuses.size(); i++) {
			if ((item2 = (Item2) statuses.elementAt(i)).type > maxStatusType)
				maxStatusType = item2.type;
		}
	}

	/**
	 * Stores the value without clamping, unlike adjustHp.
	 */
	public final void setHp(int hp) {
		this.hp = hp;
		updateMaxStatusType();
	}

	public final void setMp(int mp) {
		this.mp = mp;
		updateMaxStatusType();
	}

	/**
	 * Only healing is clamped before the animation: with hp 90, max 100 and change +30, the change
	 * becomes +10. Damage passes through unchanged. If hp ends below 0 it is set to 0 and all
	 * statuses are cleared.
	 */
	public final void adjustHp(int hpChange, boolean fullAnimate, int barX, int barY) {
		if (hp + hpChange > getMaxHp())
			hpChange = getMaxHp() - hp;

		// Draws 11 frames with fill hp + change / i for i from 11 down to 1, so the bar steps to
		// the final value. With hp 50 and change -22 the fills are 48, 48, 48, 48, 47, 47, 46, 45,
		// 43, 39, 28. A change of 0 draws nothing.
		if (fullAnimate) {
			if (hpChange > 0) {
				for (int i = 11; i >= 1; i--) {
					int fill = hp + hpChange / i;
					drawHpBar(fill, barX, barY);
				}
			} else if (hpChange < 0) {
				for (int i = 11; i >= 1; i--) {
					int fill = hp + hpChange / i;
					drawHpBar(fill, barX, barY);
				}
			}
		}

		hp += hpChange;
		if (hp < 0) {
			hp = 0;
			clearStatuses();
		}
		updateMaxStatusType();
	}

	/**
	 * Draws a 40 by 4 dark frame and a 2-pixel inner bar 38 * hpValue / getMaxHp wide, flushes it,
	 * then pauses through GameUtil.sleep(30). At hp 50 of 100 the bar is 19 pixels.
	 */
	private void drawHpBar(int hpValue, int barX, int barY) {
		MainGameScreen.instance.graphics.setColor(48, 48, 48);
		MainGameScreen.instance.graphics.fillRect(barX, barY, 40, 4);
		MainGameScreen.instance.graphics.setColor(255, 161, 26);
		MainGameScreen.instance.graphics.fillRect(barX + 1, barY + 1, 38 * hpValue / getMaxHp(), 2);
		MainGameScreen.instance.gameCanvas.flushGraphics();
		GameUtil.sleep(30);
	}

	/**
	 * Clamps the result into 0 to getMaxMp, so mp 5 with change -8 ends at 0.
	 */
	public final void addMp(int mpChange) {
		mp += mpChange;
		if (mp > getMaxMp())
			mp = getMaxMp();
		if (mp < 0)
			mp = 0;
	}

	/**
	 * A linear search by id that returns null when no entry matches.
	 */
	public final Skill findTactic(int skillId) {
		for (int i = 0; i < tactics.size(); i++) {
			Skill item;
			if ((item = (Skill) tactics.elementAt(i)).id == skillId)
				return item;
		}
		return null;
	}

	/**
	 * traitId must be a valid index into VocationData.titles. Returns the stored string equal to
	 * that title, or null.
	 */
	public final String findTrait(int traitId) {
		for (int i = 0; i < traits.size(); i++) {
			String trait;
			if (VocationData.titles[traitId].equals(trait = (String) traits.elementAt(i)))
				return trait;
		}
		return null;
	}

	public final Skill getAttackSkill() {
		return TitleScreen.instance.resources.loadSkill(attackSkillId);
	}

	public final Skill getSecondarySkill() {
		return TitleScreen.instance.resources.loadSkill(secondarySkillId);
	}

	public final Skill getItemSkill() {
		return TitleScreen.instance.resources.loadSkill(itemSkillId);
	}

	/**
	 * Returns null when BattleUnit.verifyCheck0() is true. The other three action getters have no
	 * such check.
	 */
	public final ItemList getFirstAction() {
		ItemList action;
		if (BattleUnit.verifyCheck0()) {
			action = null;
		} else {
			action = TitleScreen.instance.resources.loadEffectDef(firstActionId);
		}
		return action;
	}

	public final ItemList getSecondAction() {
		return TitleScreen.instance.resources.loadEffectDef(secondActionId);
	}

	public final ItemList getThirdAction() {
		return TitleScreen.instance.resources.loadEffectDef(thirdActionId);
	}

	public final ItemList getFourthAction() {
		return TitleScreen.instance.resources.loadEffectDef(fourthActionId);
	}

	/**
	 * grade 0 gives 50, 1 gives 75 and 2 gives 100. Any other grade gives 0.
	 */
	public final int getGradeBonus() {
		switch (grade) {
			case 0:
				return 50;

			case 1:
				return 75;

			case 2:
				return 100;
		}
		return 0;
	}

	/**
	 * Also called from adjustHp when hp drops below 0.
	 */
	public final void clearStatuses() {
		statuses.removeAllElements();
		updateMaxStatusType();
	}

	/**
	 * Walks backward so a removal does not skip the next entry. It removes every entry with the
	 * matching index, not just the first.
	 */
	public final void removeStatus(byte statusId) {
		for (int i = statuses.size() - 1; i >= 0; i--) {
			Item2 item2;
			if ((item2 = (Item2) statuses.elementAt(i)).index == statusId)
				statuses.removeElementAt(statuses.indexOf(item2));
		}
		updateMaxStatusType();
	}

	/**
	 * Each status decides through isComplete, and the clear flag is passed straight to it.
	 */
	public final void removeExpiredStatuses(boolean clear) {
		for (int i = statuses.size() - 1; i >= 0; i--) {
			Item2 item2;
			if ((item2 = (Item2) statuses.elementAt(i)).isComplete(clear))
				statuses.removeElementAt(statuses.indexOf(item2));
		}
		updateMaxStatusType();
	}

	/**
	 * True if any held status has confuses set. passiveStatus is not checked.
	 */
	public final boolean isConfused() {
		for (int i = statuses.size() - 1; i >= 0; i--) {
			if (((Item2) statuses.elementAt(i)).confuses)
				return true;
		}
		return false;
	}

	/**
	 * Example: base 120 with StageData items giving +10 and +5 returns 135.
	 */
	public final int getMaxHp() {
		return maxHp + sumHpBonus();
	}

	/**
	 * HP and MP bonuses come from StageData bonusHp and bonusMp. The attack, magic, hit and evasion sums
	 * below use other StageData fields in the same way.
	 */
	private int sumHpBonus() {
		int i = 0;
		for (int j = 0; j < equipment.size(); j++) {
			Object o1;
			if ((o1 = equipment.elementAt(j)) instanceof StageData)
				i += ((StageData) o1).bonusHp;
		}
		return i;
	}

	public final int getMaxMp() {
		return maxMp + sumMpBonus();
	}

	private int sumMpBonus() {
		int i = 0;
		for (int j = 0; j < equipment.size(); j++) {
			Object o1;
			if ((o1 = equipment.elementAt(j)) instanceof StageData)
				i += ((StageData) o1).bonusMp;
		}
		return i;
	}

	/**
	 * Sums strength, status attack and StageData attack, then adds 15 percent with truncation when
	 * isDesperate. Example: 40 becomes 40 + 600 / 100 = 46.
	 */
	public final int getAttackPower() {
		int i = strength + sumStatusAttack() + sumEquipAttack();
		if (isDesperate())
			i += i * 15 / 100;
		return i;
	}

	public final int sumStatusAttack() {
		int i = 0;
		for (int j = 0; j < statuses.size(); j++)
			i += ((Item2) statuses.elementAt(j)).attack;
		return i;
	}

	public final int sumEquipAttack() {
		int i = 0;
		for (int j = 0; j < equipment.size(); j++) {
			Object o1;
			if ((o1 = equipment.elementAt(j)) instanceof StageData)
				i += ((StageData) o1).bonusAttack;
		}
		return i;
	}

	/**
	 * No desperation bonus applies here, unlike attack and hit.
	 */
	public final int getMagicPower() {
		return magic + sumStatusMagic() + sumEquipMagic();
	}

	public final int sumStatusMagic() {
		int i = 0;
		for (int j = 0; j < statuses.size(); j++)
			i += ((Item2) statuses.elementAt(j)).magic;
		return i;
	}

	public final int sumEquipMagic() {
		int i = 0;
		for (int j = 0; j < equipment.size(); j++) {
			Object o1;
			if ((o1 = equipment.elementAt(j)) instanceof StageData)
				i += ((StageData) o1).bonusMagic;
		}
		return i;
	}

	/**
	 * Returns 0 when BattleUnit.verifyCheck0() is true. Otherwise skill, status accuracy and
	 * StageData bonusHit are summed, with the same 15 percent desperation bonus as attack.
	 */
	public final int getHitRate() {
		if (BattleUnit.verifyCheck0()) {
			return 0;
		}
		int i = skill + sumStatusHit() + sumEquipHit();
		if (isDesperate())
			i += i * 15 / 100;
		return i;
	}

	public final int sumStatusHit() {
		int i = 0;
		for (int j = 0; j < statuses.size(); j++)
			i += ((Item2) statuses.elementAt(j)).accuracy;
		return i;
	}

	public final int sumEquipHit() {
		int i = 0;
		for (int j = 0; j < equipment.size(); j++) {
			Object o1;
			if ((o1 = equipment.elementAt(j)) instanceof StageData)
				i += ((StageData) o1).bonusHit;
		}
		return i;
	}

	/**
	 * speed plus status and equipment evasion, with no trait bonus.
	 */
	public final int getEvasionRate() {
		return speed + sumStatusEvasion() + sumEquipEvasion();
	}

	public final int sumStatusEvasion() {
		int i = 0;
		for (int j = 0; j < statuses.size(); j++)
			i += ((Item2) statuses.elementAt(j)).evasion;
		return i;
	}

	public final int sumEquipEvasion() {
		int i = 0;
		for (int j = 0; j < equipment.size(); j++) {
			Object o1;
			if ((o1 = equipment.elementAt(j)) instanceof StageData)
				i += ((StageData) o1).bonusEvasion;
		}
		return i;
	}

	/**
	 * Sums Item2.hit, which is separate from the accuracy field that getHitRate uses. The stat
	 * getters in this class do not call this or the two sums after it.
	 */
	public final int sumStatusEffectH() {
		int i = 0;
		for (int j = 0; j < statuses.size(); j++)
			i += ((Item2) statuses.elementAt(j)).hit;
		return i;
	}

	public final int sumStatusEffectI() {
		int i = 0;
		for (int j = 0; j < statuses.size(); j++)
			i += ((Item2) statuses.elementAt(j)).dodge;
		return i;
	}

	public final int sumStatusEffectJ() {
		int i = 0;
		for (int j = 0; j < statuses.size(); j++)
			i += ((Item2) statuses.elementAt(j)).critical;
		return i;
	}

	/**
	 * The byte cast wraps any sum outside -128 to 127.
	 */
	public final byte getMoveRange() {
		return (byte) (move + sumStatusMove());
	}

	private int sumStatusMove() {
		int i = 0;
		for (int j = 0; j < statuses.size(); j++)
			i += ((Item2) statuses.elementAt(j)).move;
		return i;
	}

	/**
	 * The level may not pass TitleScreen.instance.maxLevel. Max HP and MP are capped at 9999,
	 * and byte stats at 127 so they cannot wrap. For example, strength 120 with growth 10 gains
	 * only 7. HP and MP are refilled to the new maxima.
	 */
	public final void levelUp(boolean display) {
		if (level + 1 > TitleScreen.instance.maxLevel) {
			if (display)
				MenuPainter.showMessage("已達等級上限");
			return;
		}

		byte[] gains = null;

		// gains exists only for silent calls in cheat mode. Each later cheat check repeats that
		// exact condition, so gains is never touched while null.
		if (TitleScreen.cheatMode && !display) {
			gains = new byte[9];
		}

		// Every message is shown at this vertical position, centred for one line of the font.
		int y = GameUtil.getCenteredY(GameUtil.getFontHeight());

		int i;
		// A roll of 0 or less leaves maxHp unchanged. i still holds that roll when it is recorded
		// in gains[0].
		if ((i = vocation.rollHpGain()) > 0) {
			if (maxHp + i > 9999)
				i = 9999 - maxHp;
			maxHp += i;
			if (i > 0 && display)
				MenuPainter.showMessageUntilKey(new StringBuffer().append("最大HP上升").append(i).toString(), y);
		}

		if (TitleScreen.cheatMode && !display) {
			gains[0] = (byte) i;
		}

		if ((i = vocation.rollMpGain()) > 0) {
			if (maxMp + i > 9999)
				i = 9999 - maxMp;
			maxMp += i;
			if (i > 0 && display)
				MenuPainter.showMessageUntilKey(new StringBuffer().append("最大MP上升").append(i).toString(), y);
		}

		// Both refill to the effective maxima, including equipment, after both base maxima have
		// changed.
		hp = getMaxHp();
		mp = getMaxMp();

		if (TitleScreen.cheatMode && !display) {
			// i still holds the MP gain here, because the refill above does not change it.
			gains[1] = (byte) i;
		}

		if ((i = vocation.rollStrengthGain()) > 0) {
			if (strength + i > 127)
				i = 127 - strength;
			strength += i;
			if (i > 0 && display)
				MenuPainter.showMessageUntilKey(new StringBuffer().append("力量上升").append(i).toString(), y);
		}

		if (TitleScreen.cheatMode && !display) {
			gains[2] = (byte) i;
		}

		if ((i = vocation.rollMagicGain()) > 0) {
			if (magic + i > 127)
				i = 127 - magic;
			magic += i;
			if (i > 0 && display)
				MenuPainter.showMessageUntilKey(new StringBuffer().append("魔力上升").append(i).toString(), y);
		}

		if (TitleScreen.cheatMode && !display) {
			gains[3] = (byte) i;
		}

		if ((i = vocation.rollSkillGain()) > 0) {
			if (skill + i > 127)
				i = 127 - skill;
			skill += i;
			if (i > 0 && display)
				MenuPainter.showMessageUntilKey(new StringBuffer().append("技巧上升").append(i).toString(), y);
		}

		if (TitleScreen.cheatMode && !display) {
			gains[4] = (byte) i;
		}

		if ((i = vocation.rollSpeedGain()) > 0) {
			if (speed + i > 127)
				i = 127 - speed;
			speed += i;
			if (i > 0 && display)
				MenuPainter.showMessageUntilKey(new StringBuffer().append("速度上升").append(i).toString(), y);
		}

		if (TitleScreen.cheatMode && !display) {
			gains[5] = (byte) i;
		}

		if (TitleScreen.cheatMode && !display) {
			gains[6] = (byte) i;
		}

		if (TitleScreen.cheatMode && !display) {
			gains[7] = (byte) i;
		}

		if (TitleScreen.cheatMode && !display) {
			gains[8] = (byte) i;
		}

		// Pushed only in the silent cheat case, so undoLevelUp pops exactly one array per such
		// call.
		if (TitleScreen.cheatMode && !display) {
			upgradeHistory.push(gains);
		}

		// level rises after the stat changes. grantSkills receives the display flag, while
		// grantTitles always gets false.
		level++;
		vocation.grantSkills(this, display);
		vocation.grantTitles(this, false);
	}

	/**
	 * Subtracts the first six recorded gains from the top array and lowers level by one, leaving
	 * hp and mp as they are. Returns early when BattleUnit.verifyCheck10() is true, and shows a
	 * message if the history is empty.
	 */
	public final void undoLevelUp() {
		if (BattleUnit.verifyCheck10()) {
			return;
		}
		if (upgradeHistory.size() > 0) {
			byte[] stats;
			stats = (byte[]) upgradeHistory.pop();
			maxHp -= stats[0];
			maxMp -= stats[1];
			strength -= stats[2];
			magic -= stats[3];
			skill -= stats[4];
			speed -= stats[5];
			vocation.grantSkills(this, false);
			vocation.grantTitles(this, false);
			level--;
		} else {
			MenuPainter.showMessage("未升級前不可使用");
		}
	}

	/**
	 * Traits are stored as name strings and matched against VocationData.titles. Each matching
	 * entry rolls separately, so a duplicated trait raises the chance.
	 */
	public final boolean rollAttackAgain() {
		for (int i = 0; i < traits.size(); i++) {
			// Each matching entry gets its own test of randomInt(100) < 30.
			if (traits.elementAt(i).equals(VocationData.titles[0]) && GameUtil.randomInt(100) < 30)
				return true;
		}
		return false;
	}

	/**
	 * The description for titles[0], returned by describeTrait.
	 */
	private static String describeAttackAgain() {
		return "普通攻擊後，有三成機率再度進行攻擊。";
	}

	/**
	 * The same scan as rollAttackAgain, for titles[1] with a threshold of 20.
	 */
	public final boolean rollHeavyStrike() {
		for (int i = 0; i < traits.size(); i++) {
			if (traits.elementAt(i).equals(VocationData.titles[1]) && GameUtil.randomInt(100) < 20)
				return true;
		}
		return false;
	}

	private static String describeHeavyStrike() {
		return "普通攻擊時有二成機率發動，會消耗最大HP的５％，但最終傷害值＋１５％。";
	}

	/**
	 * Returns false at once when BattleUnit.verifyCheck10() is true. Otherwise it tests titles[2]
	 * with a threshold of 20.
	 */
	public final boolean rollGuard() {
		if (BattleUnit.verifyCheck10()) {
			return false;
		}
		for (int i = 0; i < traits.size(); i++) {
			if (traits.elementAt(i).equals(VocationData.titles[2]) && GameUtil.randomInt(100) < 20) {
				return true;
			}
		}
		return false;
	}

	private static String describeGuard() {
		return "受到側面或背後攻擊時，有二成機率加以格檔。";
	}

	/**
	 * Tests titles[3] with a threshold of 20 per matching entry.
	 */
	public final boolean rollConfuse() {
		for (int i = 0; i < traits.size(); i++) {
			if (traits.elementAt(i).equals(VocationData.titles[3]) && GameUtil.randomInt(100) < 20) {
				return true;
			}
		}
		return false;
	}

	private static String describeConfuse() {
		return "攻擊敵人後，有20％機率使其陷入混亂。";
	}

	/**
	 * Needs hp at or below 20 percent of effective max HP, truncated, plus a titles[4] trait. With
	 * max 95 the limit is 19, so hp 19 qualifies and hp 20 does not.
	 */
	private boolean isDesperate() {
		if (hp > getMaxHp() * 20 / 100) {
			return false;
		}

		for (int i = 0; i < traits.size(); i++) {
			if (traits.elementAt(i).equals(VocationData.titles[4])) {
				return true;
			}
		}
		return false;
	}

	private static String describeDesperate() {
		return "生命低於二成以下時，力量與技巧會隨之提升。";
	}

	/**
	 * Reports whether any trait equals titles[5]. No stat in this class reads it.
	 */
	public final boolean hasAuraBonus() {
		for (int i = 0; i < traits.size(); i++) {
			if (traits.elementAt(i).equals(VocationData.titles[5])) {
				return true;
			}
		}
		return false;
	}

	private static String describeAura() {
		return "周圍３格內，所有我方的最終命中率、迴避率＋１５。";
	}

	/**
	 * Reports whether any trait equals titles[6], with no random test.
	 */
	public final boolean isHidden() {
		for (int i = 0; i < traits.size(); i++) {
			if (traits.elementAt(i).equals(VocationData.titles[6])) {
				return true;
			}
		}
		return false;
	}

	private static String describeHidden() {
		return "周圍４格內沒有敵人時，不會被敵人發現。";
	}

	/**
	 * Tests titles[7] with a threshold of 20 per matching entry.
	 */
	public final boolean rollSteal() {
		for (int i = 0; i < traits.size(); i++) {
			if (traits.elementAt(i).equals(VocationData.titles[7]) && GameUtil.randomInt(100) < 20)
				return true;
		}
		return false;
	}

	private static String describeSteal() {
		return "使用普通攻擊的同時，有20％機率奪取對方身上物品。";
	}

	/**
	 * Reports whether any trait equals titles[8].
	 */
	public final boolean hasRegen() {
		for (int i = 0; i < traits.size(); i++) {
			if (traits.elementAt(i).equals(VocationData.titles[8])) {
				return true;
			}
		}
		return false;
	}

	private static String describeRegen() {
		return "每回合HP自動回復10％ ";
	}

	/**
	 * Reports whether any trait equals titles[9].
	 */
	public final boolean hasDebuffAura() {
		for (int i = 0; i < traits.size(); i++) {
			if (traits.elementAt(i).equals(VocationData.titles[9]))
				return true;
		}
		return false;
	}

	private static String describeDebuffAura() {
		return "在周圍3格範圍內的敵方，最終命中率與迴避率降低10％。 ";
	}

	/**
	 * Compares the string with titles[0] to titles[9] in order and returns the matching
	 * description. Unknown text returns null, and a null trait throws NullPointerException at the
	 * first equals.
	 */
	public final String describeTrait(String trait) {
		if (trait.equals(VocationData.titles[0]))
			return describeAttackAgain();
		if (trait.equals(VocationData.titles[1]))
			return describeHeavyStrike();
		if (trait.equals(VocationData.titles[2]))
			return describeGuard();
		if (trait.equals(VocationData.titles[3]))
			return describeConfuse();
		if (trait.equals(VocationData.titles[4]))
			return describeDesperate();
		if (trait.equals(VocationData.titles[5]))
			return describeAura();
		if (trait.equals(VocationData.titles[6]))
			return describeHidden();
		if (trait.equals(VocationData.titles[7]))
			return describeSteal();
		if (trait.equals(VocationData.titles[8]))
			return describeRegen();
		if (trait.equals(VocationData.titles[9]))
			return describeDebuffAura();
		return null;
	}
}
