/*
 * Static helpers for a MIDP game: text metrics read from a shared Graphics that setGraphics must
 * supply before any font helper runs, image and sprite loading, one shared media Player for
 * background music, RMS record store access, random numbers, and lookup of the active transaction
 * from a bundled resource. playMusic creates and prefetches the Player, playWithLoops starts it
 * with the volume from OptionsMenu, and stopMusic or closeMusic pause or release it. The Class
 * objects used for resource lookups are loaded once and cached in mainClass and utilClass.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameUtil {
    
    public static Graphics graphics;
    
    public static Random random = new Random();
    
    public static Player player;
    
    public static int loopCount;
    
    public static Class mainClass;
    
    public static Class utilClass;


    
    
    public static void setGraphics(Graphics g) {
        graphics = g;
    }
    
    /**
     * Assumes every character has the width of c: a width of 120 with a 12-pixel character gives
     * 10.
     */
    public static int countCharsFitting(int width, char c) {
        return width / graphics.getFont().charWidth(c);
    }
    
    public static int getStringWidth(String text) {
        return graphics.getFont().stringWidth(text);
    }
    
    public static int getFontHeight() {
        return graphics.getFont().getHeight();
    }
    
    public static int getWideCharWidth() {
        return graphics.getFont().charWidth('天');
    }
    
    /**
     * Left edge that centres a box of the given width: a screen of 240 and a width of 100 give 70.
     */
    public static int getCenteredX(int width) {
        return (TitleScreen.screenWidth - width) / 2;
    }
    
    public static int getCenteredY(int height) {
        return (TitleScreen.screenHeight - height) / 2;
    }
    
    /**
     * On failure a message is shown and null is returned.
     */
    public static Image loadImage(String name) {
        try  {
            return Image.createImage(name);
        } catch (IOException e) {
            MenuPainter.showMessage("image " + name + " load error");
        }
        return null;
    }
    
    /**
     * The image is a grid of frames with frameAmount columns and imgAmount rows; a 96 by 64 image
     * with 4 and 2 gives 24 by 32 frames.
     */
    public static Sprite createSprite(String path, int frameAmount, int imgAmount) {
        Image image = loadImage(path);
        return new Sprite(image, image.getWidth() / frameAmount,  image.getHeight() / imgAmount);
    }
    
    public static void playMusic(String filename, int loopCount) {
        String type = null;
        // The MIME type comes from the text after the first dot: "theme.mid" gives "mid" and
        // audio/midi. Any other ending leaves type null.
        String extension = filename.substring(filename.indexOf(".") + 1, filename.length());
        if (extension.endsWith("mid")) {
            type = "audio/midi";
        } else if (extension.endsWith("wav")) {
            type = "audio/x-wav";
        } else if (extension.endsWith("mp3")) {
            type = "audio/mpeg";
        }

        // Resources are looked up through the GameMIDlet class, which is loaded on first use and
        // cached.
        InputStream stream = ((mainClass == null ?
                (mainClass = loadClass("core.GameMIDlet")) :
                  mainClass)).getResourceAsStream("/music/" + filename);
        try {
            // Only one Player exists at a time, so a loaded or playing one is closed before it is
            // replaced.
            if (player != null && (player.getState() == Player.PREFETCHED ||
                    player.getState() == Player.REALIZED ||
                    player.getState() == Player.STARTED)) {
                player.close();
            }
            if (stream != null) {
                player = Manager.createPlayer(stream, type);

                GameUtil.loopCount = loopCount;
                // Realize and prefetch move the new Player to PREFETCHED, the state in which
                // playWithLoops can start it.
                player.realize();
                player.prefetch();
                playWithLoops(GameUtil.loopCount);
                stream.close();
            } else {
                System.out.println("no find" + "/music/" + filename);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                stream.close();
            } catch (Exception closeError) {
            }
        }
    }
    
    public static void playWithLoops(int loopCount) {
        try {
            // With music off nothing starts, but the prefetched Player stays ready for a later
            // call.
            if (!OptionsMenu.musicEnabled) {
                return;
            }
            setVolume(OptionsMenu.volumeLevel);
            switch (player.getState()) {
            case Player.PREFETCHED:
                player.setLoopCount(loopCount);
                player.start();
                break;
            // A started Player must be stopped before setLoopCount, which MMAPI rejects in the
            // STARTED state; it is then started again.
            case Player.STARTED:
                player.stop();
                player.setLoopCount(loopCount);
                player.start();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stores the level back into OptionsMenu.volumeLevel, then applies it through the Player's
     * VolumeControl when music is on and a Player exists.
     */
    private static void setVolume(int v) {
        try {
            OptionsMenu.volumeLevel = v;
            if (OptionsMenu.musicEnabled && player != null &&
                    (player.getState() != Player.CLOSED ||
                     player.getState() != Player.UNREALIZED)) {
                
                VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                volumeControl.setLevel(OptionsMenu.volumeLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Pauses without releasing the Player, so playWithLoops can start it again; closeMusic instead
     * releases it, and playMusic must run before music can play again.
     */
    public static void stopMusic() {
        try {
            if (player != null && player.getState() ==  Player.STARTED)
                player.stop();
        } catch(MediaException me) {
            MenuPainter.showMessage(me.toString());
        }
    }
    
    public static void closeMusic() {
        try {
            if (player != null) {
                if (player.getState() == Player.STARTED)
                    player.stop();
                player.close();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Opens an existing store only and never creates one; returns null when the store is absent,
     * or on error after showing the message.
     */
    public static RecordStore openRecordStore(String recordName) {
        RecordStore recordStore = null;
        try {
            if (recordStoreExists(recordName))
                recordStore = RecordStore.openRecordStore(recordName, false);
        } catch(RecordStoreFullException rsfe) {
            MenuPainter.showMessage(rsfe.toString());
        } catch(RecordStoreNotFoundException rsnfe) {
            MenuPainter.showMessage(rsnfe.toString());
        } catch(RecordStoreException rse) {
            MenuPainter.showMessage(rse.toString());
        }
        return recordStore;
    }
    
    public static boolean recordStoreExists(String name) {
        // listRecordStores returns null when the suite owns no stores, which counts as not found.
        String[] recordStoreNames = RecordStore.listRecordStores();
        if (recordStoreNames != null) {
            for (int i = 0; i < recordStoreNames.length; i++)
                if (recordStoreNames[i].equals(name))
                    return true;
        }
        return false;
    }
    
    public static RecordStore openRemoteRecordStore(String recordName, String vendorName, String suiteName) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(recordName, vendorName, suiteName);
        } catch(RecordStoreNotFoundException rsnfe) {
            rsnfe.printStackTrace();
        } catch(RecordStoreException rse) {
            rse.printStackTrace();
        }
        return recordStore;
    }
    
    public static void saveRecord(String recordName, byte[] data, int id) {
        RecordStore recordStore = null;
        try {
            // Creates the store if needed, with AUTHMODE_ANY and not writable by other suites.
            recordStore = RecordStore.openRecordStore(recordName, true, RecordStore.AUTHMODE_ANY, false);
            // An id above the current record count appends a new record; otherwise record id is
            // overwritten. Example: with 2 records, id 3 adds a record and id 2 replaces one.
            if (id > recordStore.getNumRecords())
                recordStore.addRecord(data, 0, data.length);
            else
                recordStore.setRecord(id, data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            MenuPainter.showMessage(e.toString());
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeError) {
            }
        }
    }
    
    public static void sleep(int delay) {
        try {
            Thread.sleep(delay);
        } catch (Exception e) {
            MenuPainter.showMessage(e.toString());
        }
    }
    
    public static int randomInt(int bound) {
        // Takes the absolute value of a random int modulo bound: nextInt -7 with bound 3 gives 7 %
        // 3 = 1.
        return java.lang.Math.abs(random.nextInt()) % bound;
    }
    
    /**
     * Reads the whole transaction file on every call: a count byte, then that many Transaction
     * records. Returns the first in file order whose isAvailable is true, or null when none
     * qualifies or the file is absent.
     */
    public static Transaction getActiveTransaction() {
        Vector transactions = new Vector();
        InputStream stream;
        if ((stream = (utilClass == null ?
                (utilClass = loadClass("unnamed.GameUtil")) :
                  utilClass).getResourceAsStream("/file/transaction")) != null) {
            DataInputStream in = new DataInputStream(stream);
            try {
                byte count = in.readByte();
                for (int i = 0; i < count; i++) {
                    transactions.addElement(new Transaction(in));
                }
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    in.close();
                } catch (Exception closeError) {
                }
            }
        }
        for (int i = 0; i < transactions.size(); i++) {
            Transaction trans = (Transaction) transactions.elementAt(i);
            if (trans.isAvailable()) {
                return trans;
            }
        }
        return null;
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no try
     * block.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
