package androidx.camera.core.impl

/** The layer's labels: [s] of the services, [t] of the buttons, [v] of the categories. */
class k_2(val s: Any?, val t: Any?, val v: Any?)
