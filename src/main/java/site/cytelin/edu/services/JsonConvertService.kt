/*
 * Lets ARouter convert between objects and JSON by using Gson.
 */
package site.cytelin.edu.services

import android.content.Context
import com.alibaba.android.arouter.facade.service.SerializationService
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

class JsonConvertService : SerializationService {
    /**
     * Passes the Class on as a Type to parseObject.
     */
    override fun <T> json2Object(input: String?, clazz: Class<T>?): T {
        return parseObject(input, clazz)
    }

    /**
     * Needs no setup, so it does nothing.
     */
    override fun init(context: Context?) {
    }

    override fun object2Json(instance: Any?): String {
        // A new Gson is built on every call.
        val gson = GsonBuilder().create()
        return gson.toJson(instance)
    }

    override fun <T : Any?> parseObject(input: String?, clazz: Type?): T {
        val gson = GsonBuilder().create()
        return gson.fromJson(input, clazz)
    }
}
