/*
 * Fragment base that wraps the subclass view inside a StateLayout and drives loading through
 * loadData, which returns the Job it started. requestData remembers its params, and retries from
 * the empty or error view reuse them. Each new load cancels the previous job first, so only the
 * latest one keeps running. The show methods switch the visible state and require the fragment's
 * view to exist.
 */
package site.cytelin.edu.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.coroutines.Job

import site.cytelin.edu.R
import site.cytelin.edu.extensions.gone
import site.cytelin.statelayout.FadeViewAnimProvider
import site.cytelin.statelayout.StateLayout

abstract class LoaderFragment<T>(layoutRes: Int) : CoreFragment(layoutRes) {

    private val ERR = 1 //错误重试
    private val EMPTY = 2 //空数据重试
    private val REQ = 0 //请求数据
    /**
     * Null until requestData runs, so a retry before any request calls loadData with null params.
     */
    private var preParams: T? = null
    private var preJob: Job? = null

    abstract fun loadData(reason: Int, params: T?): Job?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val loadView = inflater.inflate(R.layout.core_activity_state, container, false)
        val subView = super.onCreateView(inflater, loadView.findViewById(R.id.stateLayout), savedInstanceState)
        // When the superclass builds no view, the state layout is returned with no content child.
        if (subView != null) {
            loadView.findViewById<StateLayout>(R.id.stateLayout).addView(subView)
        }
        return loadView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initStateLayout()
    }

    open fun initStateLayout() {
        // Any topBarLayout in the inflated tree is hidden.
        requireView().findViewById<View>(R.id.topBarLayout)?.gone()
        requireView().findViewById<StateLayout>(R.id.stateLayout)?.setViewSwitchAnimProvider(FadeViewAnimProvider())
        requireView().findViewById<StateLayout>(R.id.stateLayout)?.setEmptyAction(View.OnClickListener { loadWithCancelPre(EMPTY, preParams) })
        requireView().findViewById<StateLayout>(R.id.stateLayout)?.setErrorAction(View.OnClickListener { loadWithCancelPre(ERR, preParams) })
    }

    fun requestData(params: T) {
        preParams = params
        loadWithCancelPre(REQ, params)
    }

    private fun loadWithCancelPre(reason: Int, params: T?) {
        // A null job from loadData leaves nothing to cancel on the next load.
        preJob?.cancel()
        preJob = loadData(reason, params)
    }

    fun showContent() {
        requireView().findViewById<StateLayout>(R.id.stateLayout).showContentView()
    }

    /**
     * retry is passed to the empty view, which may use it to offer or hide its retry action.
     */
    fun showEmpty(msg: String = "", retry: Boolean = true) {
        requireView().findViewById<StateLayout>(R.id.stateLayout).showEmptyView(msg, retry)
    }

    fun showError(msg: String = "") {
        requireView().findViewById<StateLayout>(R.id.stateLayout).showErrorView(msg)
    }

    fun showLoading(msg: String = "") {
        requireView().findViewById<StateLayout>(R.id.stateLayout).showProgressView(msg)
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
