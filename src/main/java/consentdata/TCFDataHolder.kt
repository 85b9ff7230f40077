package consentdata

/** Holds the TCF data of the consent layer. */
class TCFDataHolder(val tcfData: TCFData)

class TCFData(val stacks: List<TCFStack>, val purposes: List<TCFPurpose>, val specialFeatures: List<TCFPurpose>)

class TCFStack(val id: Int, val purposeIds: List<Int>, val specialFeatureIds: List<Int>)

/** A purpose or special feature; consent is null when the user gave none. */
class TCFPurpose(val id: Int, val consent: Boolean?)
