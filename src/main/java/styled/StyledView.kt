package styled

import android.content.Context
import android.view.View
import styles.StyleSettings

/** A view whose style settings are made on first use. */
class StyledView(context: Context, style: () -> StyleSettings) : View(context) {
    val styleLazy: Lazy<Any?> = lazy(style)
}
