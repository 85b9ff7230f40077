package sections

import android.content.Context
import android.view.View

/** The view of a section of the layer. */
class SectionView(context: Context) : View(context)
