/*
 * Handout tab. It loads the detail's handout URL, resolved through toRealUrl, into the WebView.
 * When there is no URL, the page is left unchanged.
 */
package site.cytelin.edu.video

import android.webkit.WebView
import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.CoursePlayDetail
import site.cytelin.edu.toRealUrl

class CourseWatchPlanFragment : AbsWatchTabFragment(R.layout.course_watch_plan) {
    override fun bindUI(data: CoursePlayDetail) {
        data.handouturl?.toRealUrl()?.let {
            requireView().findViewById<WebView>(R.id.courseWeb)
                .loadUrl(it)
        }
    }
}
