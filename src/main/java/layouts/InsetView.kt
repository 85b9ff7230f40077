package layouts

import android.content.Context
import android.view.View

/** A view drawn with an inset. */
class InsetView(context: Context) : View(context)
