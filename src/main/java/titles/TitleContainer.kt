package titles

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import consent.layer.R

/** Holds the title text view, from its layout. */
class TitleContainer(context: Context) : FrameLayout(context) {
    init {
        View.inflate(context, R.layout.consent_title, this)
    }
}
