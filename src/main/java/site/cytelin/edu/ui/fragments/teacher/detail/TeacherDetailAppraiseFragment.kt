/*
 * Shows a teacher's appraisals in a list. The list is fed by the appraise response of the
 * TeacherDetailViewModel, which is shared with the host activity. Each observed response with data
 * replaces the adapter's items. It then sets the header's count label from the response total and
 * the score label from the stored score.
 */
package site.cytelin.edu.ui.fragments.teacher.detail

import android.os.Bundle
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.AppraiseModel
import site.cytelin.edu.ui.binders.AppraiseItemBinder

/**
 * Score shown in the header comes from the constructor argument, kept in the fragment's arguments
 * so that a recreated fragment has it too, not from the observed response; it is only shown when
 * the list is non-empty.
 */
class TeacherDetailAppraiseFragment():
    Fragment(R.layout.fragment_teach_detail_appraise) {

    constructor(totalScore: Int) : this() {
        arguments = bundleOf("totalScore" to totalScore)
    }

    /**
     * Reads back the bundled score. It falls back to 0 when the fragment was built through the
     * no-arg constructor, which sets no arguments.
     */
    private val totalScore get() = arguments?.getInt("totalScore") ?: 0

    private val detailViewModel: TeacherDetailViewModel by activityViewModels()
    private val appraiseAdapter by lazy {
        MultiTypeAdapter(
        ).apply {
            register(AppraiseModel::class.java, AppraiseItemBinder())
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The lazily built adapter is attached before observing, so every update renders into this
        // same adapter.
        requireView().findViewById<RecyclerView>(R.id.appraiseList).adapter = appraiseAdapter
        detailViewModel.asAppraiseResponse().observe(viewLifecycleOwner){
            // A response with null data leaves both the list and the header as they were.
            if (it.data!=null) {
                appraiseAdapter.items = it.data
                // This is checked after assigning. An empty list shows "用户评价(0)" and "0分" whatever
                // it.total says.
                if (appraiseAdapter.items.isEmpty()){
                    view?.findViewById<TextView>(R.id.raise_count)?.text = "用户评价(0)"
                    view?.findViewById<TextView>(R.id.tatlo_point)?.text = "0分"
                }else{
                    view?.findViewById<TextView>(R.id.raise_count)?.text = "用户评价("+it.total+")"
                    view?.findViewById<TextView>(R.id.tatlo_point)?.text = "${totalScore}分"
                }

                // Assigning items does not notify the RecyclerView, so this full refresh is needed
                // to rebind the rows.
                appraiseAdapter.notifyDataSetChanged()

            }

        }

    }

}
