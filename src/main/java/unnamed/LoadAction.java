package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Two signed bytes: a negative kind moves the unit one cell, otherwise it ends the turn with kind
 * and value.
 */
public final class LoadAction {
    public byte kind;
    public byte value;

    public LoadAction(DataInputStream dis){
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {

            this.kind = dis.readByte();

            this.value = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * アクションを実行する
     *
     */
    public final void execute(BattleUnit ally) {

        // 種類が負の場合
        if (kind < 0) {
            byte[] nextCell = ally.getNextCell();
            // ﾕﾆｯﾄ移動
            ally.moveTo(nextCell[0],nextCell[1]);
            // The move path is cleared after the step so it is not reused.
            BattleUnit.moveStack.removeAllElements();
        } else {

            // The map is reset before and after, so the reach is computed from a fresh map.
            MainGameScreen.instance.map.clearFlags();
            BattleUnit.moveStack.removeAllElements();
            ally.floodReach(
                (short) MainGameScreen.instance.map.cells.length,
                    ally.unitData.resistance,
               ally.gridX,
               ally.gridY
            );

            // ｶｰｿﾙｲﾝﾃﾞｯｸｽ初期化
            MainGameScreen.instance.cursor.state = 0;

            // 行動を実行
            ally.endTurn(this.kind,this.value);

            // ﾒﾆｭｰ情報無効化
            MainGameScreen.instance.map.clearFlags();

            // ガベージコレクション
            System.gc();
        }
    }
}
