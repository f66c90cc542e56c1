package site.cytelin.edu.services.api.vo

/**
 * 升级信息
 */
data class AppInfo(
    val depict: String?,//软件说明
    val downUrl: String?,//下载地址
    val fileMd5: String?,//文件md5
    val id: Int?,//id
    val name: String?,//应用名称
    val pname: String?,//应用包名
    val update: Int?,
    val version: Int?,//版本号
)
