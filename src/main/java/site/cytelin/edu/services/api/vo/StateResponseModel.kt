/*
 * Response model whose payload, as typed by BaseResponseModel, is a String.
 */
package site.cytelin.edu.services.api.vo

class StateResponseModel : BaseResponseModel<String>()
