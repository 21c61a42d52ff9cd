/*
 * Holds one class's growth ranges and level-based rewards read from a stream. Each roll method
 * returns a random gain between a stored minimum and maximum. grantSkills and grantTitles compare
 * the character's level with each reward's required level. They add rewards that are reached and
 * remove those that are not, so calling them after any level change keeps the character in step.
 */
package unnamed;

import java.io.DataInputStream;

public final class VocationData {
	public int id;
	public String name;
	public short[] hpGrowth = new short[2];
	public short[] mpGrowth = new short[2];
	public byte[] strengthGrowth = new byte[2];
	public byte[] magicGrowth = new byte[2];
	public byte[] skillGrowth = new byte[2];
	public byte[] speedGrowth = new byte[2];
	public byte[][] skillRewards;
	public byte[][] titleRewards;

    /**
     * Title names indexed by the title id in titleRewards, so those ids must be 0 to 9.
     */
    public static String[] titles = new String[] { "武勇", "狂霸", "看破", "狂氣", "振奮", "統御", "潛行", "盜取", "自信", "神威" };

    public VocationData(int statId, DataInputStream dis) {
        id = statId;
        readData(dis);
	}

	/**
	 * Layout: name; two shorts each for HP and MP growth (min, max); two bytes each for strength,
	 * magic, skill and speed growth; then a count byte with (id, level) pairs for skills, and the same
	 * for titles.
	 */
	private void readData(DataInputStream dis) {
		// Any exception is printed and later fields keep their initial values, so the reward
		// arrays then stay null.
		try {

			name = dis.readUTF();
			for (int i = 0; i < hpGrowth.length; i++) {
				hpGrowth[i] = dis.readShort();
			}
			for (int i = 0; i < mpGrowth.length; i++) {
				mpGrowth[i] = dis.readShort();
			}
			dis.readFully(strengthGrowth);
			dis.readFully(magicGrowth);
			dis.readFully(skillGrowth);
			dis.readFully(speedGrowth);
			skillRewards = new byte[dis.readByte()][2];
			for (int i = 0; i < skillRewards.length; i++) {
				dis.readFully(skillRewards[i]);
			}
			titleRewards = new byte[dis.readByte()][2];
			for (int i = 0; i < titleRewards.length; i++) {
				dis.readFully(titleRewards[i]);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * findTactic guards against adding a skill twice, so repeated calls announce only new skills.
     * Removal loads the skill just to get its id.
     */
    public final void grantSkills(PlayerCharacter character, boolean showDialog) {
		for (int i = 0; i < skillRewards.length; i++) {
            if (character.level >= skillRewards[i][1]) {
                if (character.findTactic(skillRewards[i][0]) == null) {
                    Skill skill = TitleScreen.instance.resources.loadSkill(skillRewards[i][0]);
                    character.tactics.addElement(skill);
                    if (showDialog) {
                            MenuPainter.showMessageUntilKey("習得"
                                                    + skill.name, 0);
					}
				}
			} else {
                character.removeTactic(TitleScreen.instance.resources.loadSkill(skillRewards[i][0]).id);
			}
		}
	}

    /**
     * Titles are stored as their name strings, while findTrait and removeTrait take the title id.
     */
    public final void grantTitles(PlayerCharacter character, boolean showDialog) {
		for (int i = 0; i < titleRewards.length; i++) {
            if (character.level >= titleRewards[i][1]) {
                if (character.findTrait(titleRewards[i][0]) == null) {
                    character.traits.addElement(titles[titleRewards[i][0]]);
                    if (showDialog) {
						MenuPainter.showMessageUntilKey("習得"
                                + titles[titleRewards[i][0]], 0);
					}
				}
			} else {
                character.removeTrait(titleRewards[i][0]);
			}
		}
	}

	/**
	 * range is max - min + 1, so hpGrowth {3, 7} passes 5 to GameUtil.randomInt and adds 3 to the
	 * result. Every roll method below follows the same pattern.
	 */
	public final int rollHpGain() {
		int range = (hpGrowth[1] - hpGrowth[0]) + 1;
		return GameUtil.randomInt(range) + hpGrowth[0];
	}

	public final int rollMpGain() {
		int range = (mpGrowth[1] - mpGrowth[0]) + 1;
		return GameUtil.randomInt(range) + mpGrowth[0];
	}

	public final int rollStrengthGain() {
		int range = (strengthGrowth[1] - strengthGrowth[0]) + 1;
		return GameUtil.randomInt(range) + strengthGrowth[0];
	}

	public final int rollMagicGain() {
		int range = (magicGrowth[1] - magicGrowth[0]) + 1;
		return GameUtil.randomInt(range) + magicGrowth[0];
	}

	public final int rollSkillGain() {
		int range = (skillGrowth[1] - skillGrowth[0]) + 1;
		return GameUtil.randomInt(range) + skillGrowth[0];
	}

	public final int rollSpeedGain() {
		int range = (speedGrowth[1] - speedGrowth[0]) + 1;
		return GameUtil.randomInt(range) + speedGrowth[0];
	}
}
