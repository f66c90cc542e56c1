package site.cytelin.edu.services.api.vo

/**
 * 优惠券列表响应
 */
class CouponResponse : BaseResponseModel<List<CouponData>>()
