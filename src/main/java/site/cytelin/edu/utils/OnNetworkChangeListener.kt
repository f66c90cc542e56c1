/*
 * Callback through which NetworkChange passes the detected network-type constant.
 */
package site.cytelin.edu.utils

interface OnNetworkChangeListener{
    fun onChange(state:Int)
}
