/*
 * Activity base that puts its content inside a StateLayout and switches it between content, empty,
 * error and loading views. requestData stores its arguments in extra and calls loadData with the
 * request reason. The error view, and the empty view when getEmptyReload returns true, call
 * loadData again with their own reason codes, which subclasses test with isRequest, isError and
 * isEmpty.
 */
package site.cytelin.edu.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import site.cytelin.edu.R
import site.cytelin.statelayout.FadeViewAnimProvider
import site.cytelin.statelayout.StateLayout

abstract class LoaderActivity(private val isImpl: Boolean = true) : CoreActivity() {

    private val ERR = 1 //错误重试
    private val EMPTY = 2 //空数据重试
    private val REQ = 0 //请求数据
    /**
     * Never changed here, so empty-view clicks reload only if a subclass overrides getEmptyReload.
     */
    private var emptyReload = false

    /**
     * @return Boolean isReload空页面
     */
    protected open fun getEmptyReload(): Boolean {
        return emptyReload
    }

    abstract fun loadData(reason: Int)

    /**
     * Cleared and refilled by each requestData, so retries from the state views see the last
     * request's arguments.
     */
    val extra = Bundle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With isImpl, the state layout is set here and later setContentView calls inflate into
        // it. Otherwise the subclass layout must contain stateLayout itself, and initStateLayout
        // runs when that layout is set.
        if (isImpl) {
            super.setContentView(R.layout.core_activity_state)
            initStateLayout()
        }
    }

    open fun initStateLayout() {
        findViewById<StateLayout>(R.id.stateLayout).setViewSwitchAnimProvider(FadeViewAnimProvider())
        findViewById<StateLayout>(R.id.stateLayout).setEmptyAction(View.OnClickListener {
            if (getEmptyReload()) {
                loadData(EMPTY)
            }
        })
        findViewById<StateLayout>(R.id.stateLayout).setErrorAction(View.OnClickListener { loadData(ERR) })
    }

    fun requestData(args: Bundle? = null) {
        extra.clear()
        if (args != null) {
            extra.putAll(args)
        }
        loadData(REQ)
    }

    fun showContent() {
        findViewById<StateLayout>(R.id.stateLayout).showContentView()
    }

    fun showEmpty(msg: String = "") {
        findViewById<StateLayout>(R.id.stateLayout).showEmptyView(msg)
    }

    fun showError(msg: String = "") {
        findViewById<StateLayout>(R.id.stateLayout).showErrorView(msg)
    }

    fun showLoading(msg: String = "") {
        findViewById<StateLayout>(R.id.stateLayout).showProgressView(msg)
    }

    override fun setContentView(layoutResID: Int) {
        if (isImpl) {
            LayoutInflater.from(this).inflate(layoutResID, findViewById(R.id.stateLayout))
        } else {
            super.setContentView(layoutResID)
            initStateLayout()
        }
    }

    internal fun Int.isRequest(): Boolean {
        return this == REQ
    }

    internal fun Int.isError(): Boolean {
        return this == ERR
    }

    internal fun Int.isEmpty(): Boolean {
        return this == EMPTY
    }
}
