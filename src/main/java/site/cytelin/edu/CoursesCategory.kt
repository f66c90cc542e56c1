/*
 * Pairs a numeric id with a display name for one course category.
 */
package site.cytelin.edu

data class CoursesCategory(val id: Int, val name: String)
