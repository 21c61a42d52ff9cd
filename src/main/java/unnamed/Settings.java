package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Image loader for unit sheets (ManImage) and map tiles (MapInfo). A record may carry a palette:
 * its bytes replace the data of the PNG's PLTE chunk before the image is decoded, and the chunk's
 * CRC is computed again. An empty palette leaves the image as it is.
 */
public final class Settings {

    public Image loaded; // last unit sheet
    public Image image;  // last tile set

    /**
     * paletteOffset is the byte position of the PLTE chunk in the PNG, i.e. the length of the part before it.
     */
    public final void loadImage(String path, int paletteOffset, byte[] palette) {
        loaded = createImage(path, paletteOffset, palette);
    }

    public final Image getLoaded() {
        return loaded;
    }

    /**
     * paletteOffset is the byte position of the PLTE chunk in the PNG.
     */
    public final void loadTiles(String path, int paletteOffset, byte[] palette) {
        image = createImage(path, paletteOffset, palette);
    }

    public final Image getImage() {
        return image;
    }

    /**
     * The palette must be as long as the file's own PLTE data. A chunk is its data length (4
     * bytes), type (4), data and CRC (4); the CRC covers type and data.
     */
    private Image createImage(String path, int chunk, byte[] palette) {
        try {
            InputStream in = BattleUnit.openResource(getClass(), path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] block = new byte[1024];
            int n;
            // Copies the whole resource. The loop stops as soon as read returns -1 or 0.
            while ((n = in.read(block)) > 0) {
                out.write(block, 0, n);
            }
            in.close();
            byte[] png = out.toByteArray();
            if (palette.length > 0) {
                // The palette overwrites the chunk's data, which starts 8 bytes in, after the
                // length and type fields.
                System.arraycopy(palette, 0, png, chunk + 8, palette.length);
                // The CRC spans type and data. E.g. a 48-byte palette gives 52 bytes, counted from
                // chunk + 4.
                int crc = Crc32.checksum(png, chunk + 4, 4 + palette.length);
                int at = chunk + 8 + palette.length;
                // The new CRC is stored big-endian right after the data, over the old CRC.
                png[at] = (byte) (crc >>> 24);
                png[at + 1] = (byte) (crc >>> 16);
                png[at + 2] = (byte) (crc >>> 8);
                png[at + 3] = (byte) crc;
            }
            return Image.createImage(png, 0, png.length);
        } catch (Exception e) {
            // Any failure, including a palette that runs past the end of the file, shows a message
            // and returns null.
            MenuPainter.showMessage("image " + path + " load error");
        }
        return null;
    }
}
