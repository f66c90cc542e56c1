/*
 * Immutable message row; url and msgModel may be null.
 */
package site.cytelin.edu.ui.binders

data class MessageItemData(val title: String,
                           val content: String,
                           val date: String,
                           val icon: String,
                           val url: String?, val msgModel: Any?
   )
