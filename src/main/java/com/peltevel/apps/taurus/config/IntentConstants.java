package com.peltevel.apps.taurus.config;

/**
 * 用来存储应用中所有Intent之间传输时的key；
 *
 */
public class IntentConstants {

	/**首页登陆的action整体字符串*/
	public static final String MAIN_LOGIN_ACTION = "com.peltevel.apps.taurus.home.login.action";
	/**更改所在城市的action整体字符串*/
	public static final String CHANGE_CITY_ACTION = "com.peltevel.apps.taurus.change.city.action";
	/**其他登陆类型的action整体字符串*/
	public static final String OTHER_LOGIN_ACTION = "com.peltevel.apps.taurus.other.login.action";

	/**订单登陆的action整体字符串*/
	public static final String ORDER_LOGIN_ACTION = "com.peltevel.apps.taurus.order.login.action";
	
	/**优惠券的actionString*/
	public static final String COUPON_ACTION = "com.peltevel.apps.taurus.coupon.action";
	
	/**查看订单的actionString*/
	public static final String CHECK_ORDER_ACTION = "com.peltevel.apps.taurus.check.order.action";
	
	/**用来更新订单的string*/
	public static final String UPDATE_ORDER_ACTION = "update.order.action";
	/**查询订单登陆的action整体字符串*/
	public static final String ORDER_QUERY_LOGIN_ACTION = "com.peltevel.apps.taurus.order.query.login.action";
	
	/**登陆时带的参数*/
	public static final String LOGIN_WITH_PARAMETERS = "login_with_parameters";
	/**返回结果的Key*/
	public static final String RETURN_KEY = "return_key";
	/**首页定位所对应的action*/
	public static final String HOME_PAGE_LOCATION_ACTION = "home.page.location.action";
	/**更改城市定位所对应的action*/
	public static final String CHANGE_CITY_LOCATION_ACTION = "change.city.location.action";
	/**用来判断用户是否在闪屏过程中完成了定位*/
	public static final String IS_SPLASH_LOCATION = "is_splash_location";
	/**用来判断是否在闪屏页时获得天气着装*/
	public static final String SPLASH_WEATHER_ATTIRE = "splash_weather_attire";
	/**用来判断定位是否成功*/
	public static final String IS_LOCATION_SUCCESS ="is_location_success";
	/**在闪屏页开始定位的Action*/
	public static final String SPLASH_LOCATION_ACTION = "com.peltevel.apps.taurus.splash.location.action";
	/**返回查询订单的Key*/
	public static final String RETURN_VALUE_TO_QUERY_ORDER = "return_value_query_order";
	/**邀请测试提示的Key*/
	public static final String INVITE_QUIZ_ALERT = "invite_test_alert";
	/**在闪屏页的时候是否请求过关键字*/
	public static final String IS_SPLASH_KWDS = "is_splash_kwds";
	/**在闪屏页的时候获取测试状态*/
	public static final String IS_SPLASH_QUIZ = "is_splash_quiz";
	
	/**关键字的action*/
	public static final String KEYWORDS_ACTION = "keywords.action";
	
	/**传递需要取消收藏的关键字的ID的Key*/
	public static final String KEYWORD_ID_UNFAV = "keyword_id_unfav";
	
	/**取消收藏商品的action*/
	public static final String ITEM_ACTION_UNFAV = "item.action.unfav";
	
	/**从相似商品跳转到详情页的Key*/
	public static final String SIMLAR_ITEM_TO_DETAILS = "similar_item_to_details";
	
	/**地址列表的Key*/
	public static final String ADDRESS_LIST = "address_list";
	
	/**跳转地址添加页面*/
	public static final String ADD_ADDRESS_ACTION = "address.action";
	
	/**关键字页面到商品详情的requestCode*/
	public static final int KEYWORD_REQUEST_CODE_TO_ITEM = 900;
	
	/**关键字页面到商品详情的resultCode*/
	public static final int KEYWORD_RESULT_CODE_TO_ITEM = 800;
	
	/**关键字页面到相似商品的requestCode*/
	public static final int KEYWORD_REQUEST_CODE_TO_SIMLARYITEMS = 700;
	
	/**跳转到关键字详情的requestCode*/
	public static final int REQUEST_CODE_RIGHT_TO_KEYWORDES_DETAILS = 600;
	
	/**从收藏跳转到关键字详情的requestCode*/
	public static final int COLLECTION_TO_KEYWORD_DETAILS = 1000;
	
	/**第三方登陆成功后回调的CallPoint*/
	public static final String TP_LOGIN_CALL_POINT = "tp_login_call_point";
}
