/*
 * Holds the text of a title row and an id that defaults to 0.
 */
package site.cytelin.edu.ui.binders

data class TitleItemData(val title:String,val id:Int = 0)
