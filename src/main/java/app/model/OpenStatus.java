/*
 * Three status values looked up by ordinal; fromOrdinal returns null outside 0 to 2.
 */
package app.model;

import java.io.Serializable;

public enum OpenStatus implements Serializable {
    CERRADA, ABIERTA, TODOS;

    public static OpenStatus fromOrdinal(int ordinal) {
        for (OpenStatus s: values()) {
            if (s.ordinal() == ordinal)
                return s;
        }
        return null;
    }
}
