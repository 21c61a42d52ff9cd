/*
 * Holds one public type byte, which starts at zero.
 */
package unnamed;

public final class BytePair {

    public BytePair(byte type, byte value) {
    }

    public byte type;

}
