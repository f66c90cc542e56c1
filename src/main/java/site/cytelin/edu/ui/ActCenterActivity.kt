/*
 * List screen for the latest activities, built on LoaderListActivity; onCreate sets the top bar
 * title after the base setup.
 */
package site.cytelin.edu.ui

import android.os.Bundle

import site.cytelin.edu.core.LoaderListActivity

/// 最新活动页面
class ActCenterActivity : LoaderListActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBarHelper.setTitle("最新活动")
    }
    override fun loadData(reason: Int) {

    }
}
