package cardviews

import android.content.Context
import android.view.View

/** The view of one item of a card. */
class CardItemView(context: Context) : View(context)
