/*
 * View-type values shared by the adapter, the models and the dialog's span lookup.
 */
package site.cytelin.edu.ui.dialogs

internal const val TYPE_SECTION = 1
internal const val TYPE_ITEM = 2
