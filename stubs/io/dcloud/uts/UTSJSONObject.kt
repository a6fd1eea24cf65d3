// Stand-in for the UTS runtime: the objects that UTS modules hand to scripts. The runtime reads
// their properties as the script sees them.
package io.dcloud.uts

import java.lang.reflect.Modifier

open class UTSObject

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

open class UTSJSONObject() {
    private fun fields(): Map<String, Any?> {
        val values = LinkedHashMap<String, Any?>()
        var type: Class<*>? = javaClass
        while (type != null && type != UTSJSONObject::class.java) {
            for (field in type.declaredFields) {
                if (!field.isSynthetic && !Modifier.isStatic(field.modifiers) && !field.name.contains('$')) {
                    field.isAccessible = true
                    values.putIfAbsent(field.name, field.get(this))
                }
            }
            type = type.superclass
        }
        return values
    }

    /** The value of the property named key, as the script reads it. */
    operator fun get(key: String): Any? = fields()[key]

    override fun toString(): String = fields().toString()
}
