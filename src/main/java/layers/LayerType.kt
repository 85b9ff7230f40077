/*
 * The two kinds of layer: the first and the second.
 */
package layers

enum class LayerType { FIRST_LAYER, SECOND_LAYER }
