package com.pribevel.customViews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pribevel.di.AppComponent

/**
 * Base of the custom layouts: the component sets their `@Inject` fields.
 */
open class BaseLayout(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    init {
        AppComponent.of(context).inject(this)
    }
}
