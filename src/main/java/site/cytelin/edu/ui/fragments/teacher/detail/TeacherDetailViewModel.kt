/*
 * Holds a teacher's detail response and appraise response in LiveData, along with a fixed list of
 * tab titles. A screen pushes each response in through the push methods and observes it through
 * the matching read-only LiveData view.
 */
package site.cytelin.edu.ui.fragments.teacher.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import site.cytelin.edu.services.api.vo.TeacherAppraiseResponseModel
import site.cytelin.edu.services.api.vo.TeacherDetailResponseModel

/**
 * 老师详情的ViewModel
 */
class TeacherDetailViewModel : ViewModel() {

    private val detailResponseLive = MutableLiveData<TeacherDetailResponseModel>()
    private val appraiseResponses = MutableLiveData<TeacherAppraiseResponseModel>()

    fun pushDetailResponse(detailResponse: TeacherDetailResponseModel) {
        // Setting value must happen on the main thread. Each push replaces the previous detail and
        // notifies active observers.
        detailResponseLive.value = detailResponse
    }

    fun asDetailResponse(): LiveData<TeacherDetailResponseModel> {
        return detailResponseLive
    }

    /**
     * Main thread only, like pushDetailResponse; each push replaces the previous appraise response.
     */
    fun pushAppraiseResponse(appraiseResponseModel: TeacherAppraiseResponseModel) {
        appraiseResponses.value = appraiseResponseModel
    }

    fun asAppraiseResponse(): LiveData<TeacherAppraiseResponseModel> {
        return appraiseResponses
    }


    /**
     * Created on first access only. The three titles never change after that.
     */
    val tabDataList: LiveData<List<String>> by lazy {                    //老师详情中tab菜单选项卡
        MutableLiveData<List<String>>().apply {
            value = arrayListOf("课程", "介绍", "评价")
        }
    }
}
