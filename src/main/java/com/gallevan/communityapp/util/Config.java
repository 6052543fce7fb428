/*
 * Holds every server endpoint the app calls as public static final strings, grouped by feature:
 * login and registration, address lookup, wallet and payment, property services, supermarket,
 * health, local services and the user center. Each URL is a path added onto one of a few root
 * prefixes (base, base_url_old, base_url, user_center_url, wxpay_base_url, health_url), so the
 * class has no methods, no mutable state and no required call order. Every value is a compile-time
 * constant expression, so Java copies it into each class that reads it, and those classes must be
 * recompiled after any value here changes.
 */
package com.gallevan.communityapp.util;

/*
   所有的接口路径配置
 */
public class Config {
    
	/**
	 * Root for most derived prefixes (base_url, user_center_url, wxpay_base_url, health_url and
	 * several direct paths); base_url_old, img_url and share_url are written out as separate
	 * literals, so changing this host alone leaves them pointing at the old one.
	 */
	public static final String base = "http://203.0.113.10/community";
	// 公用接口
	public static final String base_url_old = "http://203.0.113.10/community/api/index.php/Api";
	/**
	 * Shares its tail with personal_setting_authentication_household but sits under base_url_old
	 * rather than user_center_url, so the two resolve to different server routes.
	 */
	public static final String authentication = base_url_old + "/Authentication/authentication";// 住户认证
	/**
	 * Resolves to base_url_old's literal followed by "/Login/login", that is base plus
	 * "/api/index.php/Api/Login/login" as long as base_url_old still matches base.
	 */
	public static final String login = base_url_old + "/Login/login";// 登录接口
	/**
	 * This and login_qq share the ThirdLogin controller and differ only in the final action
	 * segment.
	 */
	public static final String login_weixin = base_url_old + "/ThirdLogin/wxLogin";//微信
	public static final String login_qq = base_url_old + "/ThirdLogin/qqLogin";//qq
	/**
	 * One of several verification-code routes: forget_pwd_verification uses the Modify controller,
	 * binding_phone_get_code the UserCenter Binding controller, and get_verification_code the
	 * UserCenter Wallet controller, so each flow must use its own constant.
	 */
	public static final String verification = base_url_old + "/Verification/verification";
	// 验证码
	public static final String regeister = base_url_old + "/Register/register";
	// 注册接口
	public static final String modify_nickname = base_url_old
			+ "/Modify/modifyNickname";// 用户昵称

	/**
	 * Paired with forget_pwd_verification below; both live under the Modify controller with
	 * modify_nickname, modify_head and modify_gender.
	 */
	public static final String forget_pwd = base_url_old + "/Modify/forget";// 忘记密码
	public static final String forget_pwd_verification = base_url_old
			+ "/Modify/verification";
	/**
	 * Uses the Verification controller's check action, a different route from the verification
	 * action above.
	 */
	public static final String third_binding = base_url_old
			+ "/Verification/check";
	/**
	 * The four address lookups (community, building, unit, houseNumber) all sit under the Address
	 * controller; they are independent constants, so their declaration order has no effect.
	 */
	public static final String unit = base_url_old + "/Address/unit";// 单元号
	public static final String community = base_url_old + "/Address/community"; // 小区

	public static final String building = base_url_old + "/Address/building";// 楼号

	public static final String houseNumber = base_url_old
			+ "/Address/houseNumber";// 房号
	/**
	 * Same Modify prefix as modify_nickname; only the final action name differs.
	 */
	public static final String modify_head = base_url_old + "/Modify/modifyHead";
	
	/**
	 * The field is named gender but the path segment is modifySex, so searches for the server
	 * route must use that segment.
	 */
	public static final String modify_gender = base_url_old
			+ "/Modify/modifySex";

	/**
	 * 社区通知
	 */
	public static final String community_notice_list = base_url_old
			+ "/Notice/noticeList"; 
	
	/**
	 * Shares the Notice controller with community_notice_list, which is declared just above.
	 */
	public static final String community_notice_content = base_url_old
			+ "/Notice/noticeContent"; 

	/**
	 * Prefix for the Submarket module, built from base; every local_life constant and the
	 * alipay_sign_local_life and alipay_notify_url_coupon pair are appended to it.
	 */
	public static final String base_url = base + "/api/index.php/Submarket";
	/**
	 * Unlike the other prefixes this one ends with a slash, so anything joined onto it should not
	 * begin with another.
	 */
	public static final String img_url = "http://203.0.113.10/community/all/Public/uploads/";
	
	
	/**
	 * Points at a separate host rather than base, so it does not follow changes to base.
	 */
	public static final String share_url = "http://share.example/appWexin/app.html";
	/*雷蜂卡*/
	
	// 绑定手机的页面的获取验证码
	public static final String binding_phone_get_code = base
			+ "/api/index.php/UserCenter/Binding/verification";

	// 绑定手机
	public static final String binding_phone = base
			+ "/api/index.php/UserCenter/Binding/bindingPhone";

	// 修改手机
	public static final String modify_phone = base
			+ "/api/index.php/UserCenter/Binding/editPhone";
	
	// 绑定 物业卡 的绑定
	public static final String bindPay_leifengCard = base
			+ "/api/index.php/UserCenter/Wallet/bindingCard";
	
	// 忘记支付密码
	public static final String forget_pay_pwd = base
			+ "/api/index.php/UserCenter/Wallet/paypasswordForget";
	
	// 获取物业卡信息
	public static final String get_leifeng_info = base
			+ "/api/index.php/UserCenter/Wallet/contentCard";
	
	// 充值物业卡
	public static final String recharge_leifengCard = base
			+ "/api/index.php/UserCenter/Wallet/rechargeCard";
	// 解绑物业卡
	public static final String leifeng_lose_detail = base
			+ "/api/index.php/UserCenter/Wallet/unbundlingCard";
	// 物业卡 列表
	public static final String leifeng_lose_list = base
			+ "/api/index.php/UserCenter/Wallet/cardList";
	// 修改物业卡密码 的输入验证码时候的验证
	public static final String do_verification = base
			+ "/api/index.php/UserCenter/Wallet/validateCode";

	// 用户中心
	public static final String user_center_url = base
			+ "/api/index.php/UserCenter";

	// 检测版本更新
	public static final String app_check_update = user_center_url
			+ "/Check/CheckEdition";

	// 检测用户是否设置支付密码
	public static final String pay_pwd_is_setting = user_center_url
			+ "/Wallet/isPayPassword";

	// 设置支付密码
	public static final String pay_pwd_add = user_center_url
			+ "/Wallet/paypasswordAdd";

	// 修改支付密码
	public static final String updata_pay_password = user_center_url
			+ "/Wallet/paypasswordEdit";

	// 申请验证码接口
	public static final String get_verification_code = user_center_url
			+ "/Wallet/verification";

	// 获取我的积分信息接口
	public static final String wallet_integral = user_center_url
			+ "/Integral/integral";
	// 积分列表
	public static final String wallet_integral_list = user_center_url
			+ "/Integral/integralLog";
	// 积分规则
	public static final String wallet_integral_rule = user_center_url
			+ "/Integral/integralRule";

	// 同户绑定
	public static final String personal_setting_authentication_household = user_center_url
			+ "/Authentication/authentication";
	// 业主绑定
	public static final String personal_setting_authentication_owner = user_center_url
			+ "/Authentication/authenticationOwner";
	// 解除绑定
	public static final String personal_setting_authentication_unbinding = user_center_url
			+ "/Authentication/authenticationRemove";

	/*
	 * app首页接口
	 */
	// 首页图片信息
	public static final String home_page_banner = user_center_url
			+ "/Index/indexLoop";
	
	//个人中心的优惠信息和 推荐信息
	public static final String home_page_special = user_center_url
			+ "/Banner/indexBanner";
	// 专题详情
	public static final String home_page_special_detail = user_center_url
			+ "/Banner/indexBannerContent";
	
	// 好物超市
	//好物超市首页推荐
	public static final String worth_buying = user_center_url
			+ "/Index/supWorth";
	
	// 钱包余额
	public static final String wallet_balance = user_center_url
			+ "/Wallet/balance";
	
	//修改密码
	public static final String modify_pwd = user_center_url
			+ "/Index/modifyPasswrod";
	
	//消费记录
	public static final String wallet_expense_record = user_center_url
			+ "/Wallet/consumeList";
	
	/*
	 * 物业常用信息*/
	// 开门接口
	/**
	 * 开小区门接口
	 */
	public static final String open_door_community = user_center_url
			+ "/Opendoor/OpenCommunity";
	/**
	 * 开单元门接口
	 */
	public static final String open_door_residence = user_center_url
			+ "/Opendoor/OpenDoor";
	
	/*
	 * 生活服务
	 */
	public static final String worth_going = user_center_url
			+ "/Index/lifeWorth";
	
	
	/*
	 * 物业缴费
	 */
	public static final String property_payment_order = base_url_old
			+ "/Charg/charg";
	// 充值记录
	public static final String record_pay_fee = base_url_old + "/Charg/chargList";
	// 微信支付
	public static final String wxpay_base_url = base
			+ "/api/Application";
	
	/**
	 * wxpay_base_url paths name .php scripts directly under base plus "/api/Application" instead
	 * of going through the index.php route; the property, prestore, supermarket, health and
	 * local-life variants differ only in the folder and script name.
	 */
	public static final String weixin_pay_property = wxpay_base_url
			+ "/Api/Controller/Org/wxpay/nativeCharge.php";
	// 钱包充值 微信支付
	public static final String wallet_recharge = wxpay_base_url
			+ "/UserCenter/Org/wxpay/native.php";
	// 支付宝支付
	public static final String alipay = base_url_old
			+ "/Supermarket/supermarketOrderPay";
	// 支付宝支付 物业费
	public static final String alipay_notify_url_property = base_url_old + "/AlipayCharge/alipay";
	// 物业预存
	public static final String weixin_pay_property_predict = wxpay_base_url
			+ "/Api/Controller/Org/wxpay/nativePrestore.php";

	/**
	 * Written from base with "/api/index.php/Api" spelled out, which equals base_url_old plus
	 * "/AlipayPrestore/alipay" only while base_url_old's literal matches base followed by that
	 * segment.
	 */
	public static final String alipay_notify_url_property_predict = base
			+ "/api/index.php/Api/AlipayPrestore/alipay";

	/**
	 * Sign route matching the notify route above; alipay_sign_property follows the same
	 * spelled-out pattern for the AlipayCharge controller while alipay_notify_url_property uses
	 * base_url_old.
	 */
	public static final String alipay_sign_property_predict = base
			+ "/api/index.php/Api/AlipayPrestore/sign";

	// 去后台获取支付宝签名
	public static final String alipay_sign_property = base
			+ "/api/index.php/Api/AlipayCharge/sign";
	
	
	// 支付宝签名
	public static final String wallet_apilySign = user_center_url
			+ "/Alipay/sign";

	// user_center_url已经配置了/api/index.php,因此 此处不用再加
	public static final String alipay_notify_url_wallet = user_center_url
			+ "/Alipay/alipay";
	
	// 报修
	public static final String property_repair = base_url_old
			+ "/Repair/repair";
	// 投诉
	public static final String property_complain = base_url_old
			+ "/Complain/complain";
	// 家电维修维修
	public static final String property_appliance_repair_submit = base_url_old
			+ "/Service/service";
	// 家电维修保养
	public static final String property_appliance_clean_submit = base_url_old
			+ "/Clean/clean";
	// 家政服务
	public static final String property_appliance_home_service_submit = base_url_old
			+ "/Housekeeping/housekeeping";
	// 报修记录
	public static final String record_repair = base_url_old
			+ "/Repair/repairList";
	// 投诉记录
	public static final String record_complain = base_url_old
			+ "/Complain/complainList";
	// 家电维修记录
	public static final String record_appliance_repair = base_url_old
			+ "/Service/serviceList";
	// 家电维修清洗记录
	public static final String record_appliance_cleaning = base_url_old
			+ "/Clean/cleanList";
	// 家政服务记录
	public static final String record_home_service = base_url_old
			+ "/Housekeeping/housekeepingList";
	// 快递签收
	public static final String property_express_receiver = base_url_old
			+ "/Express/express";
	// 报修接单
	public static final String record_repair_accept = base_url_old
			+ "/Confirm/repairReceipt";
	// 服务完成
	public static final String record_appliance_repair_complete = base_url_old
			+ "/Confirm/serviceFinish";
	// 家政完成
	public static final String record_home_service_complete = base_url_old
			+ "/Confirm/housekeepingFinish";
	// 保洁完成
	public static final String record_appliance_cleaning_complete = base_url_old
			+ "/Confirm/cleanFinish";
	// 报修订单取消
	public static final String record_repair_cancel = base_url_old
			+ "/Confirm/repairCancel";

	// 家电维修项目
	public static final String property_appliance_repair_item = base_url_old
			+ "/Service/serviceProject";
	// 家电保洁项目
	public static final String property_appliance_clean_item = base_url_old
			+ "/Clean/cleanProject";
	// 家政服务项目
	public static final String property_appliance_home_service_item = base_url_old
			+ "/Housekeeping/housekeepingProject";

	/**
	 * The supermarket home-page routes (banner, hot sell, discount zone, type recommendations)
	 * share base_url_old plus "/Supermarket", while the supermarket recommendation banners further
	 * down use user_center_url's Banner controller.
	 */
	public static final String supermarket_banner = base_url_old
			+ "/Supermarket/indexLoop";
	public static final String supermarket_hot_sell = base_url_old
			+ "/Supermarket/indexHot";

	/**
	 * Field name says special zone while the server action is indexDiscount.
	 */
	public static final String supermarket_special_zone = base_url_old
			+ "/Supermarket/indexDiscount";

	/**
	 * Last of the supermarket home-page group, same Supermarket controller prefix.
	 */
	public static final String supermarket_type_recommended = base_url_old
			+ "/Supermarket/indexRecommend";

	// supGoods 列表里面的分类列表和 分类下面 的商品列表都是用的这个接口
	public static final String supermarket_sup_goods = base_url_old
			+ "/Supermarket/supGoods";
	// 商品的 类型的分类详情 y且超市分类
	public static final String supermarket_sup_class = base_url_old
			+ "/Supermarket/supClass";

	/**
	 * Search uses the same Supermarket controller as goods listing and classes, with action
	 * supSearch.
	 */
	public static final String supermarket_goods_search = base_url_old
			+ "/Supermarket/supSearch";

	// 好物超市
	//推荐的详情页
	public static final String supermarket_recommended = user_center_url
			+ "/Banner/supBanner";
	
	/**
	 * Detail route paired with supermarket_recommended; both sit under user_center_url's Banner
	 * controller, as do home_page_special and its detail.
	 */
	public static final String supermarket_recommended_detail = user_center_url
			+ "/Banner/supBannerContent";
	
	// 商品详情的 接口
	public static final String supermarket_goods_detail = base_url_old
			+ "/Supermarket/supGoodsContent";

	// 加入购物车的接口
	public static final String supermarket_add_cart = base_url_old
			+ "/Supermarket/supermarketCart";

	// 获取购物车列表
	public static final String supermarket_shopping_cart = base_url_old
			+ "/Supermarket/supermarketCartContent";

	// 获取购物车商品个数
	public static final String supermarket_shopping_cart_number = base_url_old
			+ "/Supermarket/cartCount";

	// 购物车删除指定商品
	public static final String supermarket_cart_delete = base_url_old
			+ "/Supermarket/supermarketCartDel";
	// 购物车修改商品数量
	public static final String supermarket_shopping_cart_modify_number = base_url_old
			+ "/Supermarket/cartKeep";

	// 获取购物车商品 金额
	public static final String supermarket_count_money = base_url_old
			+ "/Supermarket/supOrderMoney";

	// 搜索配送费
	public static final String search_delivery_fee = base_url_old
			+ "/Supermarket/deliveryMoney";
	// 搜索可用的 优惠券
	public static final String search_used_coupons = base_url_old
			+ "/Coupon/lookupCoupon";
	// 确认订单接口
	public static final String supermarket_order_confirm = base_url_old
			+ "/Supermarket/supermarketOrderContent";
	// 创建订单
	public static final String supermarket_create_order = base_url_old
			+ "/Supermarket/supOrderCreate";

	// 配送地址
	// 配送地址列表
	public static final String delivery_address_list = base_url_old
			+ "/SupAddress/address";
	// 添加地址
	public static final String delivery_address_add = base_url_old
			+ "/SupAddress/addAddress";
	// 配送地址 编辑
	public static final String delivery_address_edit = base_url_old
			+ "/SupAddress/editAddress";
	// 删除配送地址
	public static final String delivery_address_delete = base_url_old
			+ "/SupAddress/delAddress";
	// 设置默认地址
	public static final String delivery_address_default = base_url_old
			+ "/SupAddress/setAddress";

	// 支付宝支付地址
	public static final String alipay_sign_supermarket = base_url_old
			+ "/Alipay/sign";
	// 支付宝支付 异步通知 接口
	public static final String alipay_notify_url_supermarket = base_url_old
			+ "/Alipay/alipay";

	// 微信支付
	public static final String weixin_pay_supermarket = wxpay_base_url
			+ "/Api/Controller/Org/wxpay/native.php";

	// 支付宝支付-本地服务
	public static final String alipay_sign_local_life = base_url + "/Alipay/sign";

	// 回调接口
	public static final String alipay_notify_url_coupon = base_url + "/Alipay/alipay";

	/**
	 * 健康医药
	 */
	public static final String health_url = base
			+ "/api/index.php/Medicine";
	/**
	 * health_url already includes "/api/index.php/Medicine", so this resolves to base plus
	 * "/api/index.php/Medicine/List/indexLoop"; supermarket_banner and home_page_banner also end
	 * in indexLoop but under different controllers.
	 */
	public static final String health_banner = health_url
			+ "/List/indexLoop";
	// 精品推荐
	public static final String health_hot_goods_list = health_url
			+ "/List/indexChoice";
	/**
	 * Listing, detail and search for health goods all use the List controller under health_url.
	 */
	public static final String health_goods_list = health_url
			+ "/List/goodsList";
	/**
	 * Detail route for a single health item under the same List controller.
	 */
	public static final String health_goods_detail = health_url
			+ "/List/goodsContent";
	/**
	 * Search action is medSearch, distinct from the supermarket's supSearch.
	 */
	public static final String health_goods_search = health_url
			+ "/List/medSearch";
	
	/**
	 * The Cart controller routes mirror the supermarket cart routes: cartCount and cartKeep use
	 * the same action names, only the prefix differs.
	 */
	public static final String health_add_cart = health_url
			+ "/Cart/medicineCart";
	/**
	 * Returns cart contents for health goods, counterpart of supermarket_shopping_cart.
	 */
	public static final String health_cart_list = health_url
			+ "/Cart/medicineCartContent";
	/**
	 * Same cartCount action as supermarket_shopping_cart_number, under the Medicine Cart
	 * controller.
	 */
	public static final String health_care_cart_number = health_url
			+ "/Cart/cartCount";
	/**
	 * Delete route for the health cart under the same Cart controller.
	 */
	public static final String health_cart_delete = health_url
			+ "/Cart/medicineCartDel";
	/**
	 * Quantity change route, same cartKeep action as the supermarket version.
	 */
	public static final String health_care_cart_modify_number = health_url
			+ "/Cart/cartKeep";
	/**
	 * Order confirm and create sit under the Medicine Order controller, alongside the
	 * cash-on-delivery and card-pay routes.
	 */
	public static final String health_confirm_order = health_url
			+ "/Order/medOrderContent";
	/**
	 * Create route in the same Order controller as health_confirm_order.
	 */
	public static final String health_create_order = health_url
			+ "/Order/medOrderCreate";
	// 无卡 货到付款
	public static final String health_pay_cash = health_url
			+ "/Order/medCardDelivery";
	// 物业卡支付
	public static final String health_pay_card = health_url + "/Order/medCardPay";

	/**
	 * Alipay sign route for health orders; its notify counterpart below uses the same health_url
	 * Alipay controller.
	 */
	public static final String alipay_sign_health_care = health_url
			+ "/Alipay/sign";
	// 支付宝支付 异步通知 接口 url地址
	public static final String alipay_notify_url_health_care = health_url
			+ "/Alipay/alipay";
	/**
	 * Medicine folder variant of the wxpay native.php script under wxpay_base_url.
	 */
	public static final String weixin_pay_health_care = wxpay_base_url
			+ "/Medicine/Controller/Org/wxpay/native.php";
	/**
	 * 本地服务
	 */
	public static final String local_life_list = base_url
			+ "/List/indexList";
	/**
	 * Local-life routes split across the List, Info, Order and Refund controllers of base_url.
	 */
	public static final String local_life_shop_detail = base_url
			+ "/Info/sellerContent"; // 商户详情
	/**
	 * Info controller route, sibling of local_life_shop_detail.
	 */
	public static final String local_life_leifeng_coupon = base_url
			+ "/Info/groupContent"; // 雷蜂卡详情
	/**
	 * Extra indentation has no effect; the value is base_url plus "/Order/orderCreate".
	 */
	public static final String local_life_leifeng_coupon_create_order = base_url
					+ "/Order/orderCreate"; // 团购券创建订单
	/**
	 * Order controller route under base_url, distinct from user_center_url's order_detail.
	 */
	public static final String local_life_leifeng_coupon_order_info = base_url
			+ "/Order/orderInfo"; // 订单详情
	/**
	 * Card payment route in the Submarket Order controller; health_pay_card is the Medicine
	 * equivalent.
	 */
	public static final String local_life_leifeng_coupon_card_pay = base_url
			+ "/Order/orderCardSell"; // 物业卡支付
	/**
	 * Only local-life route under the Refund controller; user-center refunds use
	 * order_refund_submit instead.
	 */
	public static final String leifeng_coupon_refund = base_url
			+ "/Refund/refund"; // 申请退款
	/**
	 * List controller route, shared with local_life_list and the class routes.
	 */
	public static final String local_life_evaluate_list = base_url
			+ "/List/evaluateList"; // 评价列表
	/**
	 * Same "/Order/orderList" tail as order_list but under base_url, so the two hit different
	 * modules.
	 */
	public static final String leifeng_coupon_list = base_url
			+ "/Order/orderList"; // 团购券列表
	/**
	 * The action segment is sent exactly as written, so the server route must match it character
	 * for character.
	 */
	public static final String leifeng_coupon_evaluate = base_url
			+ "/Order/orderEvaiuate"; // 提交评论
	/**
	 * Class-filtered seller list in the List controller; local_life_class_index below uses the
	 * same controller.
	 */
	public static final String local_life_class_shop_list = base_url
			+ "/List/classSellerList"; // 本地服务分类商家列表
	/**
	 * Same List controller as local_life_class_shop_list, with action classIndexList.
	 */
	public static final String local_life_class_index = base_url
			+ "/List/classIndexList";
	/**
	 * Submarket folder variant of the wxpay native.php script, matching base_url's module.
	 */
	public static final String weixin_pay_local_life = wxpay_base_url
			+ "/Submarket/Controller/Org/wxpay/native.php";
	
	
	/**
	 * 个人中心
	 */
	public static final String order_list = user_center_url
			+ "/Order/orderList";
	/**
	 * User-center order routes share user_center_url plus "/Order"; only the action segment
	 * changes.
	 */
	public static final String order_number = user_center_url
			+ "/Order/orderCount";
	/**
	 * Detail route under the same user-center Order controller.
	 */
	public static final String order_detail = user_center_url
			+ "/Order/orderContent";
	/**
	 * Cancel action under the user-center Order controller.
	 */
	public static final String order_cancel = user_center_url
			+ "/Order/orderCancel";
	/**
	 * Confirm action under the same controller.
	 */
	public static final String order_confirm = user_center_url
			+ "/Order/orderConfirm";
	/**
	 * Evaluation submit action under the same controller.
	 */
	public static final String order_evaluate_submit = user_center_url
			+ "/Order/orderEvaluate";
	/**
	 * This route and order_refund_submit are separate actions (orderReturnMoney, orderReturn) in
	 * the same controller.
	 */
	public static final String order_refund_money = user_center_url
			+ "/Order/orderReturnMoney";
	/**
	 * Refund submit route in the same user-center Order controller.
	 */
	public static final String order_refund_submit = user_center_url
			+ "/Order/orderReturn";
	// 已选记录
	public static final String orderedRecordNumber = base_url_old
			+ "/Record/orderRecord";
	/**
	 * Back on user_center_url after orderedRecordNumber above, which uses base_url_old's Record
	 * controller instead.
	 */
	public static final String order_all_list = user_center_url
			+ "/Order/orderAllList";
	/**
	 * Coupon routes share user_center_url plus "/Coupon", separate from search_used_coupons, which
	 * sits under base_url_old.
	 */
	public static final String coupon_unused_list = user_center_url
			+ "/Coupon/notUsed";
	/**
	 * Same Coupon controller as coupon_unused_list, with action overdue.
	 */
	public static final String coupon_expired_list = user_center_url
			+ "/Coupon/overdue";
	
}
