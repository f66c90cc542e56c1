package site.cytelin.edu.services.api.vo

/**
 * 注销账号响应模型
 */
class AccountWrittenResponse : BaseResponseModel<String>()
