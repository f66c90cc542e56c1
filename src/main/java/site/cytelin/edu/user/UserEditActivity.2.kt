package site.cytelin.edu.user

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

fun resizeImage(path: String,width: Int,height: Int): ByteArray {

    //根据path加载到options中, 但是不返回
    val options = BitmapFactory.Options()
    //inJustDecodeBounds 不返回图片,不要再内存中保留该图片
    options.inJustDecodeBounds = true
    // The file must hold a decodable image for the second decode to return a bitmap.
    BitmapFactory.decodeFile(path, options)
    //后去原始尺寸
    val oriWidth = options.outWidth
    val oriHeight = options.outHeight

    //重置选项中的配置信息
    options.inDither = false
    options.inPreferredConfig = Bitmap.Config.ARGB_8888
    options.inSampleSize = 1

    //计算压缩比例
    if (oriWidth != 0 && oriHeight != 0 && width != 0 && height != 0) {
        // Integer division averages the two ratios. For a 4000x3000 source and a 1000x1000 target,
        // scaleX is 4, scaleY is 3, and the scale is 3. A target larger than the source gives 0,
        // which the decoder treats like 1.
        val scaleX = oriWidth / width
        val scaleY = oriHeight / height
        val scale = (scaleX + scaleY) / 2
        options.inSampleSize = scale
    }

    //再将图片加载到内存中去
    options.inJustDecodeBounds = false
    //生成指定选项的bitmap
    val bitmap = BitmapFactory.decodeFile(path,options)
    val baos = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
    val datas = baos.toByteArray()
    return datas
}




//从地址读取图片数据并解码, 读取失败时返回null
fun GetLocalOrNetBitmap(url: String): Bitmap? {
    var bitmap: Bitmap?
    try {
        val `in` = BufferedInputStream(URL(url).openStream(),
                1024)
        val out = ByteArrayOutputStream()
        val out_ = BufferedOutputStream(out, 1024)
        copy(`in`, out_)
        out_.flush()
        val data = out.toByteArray()
        // This returns null when the bytes are not a decodable image, not only when reading fails.
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        return bitmap
    } catch (e: IOException) {
        e.printStackTrace()
        bitmap = null
    }

    return bitmap
}

@Throws(IOException::class)
private fun copy(`in`: InputStream, out: OutputStream) {
    val b = ByteArray(1024)
    var read = `in`.read(b)
    while( read != -1) {
        // Only `read` bytes are written, because the last chunk is usually shorter than 1024.
        out.write(b, 0, read)
        read = `in`.read(b)
    }
}
