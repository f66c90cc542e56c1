/*
 * Shows the signed-in user's message list. On creation it sets the title and calls requestData,
 * and loadData fetches myMsgList with the user's name and token through runIO. Each response item
 * becomes a MessageItemData row drawn by MessageItemBinder, and the screen switches among loading,
 * empty, content and error states.
 */
package site.cytelin.edu.ui

import android.os.Bundle

import com.drakeet.multitype.MultiTypeAdapter

import kotlinx.coroutines.launch

import site.cytelin.edu.core.LoaderListActivity
import site.cytelin.edu.services.api.vo.MsgResponseModel
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.binders.MessageItemBinder
import site.cytelin.edu.ui.binders.MessageItemData
import site.cytelin.edu.ui.dialogs.runIO
import site.cytelin.edu.user.UserContext

class MessageCenterActivity: LoaderListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBarHelper.setTitle("消息中心")
        requestData()
    }

    override fun configAdapter(createAdapter: MultiTypeAdapter): MultiTypeAdapter {
        return super.configAdapter(createAdapter).apply {
            // The binder is registered on top of the base configuration, so the MessageItemData
            // rows built in loadData have a binder.
            register(MessageItemData::class.java, MessageItemBinder())
        }
    }

    override fun loadData(reason: Int) {
        showLoading("加载中...")
        launch {
            val result = runIO(false) {
                apiService.eduServer().myMsgList(UserContext.userName, UserContext.userToken)
            }
            // A load counts as successful only when there is no exception and the value is
            // non-null; any other combination goes to the error branch.
            if (result.exception == null && result.value != null) {
                val response = result.value
                // A null or empty data list shows the empty message and ends the coroutine before
                // submitData runs.
                if (response.data.isNullOrEmpty()) {
                    showEmpty("还没有消息哟")
                    return@launch
                }
                val data = mutableListOf<MessageItemData>()
                // The raw item is kept with each row.
                response.data.forEach { item ->
                    data.add(MessageItemData(
                        item.title,
                        item.msgContent,
                        item.displayDate(),
                        item.displayIcon(),
                        item.url,
                        item
                    ))
                }
                submitData(data)
                showContent()
            } else {
                // printStackTrace runs only when an exception exists; a null value with no
                // exception still shows the error.
                result.exception?.printStackTrace()
                showError("加载失败")
            }
        }
    }
}
