/*
 * Reads an object's instance fields by reflection into a map from field name to current value.
 */
package com.dralatec.gamesdk.common.utils_base.utils

import java.lang.reflect.Modifier

object ObjectUtils {

    /**
     * 对象转 map：声明的字段名 -> 值，跳过静态和合成字段
     */
    fun objectToMap(obj: Any?): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        // Inherited fields are not read, and a null object gives an empty map.
        obj?.javaClass?.declaredFields?.forEach {
            if (!Modifier.isStatic(it.modifiers) && !it.isSynthetic) {
                it.isAccessible = true
                map[it.name] = it.get(obj)
            }
        }
        return map
    }
}
