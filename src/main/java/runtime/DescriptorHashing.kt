package runtime

import kotlinx.serialization.descriptors.SerialDescriptor

object DescriptorHashing {
    /** A hash of the name, the type parameters and the elements' names and kinds. */
    fun hashCodeOf(descriptor: SerialDescriptor, typeParameters: Array<SerialDescriptor>): Int {
        val elements = (0 until descriptor.elementsCount).map { descriptor.getElementDescriptor(it) }
        return listOf(descriptor.serialName, typeParameters.contentHashCode(), elements.map { it.serialName }, elements.map { it.kind })
            .hashCode()
    }
}
