package vpn.json

import org.json.JSONArray
import org.json.JSONObject

/** Null when [name] is missing or JSON null, where `optString` would give "" or "null". */
fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else getString(name)

/**
 * The list size equals the array length, and entries keep their order.
 */
fun JSONArray.toStringList(): List<String> = List(length(), ::getString)
