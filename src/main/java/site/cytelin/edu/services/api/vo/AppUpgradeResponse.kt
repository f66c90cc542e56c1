package site.cytelin.edu.services.api.vo

/**
 * 版本升级响应模型
 */
class AppUpgradeResponse : BaseResponseModel<AppInfo>()
