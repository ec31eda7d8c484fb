package com.caldarex.vo.usuarios;

import java.io.Serializable;

/**
 * Element of TecnicoVO's list of other communities; no member is read anywhere.
 */
public class ComunidadNombreVO implements Serializable {
}
