/*
 * Adds elements to a class descriptor builder, chosen by an integer kind. The only handled kind
 * describes a polymorphic value as a string type name plus a contextual value descriptor.
 */
package actions

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import shared.DescriptorBuilders

/** One builder lambda type for many callers; kind 21 adds a polymorphic value's "type" and "value". */
class BuildAction(private val kind: Int, private val payload: Any?) : (ClassSerialDescriptorBuilder) -> Unit {
    @OptIn(ExperimentalSerializationApi::class)
    override fun invoke(builder: ClassSerialDescriptorBuilder) = when (kind) {
        21 -> {
            // The payload must be a PolymorphicSerializer, or the cast throws. For base class Foo,
            // the value descriptor is named "kotlinx.serialization.Polymorphic<Foo>".
            val baseName = (payload as PolymorphicSerializer<*>).baseClass.simpleName
            builder.element("type", String.serializer().descriptor)
            builder.element(
                "value",
                DescriptorBuilders.build("kotlinx.serialization.Polymorphic<$baseName>", SerialKind.CONTEXTUAL, arrayOf()) {}
            )
        }
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
