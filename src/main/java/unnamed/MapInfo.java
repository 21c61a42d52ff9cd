package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// マップデータ
public final class MapInfo {

	public String mapName;

	// マップタイルの列数
	public byte tileWidth = 1;

	public byte terrain;

	// オフセット
	public int offset;

	// バイナリバッファ
	public byte[] buffer;

	public MapInfo(DataInputStream in) {
		readFrom(in);
	}

	private void readFrom(DataInputStream in) {
		try {
			mapName = in.readUTF();
			tileWidth = in.readByte();
			// The second header byte is read and discarded so that later fields stay aligned.
			in.readByte();
			terrain = in.readByte();
			offset = in.readInt();
			buffer = new byte[in.readInt()];
			in.readFully(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final TerrainType createTileSet() {
		// タイルセットを作成
		TitleScreen.instance.imageLoader.loadTiles("/images/map/" + mapName, offset, buffer);
		Image tileImage = TitleScreen.instance.imageLoader.getImage();
		// Frame width is the image width split into tileWidth columns; a zero tileWidth throws
		// ArithmeticException.
		return new TerrainType(tileImage, tileImage.getWidth() / tileWidth, tileImage.getHeight(), terrain);
	}

}
