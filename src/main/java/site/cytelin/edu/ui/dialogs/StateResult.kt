package site.cytelin.edu.ui.dialogs

/**
 * 数据加载的结果
 */
data class StateResult<out T>(
    val value: T?,
    val exception: Throwable?
)
