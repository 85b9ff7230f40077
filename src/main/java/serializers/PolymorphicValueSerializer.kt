package serializers

import kotlinx.serialization.PolymorphicSerializer

/** The library's polymorphic serializer, of any base class (an import alias cannot add the `<*>`). */
typealias PolymorphicValueSerializer = PolymorphicSerializer<*>
