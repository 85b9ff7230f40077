package serialdesc

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

/** A descriptor with its type parameters. */
@OptIn(SealedSerializationApi::class)
class DescriptorImpl(original: SerialDescriptor, val typeParameterDescriptors: Array<SerialDescriptor>) :
    SerialDescriptor by original
