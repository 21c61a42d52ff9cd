package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ManImage
{
    public int length;
    public byte[] data;
    public String fileName;
    public Image image;
    
    public ManImage(final DataInputStream dataInputStream) {
        this.readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.fileName = dataInputStream.readUTF();
            this.length = dataInputStream.readInt();
            // The declared image length and the byte-array size are stored separately and both
            // passed to the loader.
            this.data = new byte[dataInputStream.readInt()];
            dataInputStream.readFully(this.data);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    // decoded lazily on first use and cached
    public final Image getImage() {
        // The image is decoded on the first call only; later calls return the cached one.
        if (this.image == null) {
            TitleScreen.instance.imageLoader.loadImage("/images/man/" + this.fileName, this.length, this.data);
            this.image = TitleScreen.instance.imageLoader.getLoaded();
        }
        return this.image;
    }
}
