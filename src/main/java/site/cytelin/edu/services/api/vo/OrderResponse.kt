/*
 * Binds a response whose typed payload is a list of OrderData records.
 */
package site.cytelin.edu.services.api.vo

class OrderResponse : BaseResponseModel<List<OrderData>>()
