package unnamed;

import java.io.DataInputStream;

public final class VocationData {
	public int id;
	public String name;
	public short[] rangeStrength = new short[2];
	public short[] rangeAgility = new short[2];
	public byte[] rangeLuck = new byte[2];
	public byte[] rangeDefense = new byte[2];
	public byte[] rangeSpeed = new byte[2];
	public byte[] rangeHealth = new byte[2];
	public byte[][] skillRewards;
	public byte[][] titleRewards;

    /**
     * Indexed by the first byte of each titleRewards pair.
     */
    public static String[] titles = new String[] { "武勇", "狂霸", "看破", "狂氣", "振奮", "統御", "潛行", "盜取", "自信", "神威" };

    public VocationData(int statId, DataInputStream dis) {
        id = statId;
        readData(dis);
	}

	/**
	 * Layout: name; two shorts each for strength and agility (min, max); two bytes each for luck,
	 * defense, speed and health; then a count byte with (id, level) pairs for skills, and the same
	 * for titles.
	 */
	private void readData(DataInputStream dis) {
		try {

			name = dis.readUTF();
			for (int i = 0; i < rangeStrength.length; i++) {
				rangeStrength[i] = dis.readShort();
			}
			for (int i = 0; i < rangeAgility.length; i++) {
				rangeAgility[i] = dis.readShort();
			}
			dis.readFully(rangeLuck);
			dis.readFully(rangeDefense);
			dis.readFully(rangeSpeed);
			dis.readFully(rangeHealth);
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
     * A skill is added once the level reaches the pair's level byte, and only if not already held.
     * Below that level it is removed, so lowering the level takes skills back. The message shows
     * only for new additions.
     */
    public final void grantSkills(PlayerCharacter runtimeStatus, boolean showDialog) {
		for (int i = 0; i < skillRewards.length; i++) {
            if (runtimeStatus.level >= skillRewards[i][1]) {
                if (runtimeStatus.findItem(skillRewards[i][0]) == null) {
                    Skill skill = TitleScreen.instance.resources.loadSkill(skillRewards[i][0]);
                    runtimeStatus.items.addElement(skill);
                    if (showDialog) {
                            MenuPainter.showMessageUntilKey("習得"
                                                    + skill.name, 0);
					}
				}
			} else {
                runtimeStatus.removeItem(TitleScreen.instance.resources.loadSkill(skillRewards[i][0]).id);
			}
		}
	}

    /**
     * Same rule as grantSkills, with traits stored as title strings.
     */
    public final void grantTitles(PlayerCharacter runtimeStatus, boolean showDialog) {
		for (int i = 0; i < titleRewards.length; i++) {
            if (runtimeStatus.level >= titleRewards[i][1]) {
                if (runtimeStatus.findTrait(titleRewards[i][0]) == null) {
                    runtimeStatus.traits.addElement(titles[titleRewards[i][0]]);
                    if (showDialog) {
						MenuPainter.showMessageUntilKey("習得"
                                + titles[titleRewards[i][0]], 0);
					}
				}
			} else {
                runtimeStatus.removeTrait(titleRewards[i][0]);
			}
		}
	}

	/**
	 * The span includes both ends. For a range of 10 to 14, range is 5, and the result is offset
	 * by 10.
	 */
	public final int rollStrength() {
		int range = (rangeStrength[1] - rangeStrength[0]) + 1;
		return GameUtil.randomInt(range) + rangeStrength[0];
	}

	public final int rollAgility() {
		int range = (rangeAgility[1] - rangeAgility[0]) + 1;
		return GameUtil.randomInt(range) + rangeAgility[0];
	}

	public final int rollLuck() {
		int range = (rangeLuck[1] - rangeLuck[0]) + 1;
		return GameUtil.randomInt(range) + rangeLuck[0];
	}

	public final int rollDefense() {
		int range = (rangeDefense[1] - rangeDefense[0]) + 1;
		return GameUtil.randomInt(range) + rangeDefense[0];
	}

	public final int rollSpeed() {
		int range = (rangeSpeed[1] - rangeSpeed[0]) + 1;
		return GameUtil.randomInt(range) + rangeSpeed[0];
	}

	public final int rollHealth() {
		int range = (rangeHealth[1] - rangeHealth[0]) + 1;
		return GameUtil.randomInt(range) + rangeHealth[0];
	}
}
