/*
 * Gson TypeToken capturing ArrayList<OrdenTrabajoAppVO>, so that a JSON array can be parsed into
 * that generic list type.
 */
package com.caldarex.candadoble.restclient;

import com.google.gson.reflect.TypeToken;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;

import java.util.ArrayList;

class OrdenTrabajoAppListType extends TypeToken<ArrayList<OrdenTrabajoAppVO>> {
}
