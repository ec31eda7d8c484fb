/*
 * Declares four serializable access levels, with ordinals 0 to 3 in declaration order.
 */
package app.model;

import java.io.Serializable;

public enum AccessLevel implements Serializable {
    CONSULTA, OPERACION, FABRICA, ADMINISTRACION
}
