/*
 * Holds one map's tileset description as read from a stream, and builds its terrain tiles.
 * createTileSet loads the named image with its palette data and slices it into tileColumns
 * equal-width frames.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// マップデータ
public final class MapInfo {

	public String fileName;

	// マップタイルの列数
	public byte tileColumns = 1;

	public byte terrain;

	// オフセット
	public int paletteOffset;

	// バイナリバッファ
	public byte[] palette;

	public MapInfo(DataInputStream in) {
		readFrom(in);
	}

	private void readFrom(DataInputStream in) {
		try {
			fileName = in.readUTF();
			tileColumns = in.readByte();
			// This byte is read and thrown away, keeping the fields that follow aligned with the
			// stream layout.
			in.readByte();
			terrain = in.readByte();
			paletteOffset = in.readInt();
			// The palette is stored with an int length prefix followed by exactly that many bytes.
			palette = new byte[in.readInt()];
			in.readFully(palette);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the image from the stored palette bytes and offset, then reads it back from the
	 * loader.
	 */
	public final TerrainType createTileSet() {
		// タイルセットを作成
		TitleScreen.instance.imageLoader.loadTiles("/images/map/" + fileName, paletteOffset, palette);
		Image tileImage = TitleScreen.instance.imageLoader.getImage();
		// Frame width is the image width split into tileColumns columns; a zero tileColumns throws
		// ArithmeticException.
		return new TerrainType(tileImage, tileImage.getWidth() / tileColumns, tileImage.getHeight(), terrain);
	}

}
