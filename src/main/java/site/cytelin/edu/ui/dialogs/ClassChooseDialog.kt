/*
 * Shows grade choices in a grid, hands the tapped entry to chooseBlock and then closes. The caller
 * may preselect an id with setChooseItem. When the grade LiveData from AppData emits, each entry's
 * selected flag is set against mSelected and the list is submitted to the adapter. parseName reads
 * display text from the same LiveData.
 */
package site.cytelin.edu.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import site.cytelin.edu.AppData
import site.cytelin.edu.R

class ClassChooseDialog(val mode: Int, val chooseBlock: (ClassChooseModel) -> Unit) :
    BaseDialog() {
    private val classDataAdapter by lazy {
        // A tap first passes the model to the caller, then dismisses the dialog.
        ClassChooseAdapter {
            chooseBlock(it)
            dismiss()
        }
    }
    /**
     * Int.MIN_VALUE means no selection, but it is also the model's default id, so an entry built
     * without an id will match it and show as selected.
     */
    var mSelected: Int = Int.MIN_VALUE

    /**
     * A null id resets to Int.MIN_VALUE; returning this allows chaining after construction.
     */
    fun setChooseItem(id: Int?): ClassChooseDialog {
        mSelected = id ?: Int.MIN_VALUE
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_chooser_class, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.classListView).apply {
            adapter = classDataAdapter
        }
        val layoutManager = view.findViewById<RecyclerView>(R.id.classListView).layoutManager
        // The span lookup is set only when the list uses a GridLayoutManager; any other manager
        // keeps its default spans.
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Section titles span the whole row of three columns
                override fun getSpanSize(position: Int): Int {
                    return if (classDataAdapter.getItemViewType(position) == TYPE_SECTION) 3 else 1
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var levelData = AppData.gradeTypesLiveData()
        levelData.observe(this, Observer<List<ClassChooseModel>> {
            // The emitted model objects are changed in place, so the flags live on the objects the
            // LiveData holds.
            for (pos in it) {
                pos.selected = (pos.id == mSelected)
            }
            // Modes 1 and 2 leave out the first entry
            val resultList = if (mode == 1 || mode == 2) it - it[0] else it
            classDataAdapter.submitList(resultList)
        })
    }

    companion object {
        fun parseName(id: Int): CharSequence {
            // This fixed text is returned when the LiveData has no value yet or no entry has that
            // id.
            var value: CharSequence = "全部"
            // If several entries share the id, the first one's text is used.
            AppData.gradeTypesLiveData().value?.filter { p -> p.id == id }?.getOrNull(0)?.let {
                value = it.text
            }
            return value
        }
    }

}
