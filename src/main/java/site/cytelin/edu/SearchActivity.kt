/*
 * Drives a course search screen where typing in the keyword field either shows a cloud of
 * server-provided hot tags or, for non-blank text, hands the keyword to the list loader and swaps
 * in the results. Tapping a tag writes its name into the field, so it takes the same path as
 * typing. Each search carries the keyword in a Bundle through requestData. loadData cancels the
 * previous search job before launching a new one, so only the latest request updates the list. The
 * cancel button clears the field, which brings the hot tags back.
 */
package site.cytelin.edu

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import site.cytelin.edu.core.LoaderListActivity
import site.cytelin.edu.extensions.bindBack
import site.cytelin.edu.extensions.followFocusKeyboard
import site.cytelin.edu.extensions.getDp
import site.cytelin.edu.extensions.hide
import site.cytelin.edu.extensions.show
import site.cytelin.edu.extensions.showInputKeyboard
import site.cytelin.edu.services.apiService
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.ui.binders.CourseItemBinder
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.widget.JWFlowLayout
import site.cytelin.statelayout.StateLayout

class SearchActivity : LoaderListActivity(false) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        bindBack(findViewById<ImageView>(R.id.topBackView))

        // Focus moves to a separate view before the field is cleared; clearing then fires
        // afterTextChanged with blank text, which calls showHotTags.
        findViewById<TextView>(R.id.topActionCancel).setOnClickListener {
            findViewById<View>(R.id.focuseView).requestFocus()
            findViewById<EditText>(R.id.searchKeywordEdit).setText("")
        }

        inflateHotTag()

        findViewById<EditText>(R.id.searchKeywordEdit).followFocusKeyboard()
        findViewById<EditText>(R.id.searchKeywordEdit).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs on every edit, so typing "abc" starts three searches in a row, each cancelling
            // the one before it in loadData.
            override fun afterTextChanged(editable: Editable?) {
               if(editable == null || editable.isBlank()){
                   showHotTags()
               }else {
                   doSearchLogic(editable.toString())
               }
            }

        })

        // auto active the search input and show the soft keyboard.
        findViewById<EditText>(R.id.searchKeywordEdit).postDelayed({
            findViewById<EditText>(R.id.searchKeywordEdit).requestFocus()
            findViewById<EditText>(R.id.searchKeywordEdit).showInputKeyboard()
        }, 100)

    }

    private fun inflateHotTag(){
        launch {
            // The request starts before the flow layout is cleared and configured, so that setup
            // overlaps the network call; a thrown exception becomes null and hides the panel, just
            // as an empty list does.
            val hotTagsDeferred = async {
                runCatching {
                    apiService.eduServer().hotTag().data
                }.getOrNull()
            }

            findViewById<JWFlowLayout>(R.id.keycloud).removeAllViewsInLayout()
            findViewById<JWFlowLayout>(R.id.keycloud).setSingleLine(false)
            findViewById<JWFlowLayout>(R.id.keycloud).setLineSpacing(getDp(5))
            findViewById<JWFlowLayout>(R.id.keycloud).setItemSpacing(getDp(10))

            val hotTags = hotTagsDeferred.await()
            if(hotTags == null || hotTags.isEmpty()){
                findViewById<LinearLayout>(R.id.hotLayout).hide()
            } else {
                hotTags.map {
                    // Inflated with attachToRoot false so the item gets the flow layout's params
                    // but is added explicitly in the forEach below.
                    LayoutInflater.from(this@SearchActivity).inflate(R.layout.activity_search_keywords, findViewById<JWFlowLayout>(R.id.keycloud), false).apply {
                        findViewById<TextView>(R.id.name).apply {
                            text = it.name
                        }
                        setOnClickListener {
                            // The unqualified findViewById resolves on the inflated item here, so
                            // the text comes from that tag's own name view.
                            this@SearchActivity.findViewById<EditText>(R.id.searchKeywordEdit).setText(findViewById<TextView>(R.id.name).text)
                            this@SearchActivity.findViewById<EditText>(R.id.searchKeywordEdit).requestFocus()
                        }
                    }
                }.forEach {
                    findViewById<JWFlowLayout>(R.id.keycloud).addView(it)
                }

                findViewById<LinearLayout>(R.id.hotLayout).show()

            }
        }
    }

    override fun configAdapter(createAdapter: MultiTypeAdapter): MultiTypeAdapter {
        return super.configAdapter(createAdapter).apply {
            register(UnitCourseModel::class.java, CourseItemBinder())
        }
    }

    override fun initListView(view: RecyclerView) {
        super.initListView(view)
        // Auto-measure is turned off for this vertical list manager.
        view.layoutManager = object : LinearLayoutManager(this@SearchActivity, RecyclerView.VERTICAL, false){
            override fun isAutoMeasureEnabled(): Boolean {
                return false
            }
        }

    }

    /**
     * Holds the latest search coroutine so the next keyword can cancel it; null until the first
     * search.
     */
    var preJob: Job? = null

    override fun loadData(reason: Int) {
        preJob?.cancel()
        preJob = launch {
            showLoading()

            val response = withContext(Dispatchers.IO){
                runCatching {
                    apiService.eduServer().searchCourse(UserContext.userName, UserContext.userToken, extra.getString("keywords"))
                }.getOrNull()
            }

            // Result codes 0 and 1 both count as success; any other code, or a failure turned into
            // null by runCatching, shows the error state.
            if(response == null || (response.result != 0 && response.result != 1)){
                showError("网络错误")
            } else {
                // A null and an empty data list both lead to the same empty state.
                if(response.data == null || response.data.isEmpty()){
                    showEmpty("没有相关结果")
                } else {
                    submitData(response.data)
                    showContent()
                }
            }
        }
    }

   private fun doSearchLogic(keyword: String){
        // A new Bundle is made for each keyword; the "keywords" key must match the one loadData
        // reads from extra.
        val extra = Bundle()
        extra.putString("keywords", keyword)
        requestData(extra)

       // Results and the hot-tag panel are never shown together; showHotTags swaps them
       // back.
       findViewById<LinearLayout>(R.id.hotLayout).hide()
       findViewById<StateLayout>(R.id.stateLayout).show()

   }

    /**
     * Reverses the swap made in doSearchLogic and runs whenever the field becomes blank.
     */
    private fun showHotTags(){
        findViewById<LinearLayout>(R.id.hotLayout).show()
        findViewById<StateLayout>(R.id.stateLayout).hide()
    }
}
