/*
 * A NestedScrollView with constructors for both code and XML, and no behaviour of its own.
 */
package site.cytelin.edu.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

class JWNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NestedScrollView(context, attrs)
