/*
 * Hands out stable ids: each new key takes the next counter value starting at baseId, equal keys
 * (by equals/hashCode) reuse it, and null gets -1.
 */
package site.cytelin.edu.utils

import java.util.concurrent.atomic.AtomicLong

class IdFetcher(baseId: Long = 0L) {

    private val dataSet = HashMap<Any, Long>()

    private val idPool = AtomicLong(baseId)

    fun fetchObjId(data: Any?): Long {
        return if (data != null) {
            var id = dataSet[data]
            if (id == null) {
                id = idPool.getAndIncrement()
                dataSet[data] = id
            }
            id
        } else {
            -1L
        }
    }
}
