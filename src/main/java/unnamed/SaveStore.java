/*
 * Writes a save game to a MIDP record store and reads it back. save serialises the current map,
 * the two LevelData int arrays (each with a short length prefix) and the hero's KEPT attributes as
 * shorts into one record. load reads the same fields in the same order, so a change to one must be
 * mirrored in the other. Errors in either are printed and not rethrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The save in a MIDP record store: the current map, LevelData's flag values and counters, and the
 * hero's lasting attributes (score 38, items 37 and 39).
 */
public class SaveStore {

    public static boolean hasSave() {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when the MIDlet has no stores, hence the null check in the
        // loop condition.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(GameCanvas.GAME_STORE_NAME)) {
                return true;
            }
        }
        return false;
    }

    public static void save(String store, int record) {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(GameCanvas.currentMap);
            writeInts(out, LevelData.flagValues);
            writeInts(out, LevelData.counters);
            for (int i = 0; i < HeroActor.KEPT.length; i++) {
                // Each attribute is written as 16 bits, so only values within the short range come
                // back unchanged.
                out.writeShort(GameCanvas.hero.attributes[HeroActor.KEPT[i]]);
            }
            byte[] data = bytes.toByteArray();
            rs = RecordStore.openRecordStore(store, true);
            // Record ids start at 1, so empty records are added until the id exists. For record 2
            // in a new store this adds records 1 and 2, and setRecord then replaces record 2.
            while (rs.getNumRecords() < record) {
                rs.addRecord(new byte[0], 0, 0);
            }
            rs.setRecord(record, data, 0, data.length);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveStore.save() ").append(e).toString());
        } finally {
            close(rs);
        }
    }

    /**
     * Reads the save back; false when there is none. The hero is made here when no level has made
     * it yet, so that the kept attributes have a place.
     */
    public static boolean load(String store, int record) {
        if (!hasSave()) {
            return false;
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(record)));
            GameCanvas.currentMap = in.readInt();
            readInts(in, LevelData.flagValues);
            readInts(in, LevelData.counters);
            if (GameCanvas.hero == null) {
                GameCanvas.hero = new HeroActor();
            }
            for (int i = 0; i < HeroActor.KEPT.length; i++) {
                GameCanvas.hero.attributes[HeroActor.KEPT[i]] = in.readShort();
            }
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveStore.load() ").append(e).toString());
            return false;
        } finally {
            close(rs);
        }
    }

    private static void writeInts(DataOutputStream out, int[] values) throws java.io.IOException {
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static void readInts(DataInputStream in, int[] values) throws java.io.IOException {
        // The saved count drives the loop, so the target array must be at least as long as the one
        // that was saved. Otherwise the read throws and load returns false.
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            values[i] = in.readInt();
        }
    }

    /**
     * Both finally blocks call this, so the store is closed whether the read or write succeeded or
     * not. Null means the store was never opened.
     */
    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("SaveStore.close() ").append(e).toString());
            }
        }
    }
}
