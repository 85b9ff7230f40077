/*
 * Rule holders for CCPA, TCF and GDPR; each keeps device storage and a logger, and the CCPA one
 * also keeps its storage.
 */
package rules

import ccpa.CcpaStorage
import logging.Logger
import storage.DeviceStorage

class CcpaConsentRules(@JvmField val ccpaStorage: CcpaStorage, @JvmField val deviceStorage: DeviceStorage, @JvmField val logger: Logger)

class TcfConsentRules(@JvmField val deviceStorage: DeviceStorage, @JvmField val logger: Logger)

class GdprConsentRules(@JvmField val deviceStorage: DeviceStorage, @JvmField val logger: Logger)
