/*
 * Binds a response whose typed payload is a list of AppraiseModel entries.
 */
package site.cytelin.edu.services.api.vo

class TeacherAppraiseResponseModel : BaseResponseModel<List<AppraiseModel>>()
