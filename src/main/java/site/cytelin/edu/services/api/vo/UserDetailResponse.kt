/*
 * Fixes the base response's type argument to UserDetail as a concrete class.
 */
package site.cytelin.edu.services.api.vo

class UserDetailResponse : BaseResponseModel<UserDetail>()
