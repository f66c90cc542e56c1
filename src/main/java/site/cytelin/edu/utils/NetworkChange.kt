/*
 * On each broadcast it receives, reports the active network's kind to the listener. Below Android
 * M it reads activeNetworkInfo and passes ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. From M on
 * it reads the active network's capabilities and passes NetworkCapabilities.TRANSPORT_WIFI or
 * TRANSPORT_CELLULAR, so the constant's class depends on API level. Wi-Fi is tested first. Nothing
 * fires when no network is active or the transport is another kind.
 */
package site.cytelin.edu.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

class NetworkChange : BroadcastReceiver(){

    /**
     * Only one listener is kept; setting another replaces it, and broadcasts before any is set
     * report nothing.
     */
    private var listener: OnNetworkChangeListener? = null
    fun setOnNetworkChangeListener(listener: OnNetworkChangeListener){
        this.listener = listener
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        val connectManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            val networkInfo = connectManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isAvailable) {
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    listener?.onChange(networkInfo.type)

                } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    listener?.onChange(networkInfo.type)

                }
            }
        }
        else{
            val network = connectManager.activeNetwork
            if(network != null){
                val networkCapabilities = connectManager.getNetworkCapabilities(network)
                if(networkCapabilities != null){
                    if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                        listener?.onChange(NetworkCapabilities.TRANSPORT_WIFI)
                    }
                    else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){
                        listener?.onChange(NetworkCapabilities.TRANSPORT_CELLULAR)

                    }
                }
            }

        }
    }
}
