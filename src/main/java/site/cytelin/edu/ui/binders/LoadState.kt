/*
 * Marker item bound at the adapter's trailing loading position.
 */
package site.cytelin.edu.ui.binders

data class LoadState(var state: Int = STATE_LOADING) {
    companion object {
        const val STATE_LOADING = 0
    }
}
