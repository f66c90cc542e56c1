/*
 * Keeps one TeacherParams in LiveData and re-emits it for a changed query, a load-more or a
 * refresh. Observers read the flags on that same instance to tell which kind of load to run.
 */
package site.cytelin.edu.ui.fragments.teacher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TeacherViewModel : ViewModel() {
    private val sortParamsLive = MutableLiveData<TeacherParams>(TeacherParams())

    fun asParamsLive(): LiveData<TeacherParams> {
        return sortParamsLive
    }

    fun updateQueryParams(courseId: Int? = null, sortId: Int? = null) {
        //只有参数变化才触发进行列表刷新
        if (sortParamsLive.value?.updateParams(courseId = courseId, sortType = sortId) == true) {
            // Reassigning the same object is what notifies observers, because updateParams changed
            // it in place.
            sortParamsLive.value = sortParamsLive.value
        }
    }

    fun loadMore(offset: Int, pageSize: Int) {
        sortParamsLive.value?.apply {
            this.offset = offset
            this.pageSize = pageSize
            this.loadMore = true
            // The loadMore flag stays set until the next updateQueryParams call consumes it there.
            sortParamsLive.value = this
        }
    }
    /**
     * Sets loadIsRefresh, which the load it starts clears.
     */
    fun refresh(offset: Int, pageSize: Int){
        sortParamsLive.value?.apply {
            this.offset = offset
            this.pageSize = pageSize
            this.loadIsRefresh = true
            sortParamsLive.value = this
        }
    }

}
