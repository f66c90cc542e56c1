package site.cytelin.edu.services.api.vo

/**
 * 课程列表响应基础模型
 */
class CourseListResponse : BaseResponseModel<List<UnitCourseModel>>()
