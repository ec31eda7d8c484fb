package app.protocol;

import java.util.Calendar;

import app.errors.NotificationParseException;
import frames.Frame;

/**
 * Parses one access or sabotage log entry of a lock, given as "I" + the hex of the decrypted entry.
 * An entry is 16 bytes, one AES block encrypted with the session key, one entry per read of the
 * logs characteristic (an empty read ends the list):
 *   [0] log index (the lock keeps 20 entries, 0-19)
 *   [1] event code (LockEvent)
 *   [2..3] access index
 *   [4..7] date (coded as in frames.Frame)
 *   [8..15] identifier (as in frames.Frame): the IMEI, or the card for a card reader (setWiegand)
 */
public class NotificationParser {

    private final int length;
    private boolean wiegand;
    private Entry notificacion;

    public NotificationParser(byte[] data, int len) {
        length = len;
    }

    public void setWiegand(boolean wiegand) {
        this.wiegand = wiegand;
    }

    public void parse(byte[] text) throws NotificationParseException {
        int count = Math.min(length, text.length);
        if (count != 33 || text[0] != 'I') {
            throw new NotificationParseException("Not a log entry: " + new String(text, 0, count));
        }
        byte[] entry;
        try {
            entry = Frame.fromHex(new String(text, 1, 32));
        } catch (IllegalArgumentException e) {
            throw new NotificationParseException(e.getMessage());
        }
        notificacion = new Entry(entry[0], entry[1], ((entry[2] & 0xFF) << 8) | (entry[3] & 0xFF),
                Frame.getDate(entry, 4), Frame.getIdentifier(entry, 8));
    }

    public Entry getNotificacion() {
        return notificacion;
    }

    /** Lock side: one plain entry, to be encrypted with the session key. */
    public static byte[] build(byte indiceLog, byte codigoEvento, int indice, Calendar fecha, String identifier) {
        byte[] entry = new byte[16];
        entry[0] = indiceLog;
        entry[1] = codigoEvento;
        entry[2] = (byte) (indice >> 8);
        entry[3] = (byte) indice;
        Frame.putDate(entry, 4, fecha);
        Frame.putIdentifier(entry, 8, identifier);
        return entry;
    }

    /** One parsed entry; getImei gives the card for a card reader. */
    public static class Entry {
        private final byte indiceLog;
        private final byte codigoEvento;
        private final int indice;
        private final Calendar fecha;
        private final String imei;

        Entry(byte indiceLog, byte codigoEvento, int indice, Calendar fecha, String imei) {
            this.indiceLog = indiceLog;
            this.codigoEvento = codigoEvento;
            this.indice = indice;
            this.fecha = fecha;
            this.imei = imei;
        }

        public byte getIndiceLog() {
            return indiceLog;
        }

        public byte getCodigoEvento() {
            return codigoEvento;
        }

        public int getIndice() {
            return indice;
        }

        public Calendar getFecha() {
            return fecha;
        }

        public String getImei() {
            return imei;
        }
    }
}
