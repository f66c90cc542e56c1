/*
 * Logging holder whose logMethod takes no arguments and does nothing.
 */
package site.cytelin.edu.utils

object AppLog {

    fun logMethod() {
    }
}
