/*
 * Captures ArrayList<LlaveVirtualVO> as a runtime type so Gson can deserialize such lists.
 */
package com.caldarex.candadoble.restclient;

import com.google.gson.reflect.TypeToken;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;

import java.util.ArrayList;

class LlaveVirtualListToken extends TypeToken<ArrayList<LlaveVirtualVO>> {
}
