/*
 * Wraps one CoursePlayDetail in BaseResponseModel for a course play reply.
 */
package site.cytelin.edu.services.api.vo

class CoursePlayResponse : BaseResponseModel<CoursePlayDetail>()
