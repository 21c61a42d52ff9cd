package unnamed;

/**
 * Finds a unit by player map index (mode 0) or by team and rank (mode 1); otherwise returns null.
 */
public final class StageFinder {

    /**
     * 場面上にいる ﾕﾆｯﾄを検索
     * @param mode byte 種類　0：プレイヤー
     * @param mapId byte マップ上ID
     * @param groupId byte 組
     * @param subId byte 職位
     * @return BattleUnit
     */
    public static BattleUnit find(byte mode, byte mapId,
            byte groupId, byte subId) {

        if (mode == 0) {
            // On the world map ("b" map), the first item is returned no matter the map ID; this
            // throws if items is empty.
            if (MainGameScreen.instance.map.worldMap == true) {

                // 先頭のﾕﾆｯﾄを返す
                return (BattleUnit) MainGameScreen.instance.
                        units.firstElement();
            } else {

                for (int i = 0; i < MainGameScreen.instance.
                     roster.members.size(); i++) {

                    // ﾌﾟﾚｲﾔー側各ﾕﾆｯﾄのmapﾃﾞｰﾀIndexと等しいか確認
                    BattleUnit ally =
                        (BattleUnit) MainGameScreen.instance.
                    roster.members.elementAt(i);
                    if (ally.unitData.index == mapId) {
                        return ally;
                    }
                }
            }
        } else if (mode == 1) {

            // 指定ﾕﾆｯﾄを配列から検索
            for (int i = 0; i < MainGameScreen.instance.units.size(); i++) {

                // 指定されたﾕﾆｯﾄと組・職位一致する場合、そのﾕﾆｯﾄを返す
                BattleUnit unit = (BattleUnit) MainGameScreen.instance.
                                    units.
                                    elementAt(i);
                // Matches the first unit whose team and range both equal the given values.
                if (unit.team == groupId && unit.memberIndex == subId) {

                    return unit;
                }
            }
        }
        return null;
    }
}
