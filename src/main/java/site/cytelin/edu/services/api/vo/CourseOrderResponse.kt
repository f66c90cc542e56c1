package site.cytelin.edu.services.api.vo

/**
 * 课程订单响应模型
 */
class CourseOrderResponse : BaseResponseModel<PayData>()
