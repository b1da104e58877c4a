/*
 * Holds the app's fixed configuration: server endpoints built from one domain, chat-server
 * settings, preference and broadcast keys, numeric and string codes for message, contact and user
 * kinds, markers embedded in chat text, and time limits. Every field is implicitly public, static
 * and final, and classes read them by qualified name or by implementing the interface. Fields
 * built only from literals and other such fields are compile-time constants, which the compiler
 * copies into each class that reads them, so an edited value takes effect there only after that
 * class is recompiled. FILE_DIR and LOG_PATH differ: they are computed at runtime when the
 * interface is first initialized.
 */
package com.dranovan.zhxydywx.base;

import android.os.Environment;

public interface Consts {

	/**
	 * Nearly every HTTP endpoint below, and the static-file and message-centre bases, are built
	 * from this value, so changing it moves them all at once. The activity, payment and chat hosts
	 * are separate literals and do not follow it.
	 */
	String DOMAIN_NAME = "www.school-portal.example";// 请求域名
	String VERSION_APP_TYPE = "danyang";

	/**
	 * Ends with a slash so suffixes such as "oauth/token" attach directly. ACTION_LOGINURL, for
	 * example, becomes this mobile base followed by oauth/token.
	 */
	String ACTION_URL = "http://" + DOMAIN_NAME + "/zhxy-mobile/";// 请求地址
	String ACTION_LOGINURL = ACTION_URL + "oauth/token";// token
	/**
	 * Unlike most endpoints, this one and a few others (captcha, account check and new-password
	 * save) sit under the web path on the same domain rather than under ACTION_URL.
	 */
	String ACTION_LOGIN_RETRIEVEPASSWORD = "http://" + DOMAIN_NAME + "/zhxy/system/userinfo/retrievePassword/sendSms";// 找回密码发送验证码
	String ACTION_LOGIN_MSG = ACTION_URL + "client/personalInfo/doUploadClientMsg";// 登陆上传客户端信息
	String ACTION_USER_REGISTER = ACTION_URL + "client/userRegister/register";// 注册
	String ACTION_USER_ACTIVATION = ACTION_URL + "client/activation/activate";// 激活
	String ACTION_GENWORD = "http://" + DOMAIN_NAME + "/zhxy/util/kaptcha/genKaptcha";// 图形验证码
	String VERSION_SERVLET_ADDRESS = ACTION_URL + "client/public/upgradedVersion";// 版本升级检查
	// ----------------------我的------------------------------------------------
	String ACTION_GETMYINFO = ACTION_URL + "client/personalInfo/getPersonalInfo";// 我的信息
	String ACTION_XGMM = ACTION_URL + "client/personalInfo/updatePassword";// 修改密码
	String ACTION_GETMYCLASS = ACTION_URL + "client/send/getClassInfoByUserId";// 我的班级
	String ACTION_SAVEHEADIMAGE = ACTION_URL + "client/background/saveBgImg";// 保存头像
	String ACTION_GETHEADIMAGE = ACTION_URL + "client/background/getBgImg";// 获取头像
	String ACTION_LOGOUT = ACTION_URL + "j_spring_security_logout";// 退出
	String ACTION_MYINFO_MODIFHEADIMG = ACTION_URL + "client/personalInfo/doSaveInfoForImg";// 个人信息-修改头像
	String ACTION_MYINFO_MODIFSIGN = ACTION_URL + "client/personalInfo/doSaveInfoForSelfIntro";// 个人信息-个性标签
	String ACTION_MYINFO_GET = ACTION_URL + "client/clientData/getClientUserOut";// 个人信息-获取个人信息
	/**
	 * Ends with a slash, as do the comment-delete, praise-list and identity-select paths, so
	 * anything appended by a caller becomes a further path segment.
	 */
	String ACTION_MYINFO_PRIVACYSET = ACTION_URL + "client/clientData/save/";// 个人信息-隐私设置
	String ACTION_MYINFO_SAVE = ACTION_URL + "client/clientData/saveClient";// 个人信息-保存个人信息
	String ACTION_MODIFPHONE_SENDVALIDATECODE = ACTION_URL + "/client/personalInfo/sendValidateCode";// 修改手机号-发送验证码
	String ACTION_MODIFPHONE_SAVE = ACTION_URL + "/client/personalInfo/saveMobile";// 修改手机号-保存
	String ACTION_ACCOUNTMARGE_GET = ACTION_URL + "/client/personalInfo/doGetUserIdentity";// 账号合并-获取账号列表
	String ACTION_ACCOUNTMARGE_SAVE = ACTION_URL + "/client/personalInfo/doMergeIdentity";// 账号合并-选择账号合并
	String ACTION_FINDPWD_CHECKACCOUNT = ACTION_URL + "client/clientData/checkAccount";// 找回密码-输入账号、验证码
	String ACTION_FINDPWD_CHECKVALIDATECODE = ACTION_URL + "client/clientData/checkValidateCode";// 找回密码-输入验证码
	String ACTION_FINDPWD_GETUSERID = "http://" + DOMAIN_NAME + "/zhxy/system/userinfo/retrievePassword/checkAccountForPortal";// 找回密码-输入新密码
	String ACTION_FINDPWD_SENDVALIDATECODE = ACTION_URL + "client/clientData/sendValidateCode";// 找回密码-再次输入手机号
	String ACTION_FINDPWD_SAVE = "http://" + DOMAIN_NAME + "/zhxy/system/userinfo/retrievePassword/setNewPasswordForPortal";// 找回密码-设置新密码
	// ---------------------------------通讯录------------------------------------
	String ACTION_GETCONTACTS = ACTION_URL + "client/contact/getContactList";// 通讯录
	String ACTION_GETCONTACTS_CLASSPARENT = ACTION_URL + "client/contact/getParentContactList";// 班级家长通讯录

	String ACTION_DELCONTACT = ACTION_URL + "client/contact/deleteContact";// 删除联系人
	String ACTION_ADDCONTACT = ACTION_URL + "client/contact/addContact";// 添加联系人
	String ACTION_DEALADDCONTACT = ACTION_URL + "client/contact/dealAddContact";// 联系人操作
	String ACTION_GETREQUESTCONTACT = ACTION_URL + "client/contact/getRequestList";// 获取请求添加人

	String ACTION_SEARCHCONTACT = ACTION_URL + "client/contact/serarchContact";// 模糊查询
	String ACTION_GETHOMEPAGE = ACTION_URL + "client/contact/getHomePage";// 用户主页//获取用户信息
	String ACTION_GETREQUESTCOUNT = ACTION_URL + "client/contact/getRequestCount";// 个人主页记录请求加为好友次数
	// ---------------------------------好友申请------------------------------------
	String ACTION_MYGETADDFRIENDS = ACTION_URL + "client/personalInfo/getFriendsValid";// 获取申请设置
	String ACTION_MYSETADDFRIENDS = ACTION_URL + "client/personalInfo/updateFriendsValid";// 好友申请设置
	// --------------------------------------sns------------------------------------------------------
	String ACTION_GETAPPINFO = ACTION_URL + "client/app/getApps";// 获取应用信息

	String ACTION_GETSSQCONTENT = ACTION_URL + "client/send/query";// 订阅号
	String ACTION_DELETESSQCONTENT = ACTION_URL + "client/send/delete";// 删除订阅号消息
	String ACTION_SAVESSQCONTENT = ACTION_URL + "client/send/save";// 保存订阅号
	String ACTION_GETPEOPLESSQCONTENT = ACTION_URL + "client/send/doOnePersonQuery";// 订阅号个人信息
	/**
	 * Holds exactly the same string as ACTION_FENXIANG, so the two names are interchangeable.
	 */
	String ACTION_SSQFX = ACTION_URL + "client/send/doShareContent";// 订阅号分享

	String ACTION_GETSSQPLCONTENT = ACTION_URL + "client/ssqLyMessage/query";// 订阅号评论
	String ACTION_DELSSQPLCONTENT = ACTION_URL + "client/ssqLyMessage/delete/";// 删除订阅号评论
	String ACTION_SAVESSQPLCONTENT = ACTION_URL + "client/ssqLyMessage/saveLy";// 保存订阅号评论

	String ACTION_DIANZAN = ACTION_URL + "client/send/saveGoodNum";// 访问订阅号点赞

	String ACTION_FENXIANG = ACTION_URL + "client/send/doShareContent";// 分享
	String ACTION_FENXIANG_SEND = ACTION_URL + "client/send/saveWebUrl";// 分享发送请求

	String ACTION_GETUSERGROUPMEMBERS = ACTION_URL + "client/usergroup/getUserGroupMembers";// 通过消息获取联系人
	String ACTION_GETUSERGROUP = ACTION_URL + "client/usergroup/getUserGroup";// 获取类别信息

	// 其他接口
	String ACTION_SHANCHUZAN = ACTION_URL + "client/send/deletePraise";// 删除点赞
	String ACTION_GETSSQZAN = ACTION_URL + "client/send/getPraiseService/";// 获取订阅赞列表
	String ACTION_WELCOMEBGIMG = ACTION_URL + "client/config/getStartPageImgPath";// 获取启动图
	String ACTION_CGUINFO = ACTION_URL + "client/clientData/selectIdentity/";// 切换账号
	String ACTION_CGUT = ACTION_URL + "client/clientData/getShortIdentityList";// 获取切换的账号
	/**
	 * Uses the WebView asset scheme, so the page is read from the APK's bundled assets and needs
	 * no network.
	 */
	String ACTION_INDEX = "file:///android_asset/www/index.html";// 本地首页

	// 活动
	String ACTION_HUODONG_ALL = "http://choujiang.sch.school-portal.example/wap/allActivity.aspx";// 全部活动
	String ACTION_HUODONG_MY = "http://choujiang.sch.school-portal.example/wap/EventLotteryList.aspx";// 我的活动
	// ------------------------APK下载相关--------------------------
	String APK_PATH = "zhxy/apk/"; // 升级的apk存放在手机
	/**
	 * Download paths for the upgrade package and shared files are built from this base and the
	 * same domain. APK_PATH, by contrast, is a relative folder on the device.
	 */
	String APK_URL_PRE = "http://" + DOMAIN_NAME + "/static"; // apk图片下载路径前缀
	String APK_URL_DWNN = APK_URL_PRE + "/apk/common/zhxy.apk"; // 通用版apk的后缀
	String FILE_URL_DWNN = "http://" + DOMAIN_NAME + "/zhxy-resource-web/public/file/";// 文件下载地址

	// -------------------------广播发送的action-----------------
	String ACTION_RECONNECT_STATE = "action_reconnect_state";

	// -------------------------广播发送的数据来源--------------------
	String COME_FROM_BACKSERVICE = "backservice"; // 从backservice发过来

	// ------------------------数据返回相关------------------------
	String RETURN_SUCCESS = "200";
	/**
	 * Codes are strings, so a check has to use equals. A response counts as a success under either
	 * "200" or this shorter code.
	 */
	String RETURN_SUCCESS_OLD = "2";
	String RETURN_FAIL = "500";
	String RETURN_SUCCESS_MSG = "成功";
	String RETURN_FAIL_MSG = "失败";

	// 启动图
	String HUODONG_TYPE_NAME = "简至活动";// 启动页判断是否需要处理

	// -------------------------xmmc相关---------------------------------------
	// xmpp html post 相关信息
	String IMGPATH = "/zhxy/picture/";

	/**
	 * Chat server host and service name are set independently of DOMAIN_NAME and must be edited on
	 * their own.
	 */
	String XMPP_HOST = "im.school-portal.example";
	String XMPP_SERVICE_NAME = "im.school-portal.example";
	String XMPP_SERVICE_RESOURCE = "android";
	/**
	 * Starts with "@" and ends with a dot, so it fits between a room name and the chat service
	 * name.
	 */
	String XMPP_SERVICE_CONFERENCE = "@conference.";
	/**
	 * 5222 is the standard XMPP client-to-server port.
	 */
	int XMPP_PORT = 5222;

	/**
	 * These packet kinds are ints; CHAR_TYPE_DEF, CHAR_TYPE_HEADLINE and CHAR_TYPE_GROUP carry the
	 * same first three values as strings.
	 */
	int CHAT_MESSAGET_PACKET_TYPE_DEF = 1;// 单聊
	int CHAT_MESSAGET_PACKET_HEADLINE = 2;// 头条新闻
	int CHAT_MESSAGET_PACKET_GROUP = 3;// 群聊

	int CHAT_MESSAGET_PACKET_KICKGROUPUSER = 4;// 踢出群聊

	int CHAT_MESSAGET_PACKET_DISSOLUTIONGROUP = 5;// 解散群聊

	/**
	 * Set apart from the chat kinds 1 to 5, so the reconnect signal is never mistaken for a
	 * message packet.
	 */
	int CHAT_MESSAGET_PACKET_RECONNECT = 99; // 重连

	// -------------------------通讯录类型---------------
	int USERGROUP_TYPE_DEPT = 1;// 机构
	int USERGROUP_TYPE_DEFINED = 2;// 自定义群组
	int USERGROUP_TYPE_CLASS = 3;// 班级
	int USERGROUP_TYPE_GROUPCHAT = 5;// 群聊

	String CONTACT_TYPE_FRIEND = "B";// 好友列表
	String CONTACT_TYPE_GROUPCHAT = "C";// 群聊
	String CONTACT_TYPE_SSQ = "A";// 校园通(订阅号)
	String CONTACT_TYPE_OPTION = "E";// 选择联系人

	String CONTACT_TYPE_SEARCH = "F";// 查看联系人

	/**
	 * Relationship codes are strings from "0" to "5". "5" stands for class plus parents and is
	 * distinct from the plain class code "4".
	 */
	String RELATIONSHOP_FRIEND = "0";// 好友
	String RELATIONSHOP_TEACHER = "1";// 老师
	String RELATIONSHOP_PARENT = "2";// 家长
	String RELATIONSHOP_STUDENT = "3";// 学生
	String RELATIONSHOP_CLASS = "4";// 班级
	String RELATIONSHOP_CLASSPARENT = "5";// 班级+家长

	// -------------------------im---------------------------
	String USER_ID = "userId";
	String PASS_WORD_KEY = "userPwd";
	String USER_TYPE_KEY = "userType";
	String USER_AREACODE_KEY = "areaCode";
	String USER_NAME_KEY = "userName";

	// 机构编号
	String USER_ORGNAME = "orgName";

	// 用户类型
	String USER_TYPE_REGISTER = "-2";// 注册
	String USER_TYPE_SUPERADMIN = "-1";// 超级管理员
	String USER_TYPE_CITYADMIN = "3";// 市级管理员
	String USER_TYPE_SCHOOLADMIN = "2";// 学校管理员
	String USER_TYPE_EDUADMIN = "6";// 教育局管理员
	String USER_TYPE_TEACHER = "1";// 老师
	String USER_TYPE_PROV = "4";// 省级管理员
	String USER_TYPE_PARENT = "5";// 家长

	// 换肤
	String SKIN_ISCHANGE = "skin_ischange";
	String SKIN_ID = "skinid";

	String IS_GET_CONTACT = "isgetcontact";
	String IS_ONLINE = "is_online";
	String PIC_PATH = "/sdcard/zhxy/picture/";// 聊天图片放置的文件夹
	String VOICE_PATH = "/sdcard/zhxy/MicroMsg/userid/.voiceRecord/";// 语音文件存放目录
	String VIDEO_PATH = "/sdcard/zhxy/MicroMsg/userid/.video/";// 视频文件存放目录
	/**
	 * 58000 ms is 58 seconds.
	 */
	long DEFAULT_SMS_CHECK = 58000;// 验证码输入时间（ms）
	long PUSH_TIME_CHECK = 20000;
	String USER_SIGN = "sign";
	String USER_TRUENAME = "name";
	String USER_VIDEO_QX = "uservideoqx";
	String USER_MOBILE = "mobile";
	String USER_CHAT_NOW = "chatuserid";
	String USER_CHAT_HAVEMSG = "chathavemsg";
	String USER_CHAT_RELOGIN = "chatrelogin";
	String USER_CHAT_READ = "chatreadmsg";
	/**
	 * Same character as VOICE_TIME_SPLIT, so either constant splits the same text. Any stored
	 * value that itself contains this character would be cut at that point.
	 */
	String SPLIT = "卍";// 文本存储分隔符

	// 免扰设置
	String CFG_KEY_DNDST_BEGINTIME = "cfg_dndst_begintime";
	String CFG_KEY_DNDST_ENDTIME = "cfg_dndst_endtime";

	String CFG_KEY_NOTICEFLAG = "cfg_noticeflag";
	String CFG_KEY_NOTICECOUNT_NEWFIREND = "cfg_key_noticecount_newfirend";
	String CFG_KEY_NOTICECOUNT_SSQ = "cfg_key_noticecount_ssq";
	String USER_CLASSNAME = "className";
	String USER_JTTOKEN = "token";
	String USER_PUSH_MAXID = "push_maxid";
	String USER_CLIENT_IDENTITY = "userclientidentity";// 当前身份
	String USER_IDENTITYID_ID = "identityId";// 该账号身份id
	String USER_HEADPIC = "headimg";
	String USER_ACCESS_TOKEN = "access_token";
	String USER_CHATGROUP_DEL = "chatgroup_isdel";

	String client_filePath_property = "/data/data/com.dranovan.zhxy/files/";// 客户端文件路径

	// 缓存路径
	String USER_IMAGE_PATH_TEMP = "image_path";
	/**
	 * Not a compile-time constant: Environment is queried once, when this interface is first
	 * initialized, and the result is fixed for the life of the process.
	 */
	String FILE_DIR = Environment.getExternalStorageDirectory().getPath() + "/zhxy/";// 外部存储根目录
	/**
	 * Derived from FILE_DIR, so it is also resolved at runtime, for example the external storage
	 * root followed by "/zhxy/log/".
	 */
	String LOG_PATH = FILE_DIR + "log/";// 日志目录

	String GETDATA_LOG_TYPE_APP = "1";
	String GETDATA_LOG_TYPE_CONTACT = "2";
	String GETDATA_LOG_TYPE_CLASSPARENTCONTACT = "3";

	/**
	 * Distinct IDs keep an SMS notification and a chat notification from replacing each other,
	 * since Android replaces a posted notification that shares its ID.
	 */
	int NOTIFY_ID_SMS = 2;
	int NOTIFY_ID_CHAT = 1;

	/**
	 * Stored as long. COOKIE_TIME_KEY and COOKIE_ADD_TIME are only the key names for the values
	 * saved alongside it.
	 */
	long COOKIE_OVER_TIME = 3000000;
	long COOKIE_CONTACT_TIME = 5000;
	String COOKIE_TIME_KEY = "expires_in";
	String COOKIE_STRING_KEY = "cookie";
	String COOKIE_ADD_TIME = "logintime";
	String PREFENCE_USER_STATE = "prefence_user_state";

	// 长连接重连标识
	String RECONNECT_STATE = "reconnect_state";
	/**
	 * Boolean values stored under RECONNECT_STATE: false marks failure and true marks success.
	 */
	boolean RECONNECT_STATE_FAIL = false;
	boolean RECONNECT_STATE_SUCCESS = true;

	// 数据接口相关
	int WEB_OVER_TIME = 1 * 60 * 1000;// 接口连接超时（ms）
	int MSG_RESEND_TIME = 5000;
	int LOGIN_OVER_TIME = 6000;
	int GEOUPMEMBER_GET_TIME = 1;
	String THREAD_NAME_IMAGE = "imagepost";

	// ---------------用户信息-缓存用户所用
	String LOGIN_SET = "zhxy_login_set";
	String LOG_NORMAL_FLAG = "logoutFlag";
	/**
	 * Opening and closing markers come in pairs. The payload sits between a marker and its
	 * matching FOOT string inside the message text, so both halves must change together.
	 */
	String VOICE_SIGN = "<voice_zhxy>";
	String VOICE_SIGN_FOOT = "</voice_zhxy>";
	String VOICE_TIME = "<voice_time_zhxy>";
	String VOICE_TIME_FOOT = "</voice_time_zhxy>";
	String VOICE_TIME_SPLIT = "卍";// 集合存储分隔符

	/**
	 * Web-link shares use three tagged parts (URL, title, picture), each with its own closing tag.
	 */
	String WEBLINK_URL = "<weblink_url_zhxy>";
	String WEBLINK_URL_FOOT = "</weblink_url_zhxy>";
	String WEBLINK_TITLE = "<weblink_title_zhxy>";
	String WEBLINK_TITLE_FOOT = "</weblink_title_zhxy>";
	String WEBLINK_PIC = "<weblink_pic_zhxy>";
	String WEBLINK_PIC_FOOT = "</weblink_pic_zhxy>";

	String PIC_SIGN = "<picture_zhxy>";
	String PIC_SIGN_FOOT = "</picture_zhxy>";

	String VIDEO_SIGN = "<video_zhxy>";
	String VIDEO_SIGN_FOOT = "</video_zhxy>";

	String LOCATION_SIGN = "<location_zhxy>";
	String LOCATION_SIGN_FOOT = "</location_zhxy>";

	String LOCATIONADDRESS_SIGN = "<locationaddress_zhxy>";
	String LOCATIONADDRESS_SIGN_FOOT = "</locationaddress_zhxy>";

	/**
	 * The namespace and element name identify a custom receipt child element inside chat packets.
	 */
	String MSG_KEY_TIME = "zhxymessage.time";
	String MSG_KEY_NAME_SPACE = "com.dranovan.cn.recvflag";
	String MSG_KEY_ELEMENT_NAME = "recvok";

	String MSG_KEY_GROUP_TYPE = "1";// 群聊消息
	String MSG_MUCMEMBERS_NAME_SPACE = "com.dranovan.cn.muc.members";
	/**
	 * This is the XMPP Message Carbons namespace, which copies messages to each device where the
	 * same account is signed in.
	 */
	String MSG_KEY_CARBONS_SPACE = "urn:xmpp:carbons:2"; // 多点登陆标识
	String MSG_ROOMS_NAME_SPACE = "com.dranovan.cn.rooms.all";

	// 用户自定义类
	String MSG_TYPE_KEY_NAME_SPACE = "com.dranovan.cn.msgtype";
	String MSG_TYPE_KEY_ELEMENT_NAME = "msgtype_zhxy";
	String MSG_TYPE_KEY_ELEMENT_CHILD_NAME = "msgtype";

	String MSG_URL_KEY_NAME_SPACE = "com.dranovan.cn.msgurl";
	String MSG_URL_KEY_ELEMENT_NAME = "msgurl_zhxy";
	String MSG_URL_KEY_ELEMENT_CHILD_NAME = "msgurl";

	String MSG_NEWS_KEY_NAME_SPACE = "com.dranovan.cn.msgnews";
	String MSG_NEWS_KEY_ELEMENT_NAME = "msgnews_zhxy";
	String MSG_NEWS_KEY_ELEMENT_CHILD_NAME = "details";

	String MSGCENTER_KEY_NAME_SPACE = "com.dranovan.cn.msgcenter";
	String MSGCENTER_KEY_ELEMENT_NAME = "msgcenter";

	String MSG_ATT_KEY_NAME_SPACE = "com.dranovan.cn.msgattrparams";
	String MSG_ATT_KEY_ELEMENT_NAME = "msgattrparams_zhxy";
	String MSG_ATT_KEY_ELEMENT_CHILD_NAME = "attrparams";

	/**
	 * Message content types are strings "1" to "7". They are separate from the int packet kinds
	 * above, which describe how a packet is routed.
	 */
	String MSG_TYPE_TEXT = "1";// 文本
	String MSG_TYPE_IMG = "2";// 图片
	String MSG_TYPE_VOICE = "3";// 语音
	String MSG_TYPE_LOCATION = "4";// 位置
	String MSG_TYPE_VIDEO = "5";// 视频后缀
	String MSG_TYPE_WEBLINK = "6";// 网页分享
	String MSG_TYPE_NEWS = "7";// 新闻

	String CHAR_TYPE_DEF = "1";
	String CHAR_TYPE_HEADLINE = "2";
	String CHAR_TYPE_GROUP = "3";

	String MSG_CENTER_URL = "http://" + DOMAIN_NAME + "/zhxy-msgcenter";// 消息中心地址
	/**
	 * The message-centre client ID and key are read from these constants together with
	 * MSG_CENTER_URL.
	 */
	String MSG_CENTER_CLIENT_ID = "YOUR_MSG_CENTER_CLIENT_ID";// 消息中心id
	String MSG_CENTER_CLIENT_KEY = "YOUR_MSG_CENTER_CLIENT_KEY";// 消息中心key
	String ITEM_TEXT_KEY = "urltitle";
	String ITEM_URL_KEY = "lasturl";// listitem 访问地址的key

	// 支付相关参数
	/** 将用到的key都可以在这里添加 **/

	String ACTION_PAYURL1 = "http://203.0.113.77:9001/zhxy-order/cloud/order/app/create.jhtml"; // 生成订单
	String ACTION_PAYURL2 = "http://203.0.113.77:9001/zhxy-order/cloud/order/app/payment.jhtml"; // 订单回调
	String ACTION_PAYWEB = "http://203.0.113.77:9001/zhxy-order/cloud/order/app/list.jhtml"; // 购买结果页面

	/** 支付方式 **/
	String PAY_ALI_PLUGIN_ID = "alipayDirectPlugin";// 支付宝支付
	String PAY_WEIXIN_PLUGIN_ID = "tenpayDirectPlugin";// 财付通
	/**
	 * Host and port only, with no scheme, unlike the full order URLs above.
	 */
	String PAY_DOMAIN_NAME = "203.0.113.77:9001";// 支付域名

}
