/*
 * Captures the generic type List<Long> so Gson can deserialize JSON into a list of Long values.
 */
package com.caldarex.candadoble;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class LongListTypeToken extends TypeToken<List<Long>> {
}
