/*
 * Chat tab of the course-watch screen. It lists a course's Q&A messages in a RecyclerView and
 * reloads them on every resume and after each successful send. Sending goes through login,
 * empty-text and emoji checks, then posts on IO and reports the result by toast. Focus moves
 * between the input and a placeholder view, focusFriend. That view gives up focusability while the
 * input has focus and takes focus back when the keyboard closes.
 */
package site.cytelin.edu.video

import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerViewEx
import com.drakeet.multitype.MultiTypeAdapter
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import site.cytelin.edu.R
import site.cytelin.edu.core.CoreFragment
import site.cytelin.edu.extensions.followFocusKeyboard
import site.cytelin.edu.extensions.hideInputKeyboard
import site.cytelin.edu.extensions.showInputKeyboard
import site.cytelin.edu.services.api.vo.CourseQA
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.binders.ChatImageItemBinder
import site.cytelin.edu.ui.binders.ChatItemBinder
import site.cytelin.edu.ui.dialogs.runIO
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.ui.underLocation
import site.cytelin.edu.user.UserContext

/**
 * Strips only spaces and newlines from both ends, so tabs remain. For example, " hi\n" becomes
 * "hi". A null receiver yields "null", because Kotlin's nullable toString returns that.
 */
internal fun Editable?.toTrimmedString(): String {
    return this.toString()
        .trimEnd { it == ' ' || it == '\n' }
        .trimStart { it == ' ' || it == '\n' }
}

class CourseWatchChatFragment : CoreFragment(R.layout.course_watch_chat) {
    /**
     * Vertical and not reversed, with auto-measure turned off.
     */
    val layoutManager by lazy { object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
        override fun isAutoMeasureEnabled(): Boolean { return false }
    }}

    /**
     * Each CourseQA goes to the image binder when its img is non-blank and to the text binder
     * otherwise. Both binders get the "tname" argument, or an empty string when it is absent.
     */
    val adapter by lazy { MultiTypeAdapter().apply {
        register(CourseQA::class).to(
            ChatItemBinder(false, arguments?.getString("tname")?:""),
            ChatImageItemBinder(arguments?.getString("tname")?:"")
        ).withKotlinClassLinker { _, item ->
            if (item.img.isNullOrBlank()) {
                ChatItemBinder::class
            } else {
                ChatImageItemBinder::class
            }
        }
    }}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerViewEx>(R.id.chatData).layoutManager = layoutManager
        requireView().findViewById<RecyclerViewEx>(R.id.chatData).adapter = adapter

        activity?.apply {
            // When the soft keyboard closes, focus is handed back to focusFriend.
            KeyboardVisibilityEvent.setEventListener(this, viewLifecycleOwner, object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    if (!isOpen) {
                        exitInputState()
                    }
                }
            })
        }

        // While the input holds focus, focusFriend is made unfocusable so focus cannot jump back
        // to it.
        requireView().findViewById<EditText>(R.id.chatSendContent).followFocusKeyboard {
            if (it) {
                requireView().findViewById<View>(R.id.focusFriend)?.isFocusable = false
                requireView().findViewById<View>(R.id.focusFriend)?.isFocusableInTouchMode = false
            }
        }

        requireView().findViewById<EditText>(R.id.chatSendContent).setOnEditorActionListener { _, _, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendContent()
                }
            }
            // Returning true consumes every editor action, including ones that are not Enter.
            true
        }
        requireView().findViewById<TextView>(R.id.chatSend).setOnClickListener {
            sendContent()
        }
    }

    /**
     * Returns true when sending stops at a check. Returns false once a send request has been
     * launched.
     */
    private fun sendContent():Boolean {
        // A true result from checkLogin blocks sending with a login prompt.
        if (UserContext.checkLogin(requireContext())) {
            toast("请先登录!")
            return true
        }

        val content = requireView().findViewById<EditText>(R.id.chatSendContent).text
        // For text that is empty or whitespace-only, the input is refocused and the keyboard shown
        // instead of sending.
        if (content.trim().isEmpty()) {
            requireView().findViewById<EditText>(R.id.chatSendContent).requestFocus()
            requireView().findViewById<EditText>(R.id.chatSendContent).showInputKeyboard()
            toast("亲, 请输入发送内容!")
            return true
        }

        // 内容中含有表情符号时不发送
        if (requireView().findViewById<EditText>(R.id.chatSendContent).text.toTrimmedString().let { text ->
                var isEmoji = false
                // Scans the trimmed text one char at a time and stops at the first emoji-like
                // char. For example, with "hi😀", index 2 is a high surrogate. It pairs with index
                // 3 to form U+1F600, which falls in the range, so the text is rejected.
                var i = 0
                while (i < text.length) {
                    val ic = text[i]
                    if (ic.isHighSurrogate()) {
                        if (text.length > 1) {
                            val codePoint = Character.toCodePoint(ic,text[i + 1])
                            // Only supplementary code points in this range count as emoji. Other
                            // surrogate pairs pass.
                            if (codePoint in 0x1D000..0x1F77F) {
                                isEmoji = true
                                break
                            }
                        }
                    } else if ((ic in '\u2100'..'\u27ff' && ic != '\u263b') ||
                        (ic in '\u2B05'..'\u2b07') ||
                        (ic in '\u2934'..'\u2935') ||
                        (ic in '\u3297'..'\u3299') ||
                        ic == '\u00a9' ||
                        ic == '\u00ae' ||
                        ic == '\u303d' ||
                        ic == '\u3030' ||
                        ic == '\u2b55' ||
                        ic == '\u2b1c' ||
                        ic == '\u2b1b' ||
                        ic == '\u2b50' ||
                        ic == '\u231a' ||
                        (text.length > 1 &&
                                i < text.length - 1 &&
                                text[i + 1] == '\u20e3')
                    ) {
                        // The BMP branch flags chars in the listed symbol ranges and the listed
                        // single chars. It also flags any char directly followed by the combining
                        // keycap U+20E3.
                        isEmoji = true
                        break
                    }
                    ++i
                }
                isEmoji
        }) {
            toast("亲, 内容不能带有表情哦!")
            return true
        }
        launch {
            val sendResult = runIO {
                apiService.eduServer().sendMsg(
                    UserContext.userName,
                    UserContext.userToken,
                    arguments?.getString("cid"),
                    "0",
                    // UTF-8 字节按 ISO-8859-1 转成字符串后提交
                    String(requireView().findViewById<EditText>(R.id.chatSendContent).text.toTrimmedString().encodeToByteArray(), Charset.forName("ISO-8859-1"))
                ).result
            }
            // The send counts as successful only when no exception occurred and the server value
            // is exactly 1.
            if (sendResult.exception != null || sendResult.value != 1) {
                toast("发送失败")
            } else {
                toast("发送成功")
                // The input is cleared first, then the log reloads so the new message appears.
                requireView().findViewById<EditText>(R.id.chatSendContent).text.clear()
                updateLog()
            }
        }

        return false
    }

    private fun exitInputState() {
        requireView().findViewById<View>(R.id.focusFriend)?.isFocusable = true
        requireView().findViewById<View>(R.id.focusFriend)?.isFocusableInTouchMode = true
        requireView().findViewById<View>(R.id.focusFriend)?.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        launch { updateLog() }
    }

    /**
     * Fetches the Q&A list on the IO dispatcher. Any failure is swallowed into null, and the
     * adapter then keeps its current items. On success, the whole list is replaced, the adapter is
     * notified, and the list scrolls toward the end.
     */
    private suspend fun updateLog() {
        withContext(Dispatchers.IO) {
            runCatching {
                apiService.eduServer().run {
                    courseQAList(UserContext.userName, UserContext.userToken, arguments?.getString("cid")?:"")
                }.data
            }.getOrNull()
        }?.let {
            adapter.items = it
            adapter.notifyDataSetChanged()
            layoutManager.smoothScrollToPosition(requireView().findViewById<RecyclerViewEx>(R.id.chatData), null, adapter.itemCount)
        }
    }

    /**
     * Acts only on ACTION_DOWN. When the chat panel has a focused child and underLocation reports
     * the touch point as outside it, the input's keyboard is hidden.
     */
    fun dispatchTouchEvent(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            requireView().findViewById<ConstraintLayout>(R.id.chatPanel).focusedChild?.let { focusedView ->
                if (!focusedView.underLocation(event.x, event.y)) {
                    requireView().findViewById<EditText>(R.id.chatSendContent).hideInputKeyboard()
                }
            }
        }
    }
}
