/*
 * Lists the states a key can take; parse maps an ordinal back to its constant, or returns null
 * when no constant has that ordinal.
 */
package com.caldarex.candadoble.objects;

public enum EstadoLlave {
	VALIDA,
	CADUCADA,
	INVALIDADA_POR_IMEI_MOVIL,
	INVALIDADA_POR_REINICIO;

	public static EstadoLlave parse(int value) {
		for(EstadoLlave estado: values()) {
			if(estado.ordinal() == value) {
				return estado;
			}
		}
		
		return null;
	} 
}
