/*
 * Wraps a list of HotTag entries in BaseResponseModel for tag replies.
 */
package site.cytelin.edu.services.api.vo

class HotTagResponse : BaseResponseModel<List<HotTag>>()
