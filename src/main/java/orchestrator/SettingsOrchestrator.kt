/*
 * Holds a single noShow flag, fixed when created.
 */
package orchestrator

class SettingsOrchestrator(@JvmField val noShow: Boolean)
