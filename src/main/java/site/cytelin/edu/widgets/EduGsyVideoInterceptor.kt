/*
 * Hooks a host supplies to the player; playInterceptor returning true pauses playback and blocks
 * the update.
 */
package site.cytelin.edu.widgets

import android.widget.SeekBar

interface EduGsyVideoInterceptor {
    fun playInterceptor(position: Long, playing: Boolean, progressBar: SeekBar): Boolean
    fun seekInterceptor(seekBar: SeekBar): Boolean
}
