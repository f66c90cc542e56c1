/*
 * Holds an id plus image, link, parameter and title strings, compared by value.
 */
package site.cytelin.edu

data class ResourceData(val id:Int,
                        val img: String,
                        val linkUrl: String,
                        val parameter: String,
                        val title: String)
