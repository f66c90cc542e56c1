/*
 * Binds a response whose payload type is left open as Any.
 */
package site.cytelin.edu.services.api.vo

class StateResponse : BaseResponseModel<Any>()
