package site.cytelin.edu.services.api.vo

/**
 * 课程详情响应模型
 */
class CourseDetailResponse : BaseResponseModel<CourseDetail>()
