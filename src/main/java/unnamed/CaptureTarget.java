/*
 * Holds one hunting target read from a stream and reports its state through indexes into
 * TitleScreen.instance.flags: discoveredFlag and capturedFlag are read, captureFlag is written.
 * getMonster loads the character by monsterId on first use. getLines builds the detail text as
 * fixed-width description chunks followed by location, reward and goods lines.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class CaptureTarget {

    /**
     * 等級 0:甲 1:乙 2:丙
     */
    public byte rank;

    /**
     * モンスターID
     */
    public byte monsterId;

    /**
     * 概要文
     */
    public String description = "";

    /**
     * 主な目撃地點
     */
    public String location = "";

    /**
     * 賞金
     */
    public short reward;

    /**
     * 発見した時にｵﾝ
     */
    public short discoveredFlag;

    // 捕獲したときにON
    public short captureFlag;

    // 捕獲済みか判定するフラグ
    public short capturedFlag;

    // 賞品
    public Vector rewards = new Vector();

    // モンスター
    private PlayerCharacter monster;

    /**
     * ｸﾗｽの構築.
     */
    public CaptureTarget(DataInputStream dis){
        read(dis);
    }

    /**
     * データの読み込み.
     */
    private void read(DataInputStream dis) {
        // The stream order is monsterId then rank, the reverse of the field declarations; on an
        // IOException, fields not yet read keep their defaults.
        try {

            /**
             * モンスターID
             */
            this.monsterId = dis.readByte();

            /**
             * 等級 0:甲 1:乙 2:丙
             */
            this.rank = dis.readByte();

            /**
             * 概要文
             */
            this.description = dis.readUTF();

            /**
             * 主な目撃地點
             */
            this.location = dis.readUTF();

            /**
             * 賞金
             */
            this.reward = dis.readShort();

            /**
             * 発見した時にｵﾝ
             */
            this.discoveredFlag = dis.readShort();

            // 捕獲したときにON
            this.captureFlag = dis.readShort();

            // 捕獲済みか判定するフラグ
            this.capturedFlag = dis.readShort();

            // 賞品

            int goodsCount = dis.readByte();
            // The goods count is one signed byte, and each Goods reads its own fields from the
            // same stream.
            for(int i = 0; i < goodsCount; i++) {

                Goods goods = new Goods(dis);
                this.rewards.addElement(goods);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 捕獲する対象のモンスター
    public final PlayerCharacter getMonster() {
        // Cached after the first load, so later calls skip the resource lookup.
        if(monster == null) {

            monster = TitleScreen.instance.resources
                    .loadCharacter((int) monsterId);
        }
        return monster;
    }

    /**
     * プレイヤーが情報を知っている場合true.<br>
     * [true] 知っている<br>[false]知らない
     * @return boolean
     */
    public final boolean isDiscovered() {

        // Only the exact value 1 counts; any other value reads as not discovered.
        if (TitleScreen.instance.flags[discoveredFlag] == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 捕獲した時に呼ぶ.
     */
    public final void markCaptured() {

        // 印をつける
        TitleScreen.instance.flags[captureFlag] = 1;
    }

    /**
     * 捕獲済みの場合true.
     */
    public final boolean isCaptured() {

        if (TitleScreen.instance.flags[capturedFlag] == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 詳細表示用の行リストを作る
     * @return Vector
     */
    public final Vector getLines() {

        Vector wordWrapped = new Vector();

        // The chunk width is how many of one wide glyph fit in the screen width less 8 pixels.
        int charCount = GameUtil.countCharsFitting(
                TitleScreen.screenWidth - 8,'天');
        // Ceiling of length / charCount: a 25-character text with charCount 10 gives 2 + 1 = 3
        // lines of 10, 10 and 5 characters; an empty text gives none.
        int maxLines = description.length() / charCount;
        int modLines = description.length() % charCount;
        if (modLines > 0) {

            maxLines++;
        }
        for (int i = 0; i < maxLines; i++) {

            // Only the final line is short, and only when the length is not a multiple of
            // charCount.
            if (modLines > 0 && i == maxLines - 1) {

                wordWrapped.addElement(description.substring(i * charCount, i
                        * charCount + modLines));
            } else {

                wordWrapped.addElement(description.substring(i * charCount, i
                        * charCount + charCount));

            }
        }

        // 地域
        wordWrapped.addElement("出現地點：" + location);
        wordWrapped.addElement("獎勵金額：：" + reward);
        wordWrapped.addElement("獎勵物品：");

        // Each reward line is the Goods object's toString.
        for(int n = 0;  n < rewards.size(); n++) {

            wordWrapped.addElement(rewards.elementAt(n).toString());
        }

        return wordWrapped;
    }
}
