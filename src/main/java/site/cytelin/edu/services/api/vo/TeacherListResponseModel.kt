/*
 * Binds a response whose typed payload is a list of TeacherModel entries.
 */
package site.cytelin.edu.services.api.vo

class TeacherListResponseModel : BaseResponseModel<List<TeacherModel>>()
