package types;

import java.io.Serializable;

/**
 * Registration type of a work order or technician (tipoRegistro). No constant is named anywhere in
 * the app, so none is declared: Gson reads any value the server sends as null.
 */
public enum RegistryType implements Serializable {
}
