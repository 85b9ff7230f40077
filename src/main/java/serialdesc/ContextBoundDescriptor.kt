package serialdesc

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlin.reflect.KClass

/** A descriptor bound to the class whose serializers the context supplies. */
@OptIn(SealedSerializationApi::class)
class ContextBoundDescriptor(val original: SerialDescriptor, val baseClass: KClass<*>) : SerialDescriptor by original {
    override val serialName = "${original.serialName}<${baseClass.simpleName}>"
}
