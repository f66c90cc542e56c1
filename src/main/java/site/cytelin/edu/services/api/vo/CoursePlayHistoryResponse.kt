/*
 * Wraps a list of UnitCourseModel entries in BaseResponseModel for play history replies.
 */
package site.cytelin.edu.services.api.vo

class CoursePlayHistoryResponse : BaseResponseModel<List<UnitCourseModel>>()
