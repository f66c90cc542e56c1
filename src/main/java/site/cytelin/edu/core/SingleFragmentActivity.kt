package site.cytelin.edu.core

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import site.cytelin.edu.R

/**
 *
 * 全部只含有一个Fragment的Activity
 *
 */
abstract class SingleFragmentActivity<T : Fragment> : CoreActivity() {

    abstract fun createFragment(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FrameLayout(this).apply {
            this.id = R.id.fragment_content_id
            setContentView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // On recreation the fragment manager restores the fragment itself into this container,
            // so adding it again here would create a duplicate.
            if (savedInstanceState == null) {
                val fragment = createFragment()
                // commitNow adds the fragment synchronously, so it is attached before onCreate
                // returns.
                supportFragmentManager
                        .beginTransaction()
                        .add(R.id.fragment_content_id, fragment)
                        .commitNow()
            }
        }
    }
}
