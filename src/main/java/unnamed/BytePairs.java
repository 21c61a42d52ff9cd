/*
 * Reads three fixed two-byte arrays, in order A, B, C. The arrays are allocated before reading, so
 * a failed read leaves them as zero-filled arrays rather than null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BytePairs 
{
    public byte[] valuesA;
    public byte[] valuesB;
    public byte[] valuesC;
    
    public BytePairs(final DataInputStream dataInputStream) {
        this.valuesA = new byte[2];
        this.valuesB = new byte[2];
        this.valuesC = new byte[2];
        this.readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            dataInputStream.readFully(this.valuesA);
            dataInputStream.readFully(this.valuesB);
            dataInputStream.readFully(this.valuesC);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
