package site.cytelin.edu.ui.dialogs

/**
 * One grade-choice row, section or item; the dialog sets selected.
 */
data class ClassChooseModel(
    val id: Int = Int.MIN_VALUE,
    val text: String,
    val type: Int,
    var selected: Boolean = false
)
