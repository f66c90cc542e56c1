/*
 * Holds one section's teacher list and pushes changes to whichever TeacherItemAdapter bound it
 * last.
 */
package site.cytelin.edu.ui.binders

import site.cytelin.edu.services.api.vo.TeacherModel

data class TeacherViewData(val id:Int,private var dataSet:List<TeacherModel>){
    private var binderAdapter:TeacherItemAdapter?=null
    /**
     * If no adapter is bound yet, the list is only stored; bindAdapter submits it later.
     */
    fun submitListData(dataSet:List<TeacherModel>){
        this.dataSet = dataSet
        binderAdapter?.submitList(dataSet)
    }
    fun bindAdapter(teachItemAdapter: TeacherItemAdapter) {
        binderAdapter = teachItemAdapter
        binderAdapter?.submitList(dataSet)
    }
    fun isEmpty() = dataSet.isEmpty()
    /**
     * Copies only collect onto each entry with a matching teacherid and refreshes that row. If no
     * adapter is bound, the model changes but nothing redraws.
     */
    fun updateItem(data: TeacherModel) {
        dataSet.forEachIndexed { index, d ->
            if(d.teacherid==data.teacherid){
                d.collect = data.collect
                binderAdapter?.notifyItemChanged(index)
            }
        }
    }
}
