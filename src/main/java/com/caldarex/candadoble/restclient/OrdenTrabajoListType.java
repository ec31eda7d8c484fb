/*
 * Gson TypeToken capturing ArrayList<OrdenTrabajoAppVO>, the same type captured by
 * OrdenTrabajoAppListType.
 */
package com.caldarex.candadoble.restclient;

import com.google.gson.reflect.TypeToken;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;

import java.util.ArrayList;

class OrdenTrabajoListType extends TypeToken<ArrayList<OrdenTrabajoAppVO>> {
}
