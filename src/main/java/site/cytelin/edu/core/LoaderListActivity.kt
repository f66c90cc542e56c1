/*
 * Base activity for a paged list. A lazily built adapter asks for pages by offset and page size.
 * Subclasses fetch in loadMore and hand each page back through loadMoreFinish, while submitData
 * replaces the whole list.
 */
package site.cytelin.edu.core

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import site.cytelin.edu.R
import site.cytelin.edu.ui.binders.LoadMoreMultiAdapter

/**
 *
 * 支持活动加载更多列表视图
 *
 */
abstract class LoaderListActivity(val isImpl: Boolean = true) : LoaderActivity(isImpl) {

    open fun getPageSize():Int{
        return 10
    }

    /**
     * Built on first use, so getPageSize and configAdapter are read only once. If configAdapter
     * returns another adapter type, loadMoreFinish and resetLoadState do nothing.
     */
    private val loaderAdapter: MultiTypeAdapter by lazy {
        configAdapter(createAdapter())
    }

    open fun createAdapter(): LoadMoreMultiAdapter {
        return LoadMoreMultiAdapter(
                pageSize = getPageSize(),
                loadMore = { offset, pageSize ->
                    loadMore(offset, pageSize)
                })
    }


    protected fun loadMoreFinish(moreData: List<Any>) {
        (loaderAdapter as? LoadMoreMultiAdapter)?.let {
            it.appendDataList(moreData)
            it.loadFinish(moreData.size)
        }
    }

    protected fun resetLoadState() {
        (loaderAdapter as? LoadMoreMultiAdapter)?.let {
            it.resetMoreState()
        }
    }

    open fun loadMore(offset: Int, pageSize: Int) {
        // The default reports an empty page, so the adapter receives loadFinish(0).
        loadMoreFinish(listOf())
    }

    fun submitData(dataSet: List<Any>) {
        loaderAdapter.items = dataSet
        loaderAdapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isImpl) {
            setContentView(R.layout.core_activity_list)
            initListView(findViewById<RecyclerView>(R.id.loaderListView))
        }
    }

    /**
     * With isImpl true, onCreate's own call also lands here but skips this branch, so the list is
     * set up once. With isImpl false, the subclass layout must contain loaderListView.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        if (!isImpl) {
            initListView(findViewById<RecyclerView>(R.id.loaderListView))
        }
    }

    open fun initListView(view: RecyclerView) {
        view.adapter = loaderAdapter
    }

    open fun configAdapter(createAdapter: MultiTypeAdapter): MultiTypeAdapter {
        return createAdapter
    }
}
