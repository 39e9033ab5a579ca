/*
 * Stand-in for Jackson's ExternalTypeHandler.ExtTypedProperty (private to jackson-databind): a
 * property whose type id comes from another property, with its type deserializer and, when the id
 * is also a property of the bean, that property.
 */
package deser

import com.fasterxml.jackson.databind.deser.SettableBeanProperty
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer

class ExternalTypeProperty(
    val property: SettableBeanProperty,
    val typeDeserializer: TypeDeserializer,
    val typeIdProperty: SettableBeanProperty?,
) {
    val typePropertyName: String get() = typeDeserializer.propertyName
}
