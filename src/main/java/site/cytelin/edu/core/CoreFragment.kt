package site.cytelin.edu.core

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * The app's fragments: their layout from the constructor, and a main-thread scope that ends with
 * the fragment.
 */
abstract class CoreFragment(layoutRes: Int) : Fragment(layoutRes), CoroutineScope by MainScope() {
    override fun onDestroy() {
        super.onDestroy()
        // Cancels everything launched in this scope, so nothing resumes on a destroyed fragment.
        cancel("UI onDestroy")
    }
}
