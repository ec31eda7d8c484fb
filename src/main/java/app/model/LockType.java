/*
 * Eight serializable lock types that can be looked up from an integer ordinal.
 */
package app.model;

import java.io.Serializable;

public enum LockType implements Serializable {
    CANDADO, CILINDRO, CERRADURA_ELECTRICA, DEPOSITO_LLAVES, NINGUNO, MEDIO_CILINDRO, TODOS, LECTOR_WIEGAND;

    public static LockType fromOrdinal(int ordinal) {
        for (LockType t: values()) {
            if (t.ordinal() == ordinal)
                return t;
        }
        // Reached for any ordinal outside 0 to 7, such as 8 or -1.
        return null;
    }
}
