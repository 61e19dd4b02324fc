/*
 * Holds the app's shared text constants in one static holder: display labels for service types and
 * order states, ASCII identifiers for order filters and help pages, request and data key names,
 * and durations in milliseconds. Nothing here has behaviour, so callers read the fields by class
 * name and no call order matters. Fields declared without final are shared mutable state: an
 * assignment anywhere changes the value for every later reader.
 */
package com.zalneno.gcs.service.global;

public class Global {

	/**
	 * The value is Chinese display text rather than an ASCII token, so any comparison against it
	 * must match the text exactly.
	 */
	public static final String ORDER_ING="订单进行中";  //订单状态

    /**
     * Each filter identifier's value equals its own name, which keeps it independent of the
     * display language.
     */
    public static final String ORDER_ALL="ORDER_ALL";//单子筛选
    public static final String ORDER_DOING="ORDER_DOING";
    public static final String ORDER_TENDERING="ORDER_TENDERING";
    public static final String ORDER_FINISH="ORDER_FINISH";

    /**
     * Several labels here share their exact text with later constants. ST_SQ_SERVICE matches PLAN,
     * the training texts match TRAINING and TRAINING_SERVICE, the other-service text matches OTHER
     * and OTHER_SERVICE, and ST_DEVICE_CHECK matches EQUIP_CHECK. Because of this, equals() cannot
     * tell these constants apart, and editing one text leaves its twins unchanged.
     */
    public static final String ST_INSTALL_SERVICE="安装调试服务";
    public static final String ST_SQ_SERVICE="售前服务";
    public static final String ST_REPAIR_SERVICE="故障维修服务";
    public static final String ST_DEVICE_CHECK="设备巡检服务";
    public static final String ST_TRAINING_SERVICE="培训服务";
    public static final String ST_ZX_SERVICE="远程咨询";
    public static final String ST_OTHER_SERVICE="其它服务";


    /**
     * These are mostly shorter forms of the ST_ labels without the trailing service word, but
     * PLAN, TRAINING and OTHER repeat the full ST_ texts.
     */
    public static final String INSTALL="安装调试";
    public static final String PLAN="售前服务";
    public static final String BREAKDOWN="故障维修";
    public static final String EQUIPMENT="设备巡检";
    public static final String TRAINING="培训服务";
    public static final String REMOTE="远程专家";
    public static final String OTHER="其它服务";



    /**
     * Each help key's value equals its name in upper case, while MAINHELP below is lower case, so
     * case-sensitive lookups must use the exact value.
     */
    public  static final String INSTALLHELP="INSTALLHELP";
    public  static final String PLANHELP="PLANHELP";
    public  static final String BREAKHELP="BREAKHELP";
    public  static final String EQUIPMENTHELP="EQUIPMENTHELP";
    public  static final String REMOTEHELP="REMOTEHELP";
    public  static final String TRAININGHELP="TRAININGHELP";
    public  static final String OTHERHELP="OTHERHELP";

    public  static final String MAINHELP="mainhelp";


    /**
     * CONTENT_TYPE and APPLICATION_JSON together form the header name and value for a JSON request
     * body.
     */
    public static final String ACCESS_TOKEN = "access_token";
	public static final String PASSWORD = "password";
	public static final String BODY = "body";
	public static final String CONTENT_TYPE = "Content-type";
	public static final String APPLICATION_JSON = "application/json";
	/**
	 * The page size is kept as the string "10", so it can go straight into text parameters, and
	 * numeric use needs parsing.
	 */
	public static final String PAGESIZE = "10";
	public static int DIALOG_WIDTH = 300;
	public static String PHONENUMBER="phonenumber";
	public static String DEVICE_TOKEN="deviceToken";
	public static String FULLNAME="fullName";
	public static String USER_ID="userId";
	public static String ISREALNAME="isRealname";
	public static String ACOUNT="acount";
	public static String HASPASSWORD="hasPassword";
	public static String VALIDPERIOD="validperiod";
	public  static  String HXPASSWORD="hxPassword";
	public static final String ACCESSID = "YOUR_XG_ACCESS_ID";
	public static final String CLAUSE_ID = "WOOID";
	public static final String SEND_ACTION="com.zalneno.gcs.service.activity.home";
	public static final String SERVICECATEGORY="serviceCategory";
	public static final String SERVICETYPE="serviceType";
	public static final String CONTANTMAIL="contantMail";
	public static final String CANCONTANT="canContant";
	public static final String DESCRIBEINFO="describeInfo";
	public static final String DECRIBEPHOTO="describePhoto";
	public static final String SERVICECONTENT="serviceContent";
	public static final String SERVICEDATA="serviceDate";
	public static final String SERVICELOCATION="serviceLocation";
	public static final String FULLADDRESS="fullAddress";
	public static final String BBACOUNT="bbAcount";
	public static final String BBPASSWORD="bbPassword";
	public static final String ORDERPHOTO="orderPhoto";
	public static final String ISEMERGENT="isEmergent";
	public static final String STATUS="status";

	public static final String GIVE_MONEY="请您托管服务费";
	public static final String PRODUCT_PROTOCOL_BYSELT="请您生成协议";

	/**
	 * Each product is computed in int and then widened to long; for example, 30*60*1000 gives
	 * 1,800,000 ms. All products here stay below the int maximum of 2,147,483,647, but a larger
	 * factor would overflow before widening unless one operand were a long literal such as 30L.
	 */
	public static long HALFOFHOUR =30*60*1000;//半小时毫秒数
	public static long TWOHOUR =120*60*1000;//两小时毫秒
	public static long FIVEHOUR =300*60*1000;//五小时毫秒


	public static final String PROGRAMMER_SURE_PROTOCOL="工程师确认协议中";

	public static final String PROGRAMMER_PRODUCT_PROTOCOL="工程师生成协议中";
	public static final String SURE_PROTOCOL="请您确认协议";

	public static final String ADVICETITLE="adviceTitle";

	public static final String ADVICEINFO  ="adviceInfo";

	public static final String ADVICEID="adviceId";

	public static final String EQUIP_CHECK="设备巡检服务";

	public static final String TRAINING_SERVICE="培训服务";
	public static final String REMOTE_SERVICE="远程专家服务";
	public static final String PLANSERVICE="售前方案服务";

    public static final String OTHER_SERVICE="其它服务";
	public static final String RESETPASSWORD="resetPassword";  //修改就密改新密

	public static final String ISFIRSTENTER1="isFirstEnter1";

	public static String HEADPORTRAIT ="headPortrait";
	public static String ACCESS_PHONE_NUMBER ="accessPhonenumber";  //获取手机号 验证码
	public static String USE_INTERFACE ="useInterface";				//使用验证码的类型
	public static String CODE ="code";
	public static String CHANGE_PHONE_NUMBER = "changePhonenumber";

	public static String RESULT= "result";
	public static String SUCCESS= "success";
	public static String MESSAGE= "message";

    /**
     * Both values are milliseconds: 150*60*1000 is 9,000,000 ms, or 150 minutes, and 450*60*1000
     * is 27,000,000 ms, or 7.5 hours.
     */
    public static long YBWSECONDS= 150*60*1000;
    public static long SBWSECONDS= 450*60*1000;


	public static String EMAIL = "eMail";
	/**
	 * These are order-state display labels, each with a distinct text, so an equals() check picks
	 * out exactly one state.
	 */
	public static final String CHOSEN = "已选择";
	public static final String WAITING_CHECK = "等待验收";
	public static final String RIGHTING = "维权中";
	public static final String DOING = "实施中";
	public static final String FINISHED = "完成";
	public static final String SIGN_UP = "已签到";
	public static final String DEMANDING = "报名中";
	public static final String CANCEL = "取消";


	public static String IDCARDPICTURE = "idCardPicture";
	public static String IDNUMBER = "idNumber";
	public static String APPELLATION = "appellation";
	public static String USERIDARRAY = "userIdArray";

	public static String ACCESSEMAIL="accessEmail";
	/**
	 * This holds the same endpoint as GlobalURL.BIND_EMAIL_LAST, but with a leading slash.
	 */
	public static String BINDEMAIL="/server/user/bindingEmail"; //绑定邮箱的接口

    public static final String SUPPLEMENTJSON="supplementJson";  // 方案差价
    public static final String TOTALPRICE="totalprice";         // 方案总价

	public static final String RESGITE_RCLAUSE="注册协议";
	public static String TAG_PREVIEW_LOGOUT = "tag_preview_logout";

	public static final String HOME_HTML = "首页";
	public static final String ABOUTUS_HTML = "关于我们";
	public static final String HELP_HTML = "帮助";

	public static final String STREET="street";
    public static final String STAFFNAME="staffname";  // 添加工程师

}
