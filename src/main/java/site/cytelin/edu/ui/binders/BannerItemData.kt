/*
 * Wraps a list of banner resources as one list item that BannerItemBinder can render.
 */
package site.cytelin.edu.ui.binders

import site.cytelin.edu.ResourceData

data class BannerItemData(val id: Int, var dataList: MutableList<ResourceData>)
