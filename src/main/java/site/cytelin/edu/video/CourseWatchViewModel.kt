/*
 * Holds the latest course play detail for one activity. publishResponse uses setValue, so it must
 * run on the main thread. Tabs read the detail as read-only LiveData.
 */
package site.cytelin.edu.video

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import site.cytelin.edu.services.api.vo.CoursePlayDetail

class CourseWatchViewModel : ViewModel() {
    private val courseResponseLive = MutableLiveData<CoursePlayDetail>()

    fun asResponseLive(): LiveData<CoursePlayDetail> {
        return courseResponseLive
    }

    fun publishResponse(data: CoursePlayDetail) {
        courseResponseLive.value = data
    }
}
