/*
 * Hosts the home screen: a bottom navigation view bound to a navigation controller whose graph is
 * inflated at runtime with the home destination as start. The controller is resolved lazily, so it
 * is only looked up after setContentView has created the nav host. Two back presses within two
 * seconds end the process; a single press only shows a toast and records the time.
 */
package site.cytelin.edu

import android.os.Bundle
import android.view.KeyEvent
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import kotlinx.android.synthetic.main.activity_home.*
import kotlin.system.exitProcess
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.extensions.disableShiftMode
import site.cytelin.edu.ui.dialogs.checkAppUpgrade
import site.cytelin.edu.ui.helpers.toast

class HomeActivity: CoreActivity() {
    private val navController: NavController by lazy { findNavController(R.id.navHostFragment) }

    override fun enableSliding(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // A null tint list keeps the icons' own colours instead of tinting them.
        navView.itemIconTintList  = null
        navView.disableShiftMode()

        checkAppUpgrade(true, true)

        val navGraph = navController.navInflater.inflate(R.navigation.home_navigation)
        navGraph.startDestination = R.id.nav_home
        navController.graph = navGraph

        navView.setupWithNavController(navController)
    }

    private var exitTime: Long = 0
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                // exitTime starts at 0, so the first press always takes the toast branch.
                if (System.currentTimeMillis() - exitTime <= 2000) {
                    finish()
                    exitProcess(0)
                } else {
                    toast("再按一次退出程序")
                    exitTime = System.currentTimeMillis()
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
