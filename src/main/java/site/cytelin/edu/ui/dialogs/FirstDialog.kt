/*
 * Collects a nickname when a user first logs in and sends it, with the user's stored details, to
 * the server. The StartLearn button checks the nickname's length and scans it for emoji before
 * submitNickname makes the request inside the loading wrapper. A result of 1 closes the dialog,
 * refreshes user details and finishes the host activity with RESULT_OK. Back opens
 * ShowIsLoginDialog instead of closing, and that dialog's click is passed on through onShowClick
 * to the registered OnShowClickListener.
 */
package site.cytelin.edu.ui.dialogs

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentManager
import kotlinx.android.synthetic.main.dialog_frist_user.*
import kotlinx.coroutines.launch
import java.nio.charset.Charset
import site.cytelin.edu.R
import site.cytelin.edu.extensions.absValue
import site.cytelin.edu.extensions.value
import site.cytelin.edu.services.api.vo.UserModel
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.UserContext

/**
 * data supplies every field of the request and is handed to the confirmation dialog;
 * hostFragmentManager is where that confirmation dialog is shown.
 */
class FirstDialog(val data:UserModel, val hostFragmentManager:FragmentManager) : BaseDialog(), ShowIsLoginDialog.Companion.OnShowIsLoginClickListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_frist_user, container, false)
    }
    companion object {
        interface OnShowClickListener {
            fun onShowClick(data: UserModel)
        }
    }
        /**
         * Stays null until setOnShowClickListener is called, and onShowClick does nothing until
         * then.
         */
        private var onShowClickListener: OnShowClickListener? = null
     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

       // With cancelling and outside touches off, the key listener below is the only way Back
       // affects this dialog.
       dialog?.setCancelable(false)
       dialog?.setCanceledOnTouchOutside(false)
         // Returning true consumes Back, so only the confirmation dialog decides whether the user
         // leaves. It opens once, as the key comes up.
         dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
             if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                  // Each Back release builds a new confirmation dialog, and registering this as
                  // its listener routes its click to onShowClick.
                  val showIsLoginDialog= ShowIsLoginDialog(data)
                  showIsLoginDialog.setOnShowIsLoginClickListener(this)
                  showIsLoginDialog.show(hostFragmentManager,"showislogin")
                 return@OnKeyListener true
             }
             false
         })
         val edNickname = ed_nick_name
         edNickname.inputType = InputType.TYPE_CLASS_TEXT
         // LengthFilter counts UTF-16 chars, so an emoji made of a surrogate pair uses two of the
         // ten.
         edNickname.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
       requireView().findViewById<Button>(R.id.StartLearn).setOnClickListener(View.OnClickListener {
           val nickname =edNickname.value()
           // The length filter above already caps input at 10, so this mainly rejects empty
           // text.
           val validLength = !nickname.isNullOrEmpty() && nickname.length in 1..10
           if (validLength) {
               // 过滤表情符号
               fun containsEmoji(input: String): Boolean {
                   // Returns true as soon as one char matches, checking surrogate pairs first and
                   // then single chars.
                   for (i in input.indices) {
                       val char = input[i]
                       // A high surrogate at the last index has no pair to combine.
                       if (char.code in 0xD800..0xDBFF) {
                           // Combines the high surrogate with the next char into one code point,
                           // e.g. 0xD83D,0xDE00 gives 0x1F600, which lies in 0x1D000..0x1FAFF.
                           if (i + 1 < input.length && (char.code - 0xD800) * 0x400 + (input[i + 1].code - 0xDC00) + 0x10000 in 0x1D000..0x1FAFF) {
                               return true
                           }
                       } else if (char.code in 0x2100..0x27FF && char != '☻' ||
                           char.code in 0x2B05..0x2B07 ||
                           char.code in 0x2934..0x2935 ||
                           char.code in 0x3297..0x3299 ||
                           char == '©' || char == '®' ||
                           char == '〽' || char == '〰' ||
                           char == '⭕' || char == '⬜' ||
                           char == '⬛' || char == '⭐' || char == '⌚' ||
                           (input.length > 1 && i < input.length - 1 && input[i + 1] == '\u20E3')) {
                           return true
                       }
                   }
                   return false
               }

               if (containsEmoji(edNickname.absValue())) {
                   toast("不能设置表情符号哦!")
               } else {
                   submitNickname(data,edNickname.absValue())

               }
           } else {
               toast("请正确输入昵称(1-10个字符哟)")

           }
       })
      
    }
   private   fun  submitNickname(data:UserModel,nickname:String){
       launch {
           val result = runLoadingSuspend {
               // runCatching with getOrNull turns any exception thrown by the call into null,
               // which leads to the network-error toast below.
               runCatching {
                   // trueName is re-read as ISO-8859-1 from its UTF-8 bytes before sending; a
                   // member without one sends it empty.
                   val trueName = String((data.trueName ?: "").encodeToByteArray(), Charset.forName("ISO-8859-1"))
                   // sex is sent as its string form, and the other fields are sent as they are
                   // stored on data.
                   apiService.eduServer().firstLoginUserDetail(data.name,data.token, trueName,nickname,data.sex.toString(),data.email,data.schoolnum,data.gradeid

                      )
               }.getOrNull()
           }
           // A result other than 1 leaves the dialog open with no message; a failed call says so.
           if (result != null) {
               if (result.result==1) {
                    // The dialog is dismissed and details refreshed before the activity is marked
                    // RESULT_OK and finished.
                    this@FirstDialog.dismiss()
                   UserContext.updateUserDetail()
                   this@FirstDialog.activity?.setResult(Activity.RESULT_OK)
                   activity?.finish()
                  }
           } else {
               toast("网络错误，请稍后重试")
           }
       }
  
    }
    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    fun setOnShowClickListener(listener: OnShowClickListener) {
        onShowClickListener = listener
    }

    /**
     * Called by ShowIsLoginDialog and passes its UserModel straight to the registered listener.
     */
    override fun onShowClick(data:UserModel) {
            onShowClickListener?.onShowClick(data)

    }
}
