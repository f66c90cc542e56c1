/*
 * Collects a half-star rating and a text comment, checks them, and posts them for the course and
 * teacher ids passed in. The star bar's listener maps its selection into score through
 * updateScore. submit reads that score and the text field, and rejects a zero score, blank text or
 * text containing characters in the emoji ranges it checks. Only then does it launch the network
 * call, which runs on the IO dispatcher while a loading dialog shows on the main thread. The
 * dialog closes only when the response's result equals 1.
 */
package site.cytelin.edu.ui.dialogs

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import site.cytelin.edu.R
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.widget.RatingBar

/**
 * cid and tid are nullable and are passed to courseScore unchanged; submit does not check them.
 */
class RatingDialog(val cid: String?, val tid: Int?) : BaseDialog(true, true) {
    /**
     * Stays 0 until the bar reports a matching half-star step, and submit treats 0 as no rating
     * given.
     */
    private var score: Int=0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pin, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.mask).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.submit).setOnClickListener {
            submit()
        }
        requireView().findViewById<RatingBar>(R.id.ratingBar)
            .setOnStarChangeListener(object : RatingBar.OnStarChangeListener {
                override fun onStarChanged(score: Float, index: Int) {
                    val ratingBar = requireView().findViewById<RatingBar>(R.id.ratingBar)
                    val stars = ratingBar.selectedNumbers
                    // Re-reads selectedNumbers from the bar rather than the callback's score, so
                    // score follows the bar's own state.
                    updateScore(stars)
                }
            })
    }

    // Half-star steps of the bar map to a score of 1..10, anything else to 0
    private fun updateScore(count: Float) {
        // Example: a selection of 3.5 stars matches the 3.5f branch and sets score 7, which is
        // twice the star count. Matching uses exact float equality, so a value such as 3.4 falls
        // through to 0.
        if (count == 0.5f) {
            score = 1
        } else if (count == 1f) {
            score = 2
        } else if (count == 1.5f) {
            score = 3
        } else if (count == 2f) {
            score = 4
        } else if (count == 2.5f) {
            score = 5
        } else if (count == 3f) {
            score = 6
        } else if (count == 3.5f) {
            score = 7
        } else if (count == 4f) {
            score = 8
        } else if (count == 4.5f) {
            score = 9
        } else if (count == 5f) {
            score = 10
        } else {
            score = 0
        }
    }

    /**
     * Returns true when validation stops the submit and false once the request has been launched.
     * A false return does not mean the request succeeded.
     */
    private fun submit():Boolean {
        val question = requireView().findViewById<EditText>(R.id.question)
        val query = question.text.toString()
        // Because of the trim, a comment made only of spaces counts as empty, and the trimmed text
        // is what gets sent.
        val finalQuery = query.trim()
        if (score==0) {
            toast("亲, 请您评分!")
            return true
        }
        if (finalQuery.isEmpty()) {
            toast("亲, 请输入内容哦!")
            return true
        }
        var isExactEmoji = false
        var i = 0
        val len = finalQuery.length
        while (i < len) {
            val current = finalQuery[i]
            // A high surrogate starts a supplementary character. The pair is only combined when
            // a char follows it.
            if (current.toInt() in 0xD800..0xDBFF) {
                // 高位
                if (i + 1 < len) {
                    val next = finalQuery[i + 1].toInt()
                    // Combine the surrogate pair into its code point
                    val codePoint = (current.toInt() - 0xD800) * 0x400 + (next - 0xDC00) + 0x10000
                    // Example: 0xD83D followed by 0xDE00 gives 0x3D * 0x400 + 0x200 + 0x10000 =
                    // 0x1F600, which lies inside the range, so the loop stops.
                    if (codePoint in 0x1D000..0x1FAFF) {
                        isExactEmoji = true
                        break
                    }
                }
            } else {
                // A single char is matched against fixed ranges and values, and 0x263b is the one
                // value excluded from the 0x2100..0x27FF range.
                if (current.toInt() in 0x2100..0x27FF && current.toInt() != 0x263b||
                    current.toInt() in 0x2B05..0x2B07 ||
                    current.toInt() in 0x2934..0x2935 ||
                    current.toInt() in 0x3297..0x3299 ||
                    current.toInt() == 0xa9 || current.toInt() == 0xae ||
                    current.toInt() == 0x303d || current.toInt() == 0x3030 ||
                    current.toInt() == 0x2b55 || current.toInt() == 0x2b1c ||
                    current.toInt() == 0x2b1b || current.toInt() == 0x2b50 ||
                    current.toInt() == 0x231a) {
                    isExactEmoji = true
                    break
                }
                // A char followed by 0x20E3 is flagged as well; the bound check keeps i + 1 inside
                // the string.
                if (finalQuery.length > 1 && i < finalQuery.length - 1) {
                    if (finalQuery[i + 1].toInt() == 0x20e3) {
                        isExactEmoji = true
                        break
                    }
                }
            }
            i++
        }
        if (isExactEmoji) {
            toast("亲, 内容不能带有表情哦!")
            return true
        }
        // Launched on GlobalScope with the main dispatcher, so the toasts and dismiss run on the
        // main thread. The coroutine is not tied to the dialog's lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            val name= UserContext.userName
            val token= UserContext.userToken
            showLoadingDialog()
            val result = try {
                withContext(Dispatchers.IO) {
                    // runCatching turns any request exception into a failed Result, so a network
                    // error reaches the same failure toast as a result other than 1.
                    runCatching {
                        // The comment is HTML-encoded before sending, while the score goes as its
                        // decimal string, e.g. 7 becomes "7".
                        getApiService().eduServer().courseScore(name, token, cid, tid, score.toString(), TextUtils.htmlEncode(finalQuery))
                    }
                }
            } finally {
                cancelLoadingDialog()
            }
            result.getOrNull()?.let {
                if (it.result==1){
                    toast("评价提交成功!")
                    dismiss()
                    return@launch
                }
            }
            toast("提交失败,请稍后重试")
        }
        return false
    }
}
