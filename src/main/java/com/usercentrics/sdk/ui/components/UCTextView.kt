package com.usercentrics.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** The text view of the layer. */
class UCTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
