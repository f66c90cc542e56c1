/*
 * Base for the course-watch tabs. After the activity is created, each subclass observes the
 * activity-scoped CourseWatchViewModel for the view's lifetime. Every non-null course detail it
 * receives is passed to bindUI.
 */
package site.cytelin.edu.video

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import site.cytelin.edu.services.api.vo.CoursePlayDetail

abstract class AbsWatchTabFragment(contentLayoutId: Int) : Fragment(contentLayoutId) {
    private val viewModel by activityViewModels<CourseWatchViewModel>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        observeResponse()
    }

    private fun observeResponse() {
        viewModel.asResponseLive().observe(viewLifecycleOwner, Observer {
            if (it != null) bindUI(it)
        })
    }

    abstract fun bindUI(data: CoursePlayDetail)
}
