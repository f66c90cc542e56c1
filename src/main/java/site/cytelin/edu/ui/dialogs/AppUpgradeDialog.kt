/*
 * Shows an upgrade prompt for an AppInfo, then downloads the package into the app's external
 * "upgrade" folder, checks its MD5 and installs it. onViewCreated fills in the description, wires
 * the buttons and decides from data.update whether the user may close the dialog. The action
 * button starts downloadAndInstallApk, which swaps the tip layer for the download layer, reuses a
 * matching file already on disk, or else enqueues a download whose callbacks update the progress
 * views. The one downloadTask field is shared by that method, the cancel button and onDestroyView,
 * which all cancel it.
 */
package site.cytelin.edu.ui.dialogs

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.daimajia.numberprogressbar.NumberProgressBar
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.kotlin.enqueue3

import site.cytelin.edu.AppContext
import site.cytelin.edu.R
import site.cytelin.edu.toRealUrl
import site.cytelin.edu.extensions.gone
import site.cytelin.edu.extensions.md5
import site.cytelin.edu.extensions.show
import site.cytelin.edu.services.api.vo.AppInfo
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.widget.JWStateTextView

class AppUpgradeDialog(val data: AppInfo) :BaseDialog(){
    /**
     * Holds at most one task at a time; a new click cancels the previous task before replacing it.
     */
    private var downloadTask: DownloadTask? = null
    private var apkUrl: String? = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.dialog_app_upgrade,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val upgradeDesc=requireView().findViewById<TextView>(R.id.upgradeDesc)


        upgradeDesc.text=data.depict

        view.findViewById<JWStateTextView>(R.id.action).setOnClickListener {
            downloadAndInstallApk(data)
        }
        requireView().findViewById<JWStateTextView>(R.id.downloadCancel).setOnClickListener {
            downloadTask?.cancel()
            dismiss()
        }
        view.findViewById<JWStateTextView>(R.id.dismiss).setOnClickListener {

            dismiss()
        }

        // update equal to 1 marks a forced upgrade: no cancelling, no outside taps and no dismiss
        // button, so the only way forward is the download.
        if(data.update!=1){
            //非强制升级
            dialog?.setCancelable(true)
            dialog?.setCanceledOnTouchOutside(true)
            requireView().findViewById<JWStateTextView>(R.id.dismiss).apply {
                visibility= View.VISIBLE
            }
        }else{
            //强制升级
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            requireView().findViewById<JWStateTextView>(R.id.dismiss).apply {
                visibility= View.GONE
            }
        }
        // Back is swallowed only in the forced case; returning false lets every other key, and
        // back in the optional case, be handled normally.
        this.dialog?.setOnKeyListener { _, keyCode, _ ->

            if(keyCode==KeyEvent.KEYCODE_BACK&&data.update==1) {

                return@setOnKeyListener true
            }
            false
        }
    }


    // Closing the dialog while the package downloads stops the download; a callback already on
    // its way finds no view and changes nothing.
    override fun onDestroyView() {
        downloadTask?.cancel()
        super.onDestroyView()
    }

    private fun downloadAndInstallApk(data:AppInfo) {
        // A URL not starting with "http" (checked case-insensitively) is treated as relative and
        // passed through toRealUrl.
        apkUrl= if (data.downUrl?.toLowerCase()?.startsWith("http") == false)
            data.downUrl.toRealUrl()
        else data.downUrl.toString()
        requireView().findViewById<ConstraintLayout>(R.id.downloadLayer).show()
        requireView().findViewById<ConstraintLayout>(R.id.tipLayer).gone()
        apkUrl?.let {
            // If external storage gives no directory, the method returns without starting any
            // download.
            val parent = AppContext.context.getExternalFilesDir("upgrade") ?: return
            downloadTask?.cancel()

            // The file name is the MD5 of the URL, so the same URL always maps to the same file,
            // which lets an earlier download be found and reused below.
            downloadTask = DownloadTask.Builder(it, parent.absolutePath, it.md5())
                .setMinIntervalMillisCallbackProcess(300)
                .setWifiRequired(false)
                .setPassIfAlreadyCompleted(true)
                .setAutoCallbackToUIThread(true)
                .build()

            downloadTask?.apply {
                val temp= file
                // A file that exists with a hash equal to data.fileMd5 is installed at once and no
                // network request is made.
                if(temp!=null&&temp.exists()){
                    val downloadFileMd5=  file?.md5()
                    val infoFileMd5=data.fileMd5
                    if(downloadFileMd5==infoFileMd5){
                        // 已下载且校验通过，直接安装
                        file?.installWithApk()
                        dismiss()
                        return
                    }
                }

            }
            // Callbacks run on the UI thread because of setAutoCallbackToUIThread, so they may
            // touch views directly; view? makes them do nothing once the view is gone.
            downloadTask?.enqueue3(
                onStarted = {
                    //开始连接
                    view?.findViewById<TextView>(R.id.downloadInfo)?.apply {
                        text="开始连接"
                    }

                },
                onConnected = { _, _, _, _ ->
                    //连接成功
                    view?.findViewById<TextView>(R.id.downloadInfo)?.apply {
                        text="连接成功,准备下载"
                    }
                },
                onProgress = { _, current, total ->
                    view?.findViewById<NumberProgressBar>(R.id.downloadProgress)?.apply {
                        // For example, current 512 and total 2048 give 0.25 × 100 = 25 percent.
                        progress=((current.toFloat()/total)*100).toInt()
                    }
                    view?.findViewById<TextView>(R.id.downloadInfo)?.apply {
                        text="${toFriendlyDiskSize(current)}/${toFriendlyDiskSize(total)}"
                    }
                },
                onCompleted = {
                    view?.findViewById<TextView>(R.id.downloadInfo)?.apply {
                        text="下载完成,准备安装"
                    }
                    view?.findViewById<NumberProgressBar>(R.id.downloadProgress)?.apply {
                        progress=100
                    }
                    val downloadFileMd5=  it.file?.md5()
                    val infoFileMd5=data.fileMd5

                    if(downloadFileMd5?.equals(infoFileMd5,true)==true){
                        // The hash is compared ignoring case; on a mismatch the file is deleted so
                        // the reuse check above cannot pick up a bad package next time.
                        it.file?.installWithApk()
                    }else{
                        it.file?.delete()
                        toast("文件检验出错")
                    }
                    dismiss()


                },
                onError = { _, e ->
                    toast("下载失败")
                    view?.findViewById<TextView>(R.id.downloadInfo)?.apply {
                        // The dialog is dismissed after an error even for a forced upgrade.
                        text="下载错误"
                    }
                    dismiss()
                })

        }
    }
}
