package model

/** The layer's labels of the services, the buttons and the categories. */
class LayerLabels(val serviceLabels: Any?, val buttonLabels: Any?, val categoryLabels: Any?)
