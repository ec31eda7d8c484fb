/*
 * Declares three serializable account states, with ordinals 0 to 2 in declaration order.
 */
package app.model;

import java.io.Serializable;

public enum AccountState implements Serializable {
    ACTIVO, DESACTIVADO, BLOQUEADO
}
