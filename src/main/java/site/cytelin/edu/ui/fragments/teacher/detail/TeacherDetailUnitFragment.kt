package site.cytelin.edu.ui.fragments.teacher.detail

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.ui.binders.CourseItemBinder

/**
 * Both ids, kept in the fragment's arguments so that a recreated fragment has them too, are copied
 * into the companion fields when the view is set up, so other code reading them sees the most
 * recently set up instance.
 */
class TeacherDetailUnitFragment(): Fragment(R.layout.fragment_teach_detail_unit) {

    constructor(mid: String?, teacherId: String?) : this() {
        arguments = bundleOf("mid" to mid, "teacherId" to teacherId)
    }

    private val mid get() = arguments?.getString("mid")
    private val teacherId get() = arguments?.getString("teacherId")

    companion object {
        var currentMid:String?=null
        var currentTeacherId:String?=null
    }

    private val detailViewModel: TeacherDetailViewModel by activityViewModels()
    private val detailUnitAdapter by lazy {
        MultiTypeAdapter(
        ).apply {
            register(UnitCourseModel::class.java, CourseItemBinder())
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        currentMid = mid
        currentTeacherId = teacherId
        requireView().findViewById<RecyclerView>(R.id.dataListView).adapter = detailUnitAdapter
        detailViewModel.asDetailResponse().observe(viewLifecycleOwner){
            // A null course list leaves the adapter unchanged; teacher fields become null on each
            // item when the response has no data.
            it.unitDatas?.let { list ->
                // Copy the teacher's info onto every course item
                for (model in list){
                    model.truename = it.data?.truename
                    model.title = it.data?.title
                    model.schoolname = it.data?.schoolname
                    model.teacherpic = it.data?.pic
                }
                detailUnitAdapter.items = list
                // Needed because setItems does not notify the RecyclerView of the new list.
                detailUnitAdapter.notifyDataSetChanged()
            }

        }

    }

}
