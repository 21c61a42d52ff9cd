/*
 * Reads a character image description made of a file name, a palette offset and a length-prefixed
 * palette. getImage decodes the file from /images/man/ through the shared image loader on first
 * use.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ManImage
{
    public int paletteOffset;
    public byte[] palette;
    public String fileName;
    public Image image;
    
    public ManImage(final DataInputStream dataInputStream) {
        this.readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.fileName = dataInputStream.readUTF();
            this.paletteOffset = dataInputStream.readInt();
            this.palette = new byte[dataInputStream.readInt()];
            dataInputStream.readFully(this.palette);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    // decoded lazily on first use and cached
    public final Image getImage() {
        if (this.image == null) {
            // The image is read back from the loader right after loadImage, so nothing else should
            // use the loader between these two calls.
            TitleScreen.instance.imageLoader.loadImage("/images/man/" + this.fileName, this.paletteOffset, this.palette);
            this.image = TitleScreen.instance.imageLoader.getLoaded();
        }
        return this.image;
    }
}
