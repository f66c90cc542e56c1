/*
 * Binds a response whose typed payload is a list of MsgModel entries.
 */
package site.cytelin.edu.services.api.vo

class MsgResponseModel : BaseResponseModel<List<MsgModel>>()
