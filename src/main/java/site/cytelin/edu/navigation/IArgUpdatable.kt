/*
 * Lets a component take in a new arguments Bundle.
 */
package site.cytelin.edu.navigation

import android.os.Bundle

interface IArgUpdatable {
    fun onArgumentsUpdate(arguments: Bundle)
}
