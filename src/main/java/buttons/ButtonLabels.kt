/*
 * An empty labels type for buttons that holds no state.
 */
package buttons

class ButtonLabels
