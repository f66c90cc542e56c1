/*
 * Wraps the UserModel returned by login in BaseResponseModel.
 */
package site.cytelin.edu.services.api.vo

class LoginResponse : BaseResponseModel<UserModel>()
