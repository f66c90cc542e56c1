/*
 * Binds a FaqModel list plus a data1 FaqData object whose setter is private.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

class SysFaqResponseModel : BaseResponseModel<List<FaqModel>>() {
    @SerializedName("data1")
    var data1: FaqData? = null
        private set
}
