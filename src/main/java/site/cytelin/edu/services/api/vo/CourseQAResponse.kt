/*
 * Wraps a list of CourseQA entries in BaseResponseModel for question replies.
 */
package site.cytelin.edu.services.api.vo

class CourseQAResponse: BaseResponseModel<List<CourseQA>>()
