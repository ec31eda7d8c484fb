/*
 * Gson TypeToken capturing ArrayList<LlaveVirtualVO>, so that a JSON array can be parsed into that
 * generic list type.
 */
package com.caldarex.candadoble.restclient;

import com.google.gson.reflect.TypeToken;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;

import java.util.ArrayList;

class LlaveVirtualListType extends TypeToken<ArrayList<LlaveVirtualVO>> {
}
