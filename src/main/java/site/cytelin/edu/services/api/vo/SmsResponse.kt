/*
 * Binds a response whose typed payload is a single String value.
 */
package site.cytelin.edu.services.api.vo

class SmsResponse : BaseResponseModel<String>()
