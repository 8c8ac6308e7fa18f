package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Persistenter Key-Value-Speicher auf Basis des MIDP RecordStore
// Daten werden als UTF-Strings in Records gespeichert
public class RecordStorage {
    /**
     * Each record holds one UTF string: the key immediately followed by its value.
     */
    RecordStore store;

    final String storeName = "mtv_dis__";

    // Daten-Record anhand eines Suchbegriffs finden
    // liefert die Record-ID oder -1
    private int findRecordId(String term) {
        int index = -1;
        RecordEnumeration e;
        try {
            e = store.enumerateRecords(null, null, false);
            byte[] b;
            while (e.hasNextElement()) {
                index = e.nextRecordId();
                b = store.getRecord(index);
                // Matches when the term occurs anywhere in the stored string. The first match in
                // enumeration order wins.
                if (new DataInputStream(new ByteArrayInputStream(b)).readUTF().indexOf(term) > -1) {
                    break;
                }
                index = -1;
            }

        } catch (Exception ex) {
            index = -1;
        }
        return index;
    }

    // Datenbestand suchen und Wert nach dem Suchbegriff zurückgeben
    public String getValue(String key) {
        openStore();
        int record = 0;
        String value = "";

        try {
            record = findRecordId(key);
            // A missing key or a read error yields the empty string.
            if (record < 0) return value; // kein record für key

            byte[] b = store.getRecord(record);
            // The value is whatever follows the key's length; for example, "name" stored as
            // "nameBob" gives "Bob".
            value = new DataInputStream(new ByteArrayInputStream(b)).readUTF().substring(key.length());

        } catch (Exception ex) {
        } finally {
            // Closed after every read, as putValue does after every write.
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }

        return value;
    }

    // Datenbestand öffnen
    void openStore() {
        try {
            // The store is created on first open. A failure is ignored and leaves store as it was.
            store = RecordStore.openRecordStore(storeName, true);
        } catch (Exception ex) {
        }
    }

    // Neue Daten in RecordStore schreiben
    public void putValue(String value, String key) {
        openStore();
        int recordId = findRecordId(key);
        boolean recordExists = recordId > -1;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // An existing record for the key is overwritten; otherwise a new one is appended.
            dos.writeUTF(key + value);
            byte[] b = bos.toByteArray();
            if (recordExists) {
                store.setRecord(recordId, b, 0, b.length);
            } else {
                store.addRecord(b, 0, b.length);
            }
            // The store is closed after every write.
            store.closeRecordStore();
            dos.close();
        } catch (Exception ex) {
        }
    }
}
