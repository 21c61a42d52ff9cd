package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Two signed bytes: a negative x moves the unit one cell, otherwise it walks the unit to (x, y).
 */
public final class LoadAction {
    public byte x;
    public byte y;

    public LoadAction(DataInputStream dis){
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {

            this.x = dis.readByte();

            this.y = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * アクションを実行する
     *
     */
    public final void execute(BattleUnit unit) {

        // 種類が負の場合
        if (x < 0) {
            byte[] nextCell = unit.getNextCell();
            // ﾕﾆｯﾄ移動
            unit.moveTo(nextCell[0],nextCell[1]);
            // The move path is cleared after the step so it is not reused.
            BattleUnit.moveStack.removeAllElements();
        } else {

            // The map is reset before and after, so the reach is computed from a fresh map.
            MainGameScreen.instance.map.clearFlags();
            BattleUnit.moveStack.removeAllElements();
            unit.floodReach(
                (short) MainGameScreen.instance.map.cells.length,
                    unit.unitData.climb,
               unit.gridX,
               unit.gridY
            );

            // ｶｰｿﾙｲﾝﾃﾞｯｸｽ初期化
            MainGameScreen.instance.cursor.state = 0;

            // 行動を実行
            unit.walkTo(this.x,this.y);

            // ﾒﾆｭｰ情報無効化
            MainGameScreen.instance.map.clearFlags();

            // ガベージコレクション
            System.gc();
        }
    }
}
