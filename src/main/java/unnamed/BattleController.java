/*
 * Works out one combat exchange on the grid and shows its forecast. resolveTurn runs applyHit,
 * rollBlock and applyDamage for each target in that order, so that hitChance, hitLands, blocked
 * and damage are all set before the skill-type overrides and applyResult run. After a basic
 * attack, each adjacent defender in range answers with the same three steps against the attacker.
 * The counterAttacker field is the state shared between these steps: applyHit and applyDamage
 * check it to swap facing bonuses for fixed values, and resolveTurn clears it so that the main
 * pass always uses facing. showBattleMenu reads the stored values to draw the forecast and returns
 * the player's yes/no choice.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

public final class BattleController {

	// 反撃するユニット
	public BattleUnit counterAttacker;

	/**
	 * 行動対象に隣接しているかそうでないかを返す
	 * 
	 * @param attacker
	 *            自軍ユニット
	 * @param defender
	 *            戦闘対象
	 */
	private static boolean isAdjacent(BattleUnit attacker, BattleUnit defender) {
		// A defender that cannot act never counters, so false is returned. Its result is also
		// forced to a sure hit: it lands, it is not blocked and it shows 100. Otherwise only the
		// four orthogonal neighbours count; a diagonal such as dx=1, dy=1 returns false.
		if (!defender.canAct()) {
			defender.hitLands = true;
			defender.blocked = false;
			// 敵の残り体力を100とする
			defender.hitChance = 100;
			return false;
		}
		if (attacker.gridX - defender.gridX == 1 && attacker.gridY - defender.gridY == 0) {
			return true;
		}
		if (attacker.gridX - defender.gridX == -1 && attacker.gridY - defender.gridY == 0) {
			return true;
		}
		if (attacker.gridX - defender.gridX == 0 && attacker.gridY - defender.gridY == 1) {
			return true;
		}
		if (attacker.gridX - defender.gridX == 0 && attacker.gridY - defender.gridY == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Clearing the field before the first pass makes applyHit and applyDamage use facing bonuses
	 * for every target, and not the fixed counter values.
	 */
	public final void resolveTurn(BattleUnit attacker, Vector defenders, Skill skill) {
		counterAttacker = null;
		// ダメージを決める
		for (int i = defenders.size() - 1; i >= 0; i--) {
			BattleUnit defender = (BattleUnit) defenders.elementAt(i);
			applyHit(attacker, defender, skill);
			rollBlock(attacker, defender);
			applyDamage(attacker, defender, skill);
		}

		// Skills with dealsDamage 0, or with icon frames 1, 2, 4 or 5, drop the damage just
		// computed and show a sure hit with no block. For frames 2 and 5, applyResult then
		// replaces the zero damage with the heal amount.
		if (skill.dealsDamage == 0 || skill.iconFrame == 1 || skill.iconFrame == 4
				|| skill.iconFrame == 2 || skill.iconFrame == 5) {
			// 補助スキル等の場合
			for (int i = defenders.size() - 1; i >= 0; i--) {
				BattleUnit unit = (BattleUnit) defenders.elementAt(i);
				unit.damage = 0;
				unit.hitChance = 100;
				unit.hitLands = true;
				unit.blocked = false;
			}
		}

		// Magic skills with icon frame 0 or 3 can never be blocked, whatever rollBlock rolled.
		if (skill.attackType == 1 && (skill.iconFrame == 0 || skill.iconFrame == 3)) {
			// 魔法攻撃の場合
			for (int i = defenders.size() - 1; i >= 0; i--) {
				BattleUnit defender = (BattleUnit) defenders.elementAt(i);
				defender.blocked = false;
			}
		}

		applyResult(skill, defenders);

		counterAttacker = null;

		// 通常攻撃の場合のみ反撃する
		if (!skill.equals(attacker.attackSkill) || attacker.unitData.weapon.type == 1) {
			return;
		}

		for (int i = defenders.size() - 1; i >= 0; i--) {
			BattleUnit defender = (BattleUnit) defenders.elementAt(i);
			// 種別1のユニットは反撃しない
			if (defender.unitData.weapon.type == 1) {
				continue;
			}

			// 反撃範囲に攻撃者が含まれるか
			if (!isAdjacent(attacker, defender)) {
				// 隣接していないので反撃しない
				continue;
			}
			Skill defenderSkill = defender.attackSkill;
			// Adjacency alone is not enough: the defender's attack record must also reach the
			// attacker's cell on the current map, within the height limit of its weapon.
			if (!defenderSkill.lookupRecord().canReach(defender.gridX, defender.gridY, attacker.gridX,
					attacker.gridY, MainGameScreen.instance.map,
					defender.unitData.weapon.getHeightLimit())) {
				// 射程外なので反撃しない
				continue;
			}

			// 反撃者を使用状態にする
			counterAttacker = defender;
			counterAttacker.countering = true;

			// Because counterAttacker is now the one striking, applyHit uses a flat 70 in place of
			// facing and applyDamage a flat 100. The results are written onto the original
			// attacker.
			applyHit(counterAttacker, attacker, counterAttacker.attackSkill);
			rollBlock(counterAttacker, attacker);
			applyDamage(counterAttacker, attacker, counterAttacker.attackSkill);
			Vector targetUnits = new Vector();
			targetUnits.addElement(attacker);
			applyResult(defender.attackSkill, targetUnits);
		}
	}

	/**
	 * Marks each target with hitType 0 and the skill amount as damage for healing frames 2 and 5.
	 * Any other skill gets hitType 1 and keeps the damage already computed.
	 */
	private static void applyResult(Skill skill, Vector defenders) {
		if (skill.iconFrame == 2 || skill.iconFrame == 5) {
			// 回復
			for (int i = defenders.size() - 1; i >= 0; i--) {
				BattleUnit unit = (BattleUnit) defenders.elementAt(i);
				unit.hitType = 0;
				unit.damage = skill.amount;
			}
		} else {
			// 攻撃
			for (int i = defenders.size() - 1; i >= 0; i--) {
				BattleUnit unit = (BattleUnit) defenders.elementAt(i);
				unit.hitType = 1;
			}
		}
	}

	/**
	 * Runs a blocking input loop that redraws every 30 ms. It returns true only when select is
	 * pressed while yes is chosen, and false on cancel. playerActive is switched off for the menu
	 * and restored on both exits.
	 */
	public final boolean showBattleMenu(int x, int y, BattleUnit attacker, Vector defenders) {

		Sprite uiSpr = GameUtil.createSprite("/images/title/att_def.png", 2, 1);
		Sprite hpSpr = GameUtil.createSprite("/images/title/att_hit.png", 2, 1);
		Sprite mnSpr = GameUtil.createSprite("/images/title/ok_cancel.png", 4, 1);

		// 開始
		int defenderIndex = 0;
		// はいがデフォルト
		boolean yes = true;

		// Keys are cleared so that the press which opened the menu does not confirm it at once.
		MainGameScreen.instance.map.playerActive = false;
		MainGameScreen.instance.gameCanvas.clearKeys();
		while (true) {
			// 画面描画
			MainGameScreen.instance.renderScene();
			// 敵味方全体
			MenuPainter.drawPanel(MenuPainter.panelSprite, x, y, 176, 67);
			// 選択中の防御側
			BattleUnit defender = (BattleUnit) defenders.elementAt(defenderIndex);

			// 攻撃側
			drawSpriteAt(uiSpr, 0, x + 5, y + 16);
			attacker.sprite.setPosition(x, 68);
			attacker.sprite.paint(MainGameScreen.instance.graphics);
			// HP
			MainGameScreen.instance.drawHpGauge(x + 5, y + 5, attacker);
			// ダメージ
			drawSprite(hpSpr, 0, x + 39, y + 23);
			// The damage and hit-chance figures are the values applyDamage and applyHit stored on
			// the defender. resolveTurn must have run first, or they are stale.
			MenuPainter.drawCounter(MainGameScreen.instance.numberSprite, defender.damage,
					x + 77, y + 26);
			// 残りHP
			drawSprite(hpSpr, 1, x + 39, y + 36);
			MenuPainter.drawCounter(MainGameScreen.instance.numberSprite, defender.hitChance,
					x + 77, y + 39);
			// 防御側
			drawSpriteAt(uiSpr, 1, x + 159, y + 16);
			defender.sprite.setPosition(x + 136, 68);
			defender.sprite.paint(MainGameScreen.instance.graphics);
			// HP
			MainGameScreen.instance.drawHpGauge(x + 102, y + 5, defender);
			// The right-hand figures are the counter's damage and hit chance against the attacker,
			// and are shown only for a defender flagged as countering.
			if (defender.countering) {
				// ダメージ
				drawSprite(hpSpr, 0, x + 92, y + 23);
				MenuPainter.drawCounter(MainGameScreen.instance.numberSprite, attacker.damage,
						x + 130, y + 26);
				// 残りHP
				drawSprite(hpSpr, 1, x + 92, y + 36);
				MenuPainter.drawCounter(MainGameScreen.instance.numberSprite, attacker.hitChance,
						x + 130, y + 39);
			}

			// OK,キャンセル
			MenuPainter.drawYesNoButtons(mnSpr, y + 67 + 2, yes);

			// Up and down step through the targets and clamp at both ends, so with 3 targets the
			// index stays within 0..2. The arrows show only in a direction that still has another
			// target.
			if (defenders.size() > 1) {
				if (defenderIndex > 0) {
					MenuPainter.drawArrow(0, x + 161, y);
				}
				if (defenderIndex < defenders.size() - 1) {
					MenuPainter.drawArrow(1, x + 161, y + 67 - 10);
				}
			}
			MainGameScreen.instance.gameCanvas.flushGraphics();

			GameUtil.sleep(30);

			switch (MainGameScreen.instance.gameCanvas.getKeyStates()) {
			case -5: // 決定
				MainGameScreen.instance.map.playerActive = true;
				return yes;
			case -3: // 左
				yes = true;
				break;
			case -1: // 上
				if (--defenderIndex < 0)
					defenderIndex = 0;
				break;
			case -4: // 右
				yes = false;
				break;
			case -2: // 下
				if (++defenderIndex > defenders.size() - 1)
					defenderIndex = defenders.size() - 1;
				break;
			case -7: // キャンセル
				yes = false;
				MainGameScreen.instance.map.playerActive = true;
				return yes;

			// When cheatMode is set, keys 49, 51 and 55 overwrite the forecast for every target.
			// They force, in turn, a sure unblocked hit, a sure miss, and a sure hit that is
			// blocked.
			case 49:
				if (TitleScreen.cheatMode) {
					for (int i = defenders.size() - 1; i >= 0; i--) {
						BattleUnit prey = (BattleUnit) defenders.elementAt(i);
						prey.hitChance = 100;
						prey.hitLands = true;
						prey.blocked = false;
					}
				}
				break;
			case 51:
				if (TitleScreen.cheatMode) {
					for (int i = defenders.size() - 1; i >= 0; i--) {
						BattleUnit prey = (BattleUnit) defenders.elementAt(i);
						prey.hitChance = 0;
						prey.hitLands = false;
					}
				}
				break;
			case 55:
				if (TitleScreen.cheatMode) {
					for (int i = defenders.size() - 1; i >= 0; i--) {
						BattleUnit prey = (BattleUnit) defenders.elementAt(i);
						prey.hitChance = 100;
						prey.hitLands = true;
						prey.blocked = true;
					}
				}
				break;
			}
		}
	}

	private static void drawSprite(Sprite spr, int frame, int x, int y) {
		spr.setFrame(frame);
		spr.setPosition(x, y);
		spr.paint(MainGameScreen.instance.graphics);
	}

	private static void drawSpriteAt(Sprite spr, int frame, int x, int y) {
		spr.setFrame(frame);
		spr.setPosition(x, y);
		spr.paint(MainGameScreen.instance.graphics);
	}

	/**
	 * The physical value adds unit attack, weapon attack bonus, skill amount and hit rate. The
	 * magic value adds magic power and weapon magic bonus. Any other attackType gives 0.
	 */
	private static int getAttackValue(BattleUnit attacker, Skill skill) {
		if (skill.attackType == 0) {
			// 物理攻撃の攻撃力
			return attacker.unitData.getAttackPower() + attacker.unitData.weapon.bonusAttack
					+ skill.amount + attacker.unitData.getHitRate();
		} else if (skill.attackType == 1) {
			// 魔法攻撃の攻撃力
			return attacker.unitData.getMagicPower() + attacker.unitData.weapon.bonusMagicAttack;
		}
		return 0;

	}

	/**
	 * Mirrors getAttackValue for the target, using the defence-side weapon bonuses.
	 */
	private static int getDefenseValue(BattleUnit defender, Skill skill) {
		if (skill.attackType == 0) {
			// 物理攻撃の防御力
			return defender.unitData.getAttackPower() + defender.unitData.weapon.bonusDefense
					+ defender.unitData.getHitRate();
		} else if (skill.attackType == 1) {
			// 魔法攻撃の防御力
			return defender.unitData.getMagicPower() + defender.unitData.weapon.bonusMagicDefense;
		}
		return 0;
	}

	/**
	 * Physical example: attack 20 and defense 10 give 40. Equal levels keep 40. Distance 1 (95)
	 * with a side hit (100) gives 40*95*100/10000 = 38. Equal grades multiply by 100 to give 3800,
	 * and /100 leaves 38. Magic ignores level, distance and facing: amount is added, then the
	 * result is divided by 100.
	 */
	private void applyDamage(BattleUnit attacker, BattleUnit defender, Skill skill) {
		final int attack = getAttackValue(attacker, skill);
		final int defense = getDefenseValue(defender, skill);
		if (skill.attackType == 0) {
			// 物理攻撃の場合
			int damage = attack * attack / defense;
			// Each factor is scaled so that 100 means no change, and integer division truncates
			// after each step.
			damage = damage * getLevelGapPenalty(attacker, defender) / 100;
			damage = damage * getDistanceModifier(attacker, defender)
					* (attacker.equals(counterAttacker) ? 100 : getFacingDamageBonus(attacker, defender))
					/ 10000;
			damage = damage * getLevelBonus(attacker.unitData, defender.unitData);
			defender.damage = damage / 100;
		} else if (skill.attackType == 1) {
			// 魔法攻撃の場合
			int damage = attack * attack / defense;
			damage += skill.amount;
			defender.damage = damage / 100;
		}
	}

	/**
	 * A grade gap of +2 gives 130 and −2 gives 70. The 100-based factor is divided out at the end
	 * of applyDamage.
	 */
	private static int getLevelBonus(PlayerCharacter attacker, PlayerCharacter defender) {
		return 100 + (attacker.grade - defender.grade) * 15;
	}

	/**
	 * 命中率
	 * 
	 * @param attacker
	 *            攻撃ユニット
	 */
	private static int getAccuracy(BattleUnit attacker) {
		// The hit formula squares this value, so each point of weapon bonus or hit rate counts for
		// more as the total grows.
		return attacker.unitData.weapon.bonusHit + attacker.unitData.getHitRate() + 20;
	}

	/**
	 * レベル差による補正(大きい方が優位)
	 * 
	 * @param attacker
	 *            攻撃ユニット
	 * @param defender
	 *            防衛ユニット
	 */
	private static int getLevelGap(BattleUnit attacker, BattleUnit defender) {
		// The factor is 100 plus 10 per level of difference, so a 3-level lead gives 130.
		return 100 + 10 * (attacker.level - defender.level);
	}

	/**
	 * 回避率
	 * 
	 * @param defender
	 *            防衛ユニット
	 */
	private static int getEvasion(BattleUnit defender) {
		// applyHit divides by this value, so it must not be zero.
		return defender.unitData.getEvasionRate()
				+ defender.unitData.weapon.bonusEvasion;
	}


	private static int getLevelGapPenalty(BattleUnit attacker, BattleUnit defender) {
		return 100 + 10 * (attacker.level - defender.level);
	}

	/**
	 * Each grid step takes off 5 percent: distance 1 gives 95 and distance 4 gives 80.
	 */
	private int getDistanceModifier(BattleUnit attacker, BattleUnit defender) {
		return 100 - getDistance(attacker, defender) * 5;
	}

	/**
	 * The distance is Manhattan, counted in grid cells without diagonals.
	 */
	private static int getDistance(BattleUnit attacker, BattleUnit defender) {
		return Math.abs(attacker.gridX - defender.gridX)
				+ Math.abs(attacker.gridY - defender.gridY);
	}

	/**
	 * 向きによる補正を取得する
	 * 
	 * @param attacker
	 *            攻撃ユニット
	 * @param defender
	 *            防衛ユニット
	 */
	private static int getFacingDamageBonus(BattleUnit attacker, BattleUnit defender) {
		// 攻撃方向
		byte attackDirection = attacker.getDirectionTo(defender.gridX, defender.gridY);
		// 防御方向
		byte defendDirection = defender.direction;
		// A frontal hit deals 80 percent, a side hit 100 and a rear hit 120. Any other resolved
		// code gives 0.
		switch (resolveDirection(attackDirection, defendDirection)) {
		case 0:
			return 80;
		case 1:
			return 100;
		case 2:
			return 120;
		default:
			return 0;
		}
	}

	/**
	 * Same as the damage version, but a frontal hit keeps 75 percent of the chance to hit.
	 */
	private static int getFacingHitBonus(BattleUnit attacker, BattleUnit defender) {
		byte attackDirection = attacker.getDirectionTo(defender.gridX, defender.gridY);
		byte defendDirection = defender.direction;
		switch (resolveDirection(attackDirection, defendDirection)) {
		case 0:
			return 75;
		case 1:
			return 100;
		case 2:
			return 120;
		default:
			return 0;
		}
	}

	// 0: 正面, 1: 側面, 2: 背面
	public static byte resolveDirection(byte attackDirection, byte defenderDirection) {
		// The result depends only on whether the attack direction equals the defender's facing or
		// its paired opposite, grouped 0/1 and 2/3. A match with the facing is a rear hit (2), the
		// paired direction is frontal (0), and the other two are side hits (1). An unknown facing
		// counts as frontal.
		switch (defenderDirection) {
		case 0:
			if (attackDirection == 1) {
				return 0;
			} else if (attackDirection == 0) {
				return 2;
			} else {
				return 1;
			}

		case 1:
			if (attackDirection == 0) {
				return 0;
			} else if (attackDirection == 1) {
				return 2;
			} else {
				return 1;
			}

		case 2:
			if (attackDirection == 3) {
				return 0;
			} else if (attackDirection == 2) {
				return 2;
			} else {
				return 1;
			}

		case 3:
			if (attackDirection == 2) {
				return 0;
			} else if (attackDirection == 3) {
				return 2;
			} else {
				return 1;
			}
		default:
			return 0;
		}
	}

	/**
	 * 命中率を決める
	 * 
	 */
	private void applyHit(BattleUnit attacker, BattleUnit defender, Skill skill) {
		// Example: accuracy 30 squares to 900, and evasion 10 gives 90. Grade bonus 100 and level
		// gap 100 give 9000000, and /10000 gives 900. Side facing 100 with distance 95 gives
		// 85500000, and /10000 gives 8550. Skill bonus and the auras of both sides are then added
		// or taken away.
		final int attack = getAccuracy(attacker);
		int hit = attack * attack;
		hit /= getEvasion(defender);
		// 防衛対象の天賦による補正
		hit *= defender.unitData.getGradeBonus();
		// レベル差による補正
		hit *= getLevelGap(attacker, defender);
		hit /= 10000;
		// 補正
		hit *= (attacker.equals(this.counterAttacker) ? 70 : getFacingHitBonus(attacker, defender));
		// 攻撃距離による補正
		hit *= getDistanceModifier(attacker, defender);
		// 命中
		hit /= 10000;
		// スキルの命中補正
		hit += skill.bonusHit;
		// 自分へのデバフ、バフ
		hit += supportNearby(attacker);
		// 相手へのデバフ、バフ
		hit -= supportNearby(defender);

		// The hit chance is stored in hitChance and clamped to 0 to 100 for display, while the
		// roll uses the unclamped value.
		defender.hitChance = hit;
		if (defender.hitChance < 0) {
			defender.hitChance = 0;
		} else if (defender.hitChance > 100) {
			defender.hitChance = 100;
		}

		// Only the landing roll uses hit; the clamped copy is for the forecast display.
		defender.hitLands = GameUtil.randomInt(100) <= hit;
	}

	/**
	 * Counts every unit within 3 Manhattan cells. Each same-team unit with an aura adds 15 and
	 * each opposing unit with a debuff aura takes off 10. Two allied auras and one enemy debuff
	 * give 20.
	 */
	private static int supportNearby(BattleUnit defender) {
		int bonus = 0;
		for (int i = 0; i < MainGameScreen.instance.units.size(); i++) {
			BattleUnit unit = (BattleUnit) MainGameScreen.instance.units.elementAt(i);
			// 位置大体チェック
			if (Math.abs(defender.gridX - unit.gridX) + Math.abs(defender.gridY - unit.gridY) > 3) {
				continue;
			}
			// 味方ユニット
			if (defender.team == unit.team && unit.unitData.hasAuraBonus()) {
				bonus += 15;
			}
			if (defender.team != unit.team && unit.unitData.hasDebuffAura()) {
				bonus -= 10;
			}
		}
		return bonus;
	}

	/**
	 * The base block chance is a quarter of the defender's defence bonus plus hit rate, minus the
	 * attacker's attack bonus plus hit rate. When the defender's guard roll succeeds against a
	 * side or rear attack, guardTriggered is set and 20 is added. A frontal attack never adds the
	 * guard bonus.
	 */
	private static void rollBlock(BattleUnit attacker, BattleUnit defender) {
		int blockChance = (defender.unitData.weapon.bonusDefense
				+ defender.unitData.getHitRate() - attacker.unitData.weapon.bonusAttack - attacker.unitData
				.getHitRate()) / 4;
		defender.unitData.guardTriggered = false;
		if (defender.unitData.rollGuard()
				&& resolveDirection(attacker.getDirectionTo(defender.gridX, defender.gridY),
						defender.direction) != 0) {
			defender.unitData.guardTriggered = true;
			blockChance += 20;
		}
		defender.blocked = GameUtil.randomInt(100) <= blockChance;
	}

}
