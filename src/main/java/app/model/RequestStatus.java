/*
 * Request statuses in a fixed order; fromOrdinal maps 0 to PENDIENTE and 4 to ELIMINADA, and
 * returns null otherwise.
 */
package app.model;

import java.io.Serializable;

public enum RequestStatus implements Serializable {
    PENDIENTE, ACCESO_DENEGADO, ACCESO_CONCEDIDO, FINALIZADA, ELIMINADA;

    public static RequestStatus fromOrdinal(int ordinal) {
        for (RequestStatus s: values()) {
            if (s.ordinal() == ordinal)
                return s;
        }
        return null;
    }
}
