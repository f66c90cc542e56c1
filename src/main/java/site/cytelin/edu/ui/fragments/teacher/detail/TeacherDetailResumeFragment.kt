/*
 * Fills the resume tab's two text views from the detail response of the TeacherDetailViewModel
 * shared with the host activity. One view gets the description, the other a line joining teaching
 * age and university.
 */
package site.cytelin.edu.ui.fragments.teacher.detail

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import site.cytelin.edu.R

class TeacherDetailResumeFragment:  Fragment(R.layout.fragment_teach_detail_resume) {

    private val detailViewModel: TeacherDetailViewModel by activityViewModels()


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Responses whose data is null change nothing.
        detailViewModel.asDetailResponse().observe(viewLifecycleOwner){ m ->
            m.data?.let {data->
                view?.findViewById<TextView>(R.id.td)?.text = data.depict
                // With teachingage 5 and university X the text is "5年教龄\nX". With 0 or less only
                // the university shows, and a null university becomes an empty string.
                view?.findViewById<TextView>(R.id.jl)?.text = if(data.teachingage>0){
                    "${data.teachingage}年教龄\n${data.university?:""}"
                }else{
                    data.university?:""
                }
            }
        }

    }

}
