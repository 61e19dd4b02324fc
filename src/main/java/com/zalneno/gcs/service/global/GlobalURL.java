/*
 * Collects server endpoint paths, absolute web addresses and help-page paths as string constants,
 * with no behaviour of its own. WEBHEAD and DIGITAL_API are absolute bases that end in a slash, so
 * a relative path without its own leading slash joins to them by plain concatenation. Some entries
 * start with a slash and some do not, so how each one is joined must be checked per constant.
 * SERVICE_PROTOCAL is already absolute and needs no base.
 */
package com.zalneno.gcs.service.global;

public class GlobalURL {


	public static final String GENERATEORDER="server/generateOrder";
	public static final String QINIU_TOKEN="server/picture/token"; //获取七牛token
	public static final String SERVICE_PROTOCAL="http://203.0.113.10/agreement/agreement.html"; //注册协议
	public static final String HELP_WEB="Help/help_c.html"; //帮助
	public static final String REGISTERAPIX="/api/user/register.json"; //注册接口
	public static final String CONSUMER="comsumer/info";
	public static final String SAVEIDENTITY="server/comsumer/saveIdentify";
	/**
	 * CHANGEPHONE below names the same endpoint without the leading slash.
	 */
	public static final String NEED_CHECK_INTERFACE="/server/user/changePhoneNumber";		//需要手机验证码的接口

	public static final String USE_DETAIL = "user/detail";

	/**
	 * SENDCODE below holds this exact value as well, so the two constants are interchangeable.
	 */
	public static final String SEND_CHECK_NUMBER ="api/SMSVerification/sendSMS"; //发送验证码
	public static final String ENGINEER_GET_HUANXIN_INFORMATION="server/user/simpleUserInfo";  // 根据环信id 获取工程师信息
    public static final String CHOOSE_ENGINEER="user/select";

	public static final String SERVICE_CLAUSE = "register/register_c.html ";//服务协议

	public static final String ENGINEER_COLLECT="server/engineerCollect/save";          //工程师收藏
	public static final String ENGINEERCOLLECT="server/engineerCollect/getEngineer";       //获取收藏的工程师列表



	/**
	 * This base carries a port and a trailing slash; the version-2 register and login paths below
	 * have no leading slash, so they append directly to it.
	 */
	public static final String DIGITAL_API = "http://203.0.113.10:8080/";       //数字化时代接口
    public static final String USER_RRGISTER_V2 = "api/v2/user/register.json";  //注册接口(3.0)
	public static final String USER_LOGIN_V2 = "api/v2/user/login.json";        //登录接口(3.0)
    public static final String COMMIT_DEMAND = "api/demand/submit.json";        //提交需求
	public static final String SEND_EMAIL_CODE = "api/EmailVerification/sendEmail";//发送邮箱验证码
	public static final String ENGINEER_FIND_PASSWORD_PARAMS = "/api/user/forgotPassword";//工程师找回密码

	//云笔位请求地址
	public static final String WEBHEAD="http://203.0.113.10/";
	/**
	 * Each service type has its own numbered help page, with relative paths under Help/.
	 */
	public static final String INSTALLWEB="Help/help_6.html";
	public static final String MIANHELPWEB="Help/help_5.html";
	public static final String CHANGEPHONE="server/user/changePhoneNumber";
	public static final String BREAKWEB="Help/help_8.html";
	public static final String EQUIPMENTWEB="Help/help_9.html";
	public static final String PLANWEB="Help/help_11.html";
	public static final String REMOTEWEB="Help/help_10.html";
	public static final String TRAININGWEB="Help/help_12.html";
	public static final String OTHERWEB="Help/help_13.html";
	public static final String ORDER_DETAIL="orders/detail";//订单详情
	public static final String ORDER_ALL_LIST="orders/list";//订单列表
    public static final String ENGINEER_SCORE="engineerScore/saveEngineerScore"; //评价工程师
 	public static final String CHANGECODE="server/user/changePassword";
    public static final String SENDCODE="api/SMSVerification/sendSMS";   //发送短信
	public static final String CANCEL_ORDER="server/ticket/goBackStatus";
	public static final String ABOUTUSWEB="AboutUS/aboutus.html";

	public static final String VERSION_INFO="server/version/versionInfo"; // 获取版本信息
	public  static  final  String ADD_PRICE="server/orders/readjustPrices";//加价
	/**
	 * ORDER_TENDERING, ORDER_DOING and SURE_PROTOCOL also exist in Global, where they hold filter
	 * tokens or display text instead of paths. When both classes are statically imported, each use
	 * needs its class name to pick the intended value.
	 */
	public static final String ORDER_TENDERING="Help/help_15.html"; //报名中的单子
	public static final String ORDER_DOING="Help/help_16.html"; //实施中的单子
	public static final String ORDERSIGN="orders/sign"; // 签到接口
	public static final String EVALUATE_TICKET_LIST="server/ticket/evaluateTicketList"; //待评价列表
	public static final String SURE_PROTOCOL="server/ticket/confirmOrder"; //确认协议
	public static final String PROTOCOL_STYLE="server/orders/chooseGenerators"; //生成协议的方式

	public static final String OEDER_ALL="Help/help_14.html";// 全部订单
    public static final String TICKET_SAVEPLAN="ticket/savePlan";  //保存方案 签到接口

    public static final String TICKET_CONFIRM="ticket/confirm"; //报废签到接口


	/**
	 * The advice endpoints share the server/advice/ prefix. ADVICEINFO here is a path, whereas
	 * Global.ADVICEINFO is a key name.
	 */
	public static final String ADVICING="server/advice/createAdvice";// int serviceType;提交的时候的需要的内容
	public static final String ADVICELIST="server/advice/adviceList";// 建议的list
	public static final String ADVICEINFO="server/advice/adviceInfo";// 建议的info
	public static final String ADVCICEREPLY="server/advice/replyAdvice";   // 沟通记录
	public static final String KEFUOPEN="server/customerService/allotCustomerService"; // 客服 获取是否有客服的字段
	public static final String PROTECT_RIGHTS="server/protectRights"; //维权
	public static final String JUDGE_CANCEL="user/judgeCancel"; // 判断是否需要收取违约金
	/**
	 * This is the same endpoint as Global.BINDEMAIL, without its leading slash.
	 */
	public static final String BIND_EMAIL_LAST="server/user/bindingEmail";// 绑定邮箱

	public static final String RIGHTDETAIL = "server/rightsDetails";   //维权详情
	public static final String RIGHTS="server/rightsList";  //维权列表
	public static final String HUANXIN_LISTVIEW="server/user/userInfoList"; //环信的listview

	public static  final  String XGPUSH_TOKEN="server/xgPush/getDeviceToken";
	public static final String GET_IMPLEMENT_PICTURE="server/ticket/getImplementPictures"; //获取实施中的照片

}
