/*
 * Central constants for the school office client: server endpoint URLs built by joining a host and
 * a context path, key names for fields in login responses and stored session data, user and
 * person-selection type codes, handler message codes, and local storage folders. Every URL that
 * reads only string literals and other such constants is a compile-time constant, so Java copies
 * its value into each class that uses it, and a changed host takes effect only after those classes
 * are rebuilt. The storage paths call Environment, so they are computed once, when the interface
 * is first initialized, and are not copied into callers.
 */
package com.dranovan.android.base.consts;

import android.os.Environment;

import java.io.File;

/**
 * 全局常量统一管理
 * 
 */
public interface ApplicationGlobal {

	/*********************** 登录相关 ****************************/
	// 服务器域名，域名改变只需在该处修改即可
	public final static String DOMAIN_NAME = "www.edu.example";

	/**
	 * Host used only for the relogin base, so it can be moved apart from DOMAIN_NAME; while both
	 * hold the same value, login and relogin reach the same host.
	 */
	public final static String REDOMAIN_NAME = "www.edu.example";

	/** 通用Action地址 */
	public final static String ACTION_URL = "http://" + DOMAIN_NAME
			+ "/zhxy-oa-mobile/";
	/**
	 * Relogin base: same scheme and host pattern as ACTION_URL but a different context path, so
	 * ACTION_RELOGIN_URL and ACTION_LOGIN_URL end in the same token path under two different
	 * applications.
	 */
	public final static String ACTION_REURL = "http://" + REDOMAIN_NAME
			+ "/zhxy-mobile/";

	/** 安全中心地址 */
	public final static String SAFE_ACTION_URL =
	"http://203.0.113.10/";

	/** 登录地址 */
	public final static String ACTION_LOGIN_URL = ACTION_URL + "oauth/token";

	/** 重新登录地址 */
	public final static String ACTION_RELOGIN_URL = ACTION_REURL
			+ "oauth/token";

	/** 内容头key值 */
	public final static String COOKIE_STRING_KEY = "cookie";

	/** 登陆成功后服务端返回Cookie过期时间key值 */
	public final static String COOKIE_TIME_KEY = "expires_in";

	/** token字段 */
	public final static String USER_ACCESS_TOKEN = "access_token";

	/** 用户id字段 */
	public final static String USER_ID = "id";

	/** nickname字段 */
	public final static String USER_NAME_KEY = "name";

	/** 手机号字段 */
	public final static String USER_MOBILE = "mobile";

	/** cookie添加时间字段 */
	public final static String COOKIE_ADD_TIME = "logintime";

	/**
	 * Key under which the user's type code is read and stored; the value is one of the USER_TYPE_*
	 * strings below, so compare it as a String, for example "1" for a teacher, not as a number.
	 */
	public final static String USER_TYPE_KEY = "type";

	/** 专员标示 */
	public final static String USER_TYPE_EDUADMIN = "6";

	/** 区县账户标示 */
	public final static String USER_TYPE_CITYADMIN = "3";

	/** 学校账户标示 */
	public final static String USER_TYPE_SCHOOLADMIN = "2";

	/** 教师标示 */
	public final static String USER_TYPE_TEACHER = "1";

	/** 家长标示 */
	public final static String USER_TYPE_PARENT = "5";

	/**
	 * Negative type code alongside the super-admin and registration codes; all type codes must
	 * stay distinct strings, or a type check would match two roles.
	 */
	public final static String USER_TYPE_TEMP = "-100";

	/** 省级账户标示 */
	public final static String USER_TYPE_PROV = "4";
	/** 超级管理员标示 */
	public final static String USER_TYPE_SUPERADMIN = "-1";

	/** 注册成功标示 */
	public final static String USER_TYPE_REGISTER = "-2";

	/** 用户真实姓名 */
	public final static String USER_TRUENAME = "username";

	/**
	 * Key for the user's area code, kept next to the other user fields read after login.
	 */
	public final static String USER_AREACODE_KEY = "areaCode";

	/** 头像字段 */
	public final static String USER_HEADPIC = "headPic";

	/**
	 * Login timeout in milliseconds: 6000 is 6 seconds, the same as OVER_TIME and a tenth of
	 * WEB_OVER_TIME.
	 */
	public final static int LOGIN_OVER_TIME = 6000;// 网络访问的超时时间（毫秒）

	/** 登录信息键-密码字段 */
	public final static String PASS_WORD_KEY = "userPwd";

	/** 对象传递键-文本字段 */
	public final static String ITEM_TEXT_KEY = "lasturl";

	// 拍照文件存储路径
	public static final String SAVE_IMAGE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separatorChar;

	// 路径
	public static final String FILE_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/zhxy/";

	/** 图片存储路径 */
	public static final String IMGPATH = FILE_DIR + "picture/";

	/** 语音存储文件路径 */
	public static final String RECORDPATH = FILE_DIR + "voice/";

	/** 日志记录 */
	public static final String LOG_PATH = FILE_DIR + "log/";

	/** 文件存储 */
	public static final String FILEPATH = FILE_DIR + "file_temp/";

	/*********************** 应用级常量 ****************************/
	/** 打开/完成 */
	public static final int data_obtained = 17;

	/** 暂无数据 */
	public static final int data_missed = 18;

	/** 无权访问 */
	public static final int no_permission = 19;

	/** 数据上传成功 */
	public static final int upload_success = 20;

	/** 该回复已到过学校 */
	public static final int finish_parent = 21;

	/** 获取gps成功 */
	public static final int gps_obtained = 22;

	/** 获取gps超时 */
	public static final int gps_timeout = 23;

	/** 签到成功 */
	public static final int sign_success = 24;

	/** 签到失败 */
	public static final int sign_failed = 25;

	/** 添加留言成功 */
	public static final int leave_success = 34;

	/** 添加留言失败 */
	public static final int leave_failed = 35;

	/** 上传图片成功 */
	public static final int uploadimage_success = 36;

	/** 上传图片失败 */
	public static final int uploadimage_failed = 37;

	/** 删除成功 */
	public static final int delete_suc = 38;

	/** 删除失败 */
	public static final int delete_fail = 39;

	/** Cookie过期时长 */
	public final static long COOKIE_OVER_TIME = 3000000L;

	/** 服务协议成功标志 */
	public final static String PROTOCOL_SUCCESS = "0";

	/** 访问网络超时时间 */
	public final static int WEB_OVER_TIME = 60 * 1000;

	/*********************** 个人中心 ************************************/
	/**
	 * 门户站内获取缓存数据时间-班级
	 */
	public final static String COME_FROM_LOADGRADETIME = "loadgradetime";

	/**
	 * URL
	 */
	public final static String COME_FROM_BACKLOADURL = "backloadurl";

	/**
	 * 回退操作
	 */
	public final static String COME_FROM_BACKSERVICE = "backservice";

	/**
	 * 门户站内获取缓存数据时间-人员
	 */
	public final static String COME_FROM_LOADPERSONTIME = "loadpersontime";

	/**
	 * 门户站内获取缓存数据时间-学校
	 */
	public final static String COME_FROM_LOADSCHOOLTIME = "loadschooltime";

	/**
	 * 门户站内返回界面的判断（人员列表）
	 */
	public final static String COME_FROM_BACKLOADPERSONLIST = "backloadpersonlist";

	/**
	 * 门户站内返回界面的判断（人员名称列表）
	 */
	public final static String COME_FROM_BACKLOADPERSONNAMELIST = "backloadpersonnamelist";

	/**
	 * 门户站内返回界面的判断（人员类型：老师、学生、家长）
	 */
	public final static String COME_FROM_BACKLOADTYPE = "backloadpersontype";

	/**
	 * 获取用户对应角色的请求地址
	 */
	public final static String ACTION_UserGet = ACTION_URL
			+ "client/clientData/getIdentityList";

	/**
	 * 获取研修用户身份对应的请求地址
	 */
	public final static String ACTION_CGUT = ACTION_URL
			+ "client/clientData/selectIdentity/";

	/**
	 * 获取我的成绩的URL
	 */
	public final static String ACTION_WDCJ = ACTION_URL
			+ "client/oaExam/doIndex";

	/**
	 * 获取我的相册的URL
	 */
	public final static String ACTION_WDXC = ACTION_URL
			+ "client/album/select";

	/**
	 * 通过原版相册模块获取我的相册的URL
	 */
	public final static String ACTION_OASELECTALBUM = ACTION_URL
			+ "client/oaClassAlbum/doselectAlbum";

	/**
	 * 获取我的视频的URL
	 */
	public final static String ACTION_WDSP = ACTION_URL + "client/video/index";

	/**
	 * 获取我的工资的URL
	 */
	public final static String ACTION_WDGZ = ACTION_URL
			+ "client/oaPayrollBasis/select";

	/**
	 * 发表作业的URL
	 */
	public final static String ACTION_HOMEWORK_GET = ACTION_URL
			+ "client/assignment/update";

	/**
	 * 保存作业的URL
	 */
	public final static String ACTION_HOMEWORK_SAVE = ACTION_URL
			+ "client/assignment/save";

	/**
	 * 发表点评的URL
	 */
	public final static String ACTION_REVIEW_GET = ACTION_URL
			+ "client/comment/view";

	/**
	 * 发表点评的URL2
	 */
	public final static String ACTION_REVIEW_SAVE = ACTION_URL
			+ "client/oaComment/save";

	/**
	 * 我的评语的URL
	 */
	public final static String ACTION_WDPY = ACTION_URL
			+ "client/oaComment/select";

	/**
	 * 我的评语的URL2
	 */
	public final static String ACTION_WDPY_FBPY = ACTION_URL
			+ "client/comment/list";

	/**
	 * 作业布置的URL
	 */
	public final static String ACTION_BZZY = ACTION_URL
			+ "client/assignment/doGetAssignmentList";

	/**
	 * 发表作业的URL
	 */
	public final static String ACTION_BZZY_FBZY = ACTION_URL
			+ "client/comment/list";

	/**
	 * 我的课表的URL
	 */
	public final static String ACTION_WDKB = ACTION_URL
			+ "client/oaCourseSchedule/doGetMyLessonPlan";

	/**
	 * 获取课程项
	 */
	public final static String ACTION_HOMEWORK_CourseItem_GET = ACTION_URL
			+ "client/assignment/doGetCourseItem";

	/**
	 * 获取课程类型
	 */
	public final static String ACTION_HOMEWORK_CourseType_GET = ACTION_URL
			+ "client/assignment/doGetCourseType";

	/**
	 * 找回密码时保存新密码的请求地址
	 */
	public final static String ACTION_FINDPWD_SAVE = "http://"
			+ DOMAIN_NAME
			+ "/zhxy/system/userinfo/retrievePassword/setNewPasswordForPortal";

	/**
	 * 保存个人照片的URL
	 */
	public final static String ACTION_MYPHOTO_SAVE = ACTION_URL
			+ "client/psPersonPhoto/save";

	/**
	 * 得到该区县的所有学校
	 */
	public final static String ACTION_SchList = ACTION_URL
			+ "client/oaCommon/getAllSchsOfEduMaster";

	/**
	 * 获取所有学校对应的年级
	 */
	public final static String ACTION_TeacherGrade = ACTION_URL
			+ "client/oaCommon/getAllGradeSelectItems";

	/**
	 * 得到年级的所有教师
	 */
	public final static String ACTION_Teacher = ACTION_URL
			+ "client/oaCommon/getAllTechsOfGrade";

	/**
	 * 得到该区县所有年级的班级
	 */
	public final static String ACTION_TeacherGradeClassGet = ACTION_URL
			+ "client/oaCommon/getGradeAndClassSelectItems";

	/**
	 * 得到该区县所有年级
	 */
	public final static String ACTION_TeacherGradeGet = ACTION_URL
			+ "client/oaCommon/getGradeSelectItems";

	/**
	 * 按班级获取学生
	 */
	public final static String ACTION_StuByGrade = ACTION_URL
			+ "client/oaCommon/getStuByGrade/{classCode}";

	/**
	 * 查询该老师所教的所有学生
	 */
	public final static String ACTION_TeacherGradeStu = ACTION_URL
			+ "client/oaCommon/getAllStuByTechId";

	/**
	 * 获取班级选项
	 */
	public final static String ACTION_GradeByTechId = ACTION_URL
			+ "client/oaCommon/getClassSelectItems";
	/**
	 * 获取我的组选项
	 */
	public final static String ACTION_BX_DEPT = ACTION_URL
			+ "client/oaCommon/getMyGroupSelectItems";

	/**
	 * 获取用户自定义组
	 */
	public final static String ACTION_UserDefinedGroup = ACTION_URL
			+ "client/oaCommon/doGetGroup";

	/**
	 * 获取用户自定义组成员
	 */
	public final static String ACTION_UserDefinedMembers = ACTION_URL
			+ "client/oaCommon/doGetGroupStu";

	/**
	 * 查询用户自定义组里的人员
	 */
	public final static String ACTION_Members = ACTION_URL
			+ "client/oaCommon/getAllMembersOfGroup";

	/**
	 * 得到所有学校领导
	 */
	public final static String ACTION_AllSchMaster = ACTION_URL
			+ "client/oaCommon/doGetAllSchMaster";

	/**
	 * 根据编码得到所有教师
	 */
	public final static String ACTION_SCHALLTECHER = ACTION_URL
			+ "client/oaCommon/getAllTechsByCode";

	/**
	 * 根据学校获取教师
	 */
	public final static String ACTION_TechBySchid = ACTION_URL
			+ "client/oaCommon/getStuByGrade/{classCode}";

	/**
	 * 根据学校获取部门
	 */
	public final static String ACTION_DeptBySchid = ACTION_URL
			+ "client/oaCommon/getStuByGrade/{classCode}";

	/**
	 * 根据学校获取所有组
	 */
	public final static String ACTION_MembersGroup = ACTION_URL
			+ "client/oaCommon/getAllGroupSelectItems";

	/** 创建人员选择的类型——教师 */
	public final static String SELECT_PERSON_TECHER = "1";

	/** 创建人员选择的类型——学生 */
	public final static String SELECT_PERSON_STUDENT = "2";

	/** 创建人员选择的类型——部门 */
	public final static String SELECT_PERSON_DEPT = "0";

	/**
	 * Class choice in the person-selection codes; these codes run 0 to 5 plus 7, and each must
	 * stay unique because a selection screen tells the kinds apart by their string value.
	 */
	public final static String SELECT_PERSON_CLASS = "4";

	/** 创建人员选择的类型——组 */
	public final static String SELECT_PERSON_GROUP = "3";

	/** 创建人员选择的类型——校领导 */
	public final static String SELECT_PERSON_SCHADMIN = "5";

	/** 创建人员选择的类型——全员 */
	public final static String SELECT_PERSON_ADMIN = "7";

	/*********************** 办公 ************************************/
	/**
	 * 考勤记录的URL
	 */
	public final static String ACTION_SPKQ = ACTION_URL
			+ "client/checktimeLog/select";

	/**
	 * 我的日程的URL
	 */
	public final static String ACTION_WDRL = ACTION_URL
			+ "client/oaSchedule/scheduleSelect";

	/** 通讯录 */
	/**
	 * 通讯录的URL
	 */
	public final static String ACTION_TXL = ACTION_URL
			+ "client/oaAddrbook/select";

	/** 信息互动 */
	/**
	 * 发送信息的URL
	 */
	public final static String ACTION_XXHD_FSXX = ACTION_URL
			+ "client/oaCommunication/add";

	/**
	 * 我的收件箱的URL
	 */
	public final static String ACTION_XXHD_SJX = ACTION_URL
			+ "client/receiver/index";

	/**
	 * 我的发件箱的URL
	 */
	public final static String ACTION_XXHD_FJX = ACTION_URL
			+ "client/oaCommunication/select";

	/** 邮箱 */
	/**
	 * 邮箱
	 */
	public final static String ACTION_WDXX = ACTION_URL
			+ "client/oaEmailOwner/inbox";
	/**
	 * Same inbox path as ACTION_WDXX, so both names reach one endpoint; changing one leaves the
	 * other on the old path.
	 */
	public final static String ACTION_WDXX_SJX = ACTION_URL
			+ "client/oaEmailOwner/inbox";
	// 垃圾箱
	public final static String ACTION_WDXX_LJX = ACTION_URL
			+ "client/oaEmailOwner/spam";
	/**
	 * Draft folder of the mailbox, built from ACTION_URL like the other mailbox lists.
	 */
	public final static String ACTION_WDXX_CGX = ACTION_URL
			+ "client/oaEmailOwner/drafts";
	/**
	 * Sent-mail folder; with the inbox, spam and drafts constants it covers the four mailbox
	 * lists.
	 */
	public final static String ACTION_WDXX_FJX = ACTION_URL
			+ "client/oaEmailOwner/outbox";
	// 发送保存的地址------------------------------------------
	public final static String ACTION_EMAIL_SAVE = ACTION_URL
			+ "client/oaEmail/doSend";
	// 草稿保存地址---------------
	public final static String ACTION_CGEMAIL_SAVE = ACTION_URL
			+ "client/oaEmail/doDrafts";
	/**
	 * Loads one saved draft, the read side of ACTION_CGEMAIL_SAVE.
	 */
	public final static String ACTION_CGEMAIL_GET = ACTION_URL
			+ "client/oaEmail/getDraft";
	/**
	 * Ends with a slash, so whatever the caller appends becomes a new path segment after the get
	 * path.
	 */
	public final static String ACTION_CGEMAIL_HF_GET = ACTION_URL
			+ "client/oaEmail/get/";

	// 通知公告
	public final static String ACTION_TZGG = ACTION_URL
			+ "client/oaNoticeReceiver/select";

	/**
	 * Same path as ACTION_TZGG; the notice list and the notice home both read received notices.
	 */
	public final static String ACTION_TZGG_TZLB = ACTION_URL
			+ "client/oaNoticeReceiver/select";

	/**
	 * Publishes a notice, the add action of the notice module, while ACTION_TZGG_GGGL below lists
	 * notices through its select action.
	 */
	public final static String ACTION_TZGG_FBGG = ACTION_URL
			+ "client/oaNotice/add";

	/**
	 * Notice management list: it calls select on the notice module itself rather than on the
	 * receiver module used by ACTION_TZGG.
	 */
	public final static String ACTION_TZGG_GGGL = ACTION_URL
			+ "client/oaNotice/select";

	/** 出差公出申请 */
	public final static String ACTION_CCSQ_WYCC = ACTION_URL
			+ "client/oaTrip/add";

	/**
	 * Lists the user's own trip requests; ACTION_CCSQ_WYCC above submits them.
	 */
	public final static String ACTION_CCSQ_WDCC = ACTION_URL
			+ "client/oaTrip/select";

	/** 办公物品申请 */
	public final static String ACTION_WPSL_WYSL = ACTION_URL
			+ "client/oaGoodsApplication/add";

	/**
	 * Lists the user's own office-goods requests, paired with the add endpoint above.
	 */
	public final static String ACTION_WPSL_WDSL = ACTION_URL
			+ "client/oaGoodsApplication/select";

	/** 会议室申请 */
	public final static String ACTION_HYS = ACTION_URL
			+ "client/oaMeeting/add";

	/**
	 * Same path as ACTION_HYS, so both names submit a meeting-room request.
	 */
	public final static String ACTION_HYS_WYSQ = ACTION_URL
			+ "client/oaMeeting/add";

	/**
	 * Lists the user's own meeting-room requests through the meeting module's select action.
	 */
	public final static String ACTION_HYS_WDSQ = ACTION_URL
			+ "client/oaMeeting/select";

	/**
	 * The user's meetings come from the meeting-member module's scheduler action, not from the
	 * meeting module.
	 */
	public final static String ACTION_HYS_WDHY = ACTION_URL
			+ "client/oaMeetingMember/scheduler";

	/** 用车申请 */
	public final static String ACTION_YCSQ_WYYC = ACTION_URL
			+ "client/oaCarApplication/add";

	/**
	 * Lists the user's own car requests, paired with ACTION_YCSQ_WYYC.
	 */
	public final static String ACTION_YCSQ_WDYC = ACTION_URL
			+ "client/oaCarApplication/select";

	/** 请假申请 */
	public final static String ACTION_QJSQ_WYQJ = ACTION_URL
			+ "client/oaLeaveApplication/add";

	/**
	 * Leave list calls allSelect where most other "my requests" lists call select.
	 */
	public final static String ACTION_QJSQ_WDQJ = ACTION_URL
			+ "client/oaLeaveApplication/allSelect";

	/** 采购申请 */
	public final static String ACTION_CGSQ_WYCG = ACTION_URL
			+ "client/oaPurchase/add";

	/**
	 * Lists the user's own purchase requests, paired with ACTION_CGSQ_WYCG.
	 */
	public final static String ACTION_CGSQ_WDCG = ACTION_URL
			+ "client/oaPurchase/select";

	/** 其他申请 */
	public final static String ACTION_QTSQ_WYSQ = ACTION_URL
			+ "client/oaOtherApplication/add";

	/**
	 * Lists the user's other requests through the select action.
	 */
	public final static String ACTION_QTSQ_WDSQ = ACTION_URL
			+ "client/oaOtherApplication/select";

	/**
	 * Save action of the other-request module, distinct from its add action in ACTION_QTSQ_WYSQ.
	 */
	public final static String ACTION_QTSQ_SAVE = ACTION_URL
			+ "client/oaOtherApplication/save";

	/** 公务流转 */
	public final static String ACTION_GWLZ_WDGW = ACTION_URL
			+ "client/oaOfficdocReceiver/select";

	/**
	 * Document-handling endpoint: the manage action of the document module, while ACTION_GWLZ_WDGW
	 * lists documents from the receiver module.
	 */
	public final static String ACTION_GWLZ_GWBL = ACTION_URL
			+ "client/oaOfficdoc/manage";

	/** 设备名称1 */
	public final static String ACTION_SBMC1 = ACTION_URL
			+ "client/oaCommon/getEquTypeList";

	/** 设备名称2 */
	public final static String ACTION_SBMC2 = ACTION_URL
			+ "client/oaCommon/getEquList";

	/** 日常报修 */
	public final static String ACTION_RCBX_DSPBX = ACTION_URL
			+ "client/oaEquipmentRepair/getDealList";

	/**
	 * Repairs already handled; ACTION_RCBX_DSPBX above returns those still to handle.
	 */
	public final static String ACTION_RCBX_YSPBX = ACTION_URL
			+ "client/oaEquipmentRepair/getDealedList";

	/**
	 * Opens a new repair request through prepareSelect; the filled form is sent to
	 * ACTION_WYBX_SAVE.
	 */
	public final static String ACTION_RCBX_WYBX = ACTION_URL
			+ "client/oaEquipmentRepair/prepareSelect";

	/**
	 * Same path as ACTION_RCBX below; both list all repair requests.
	 */
	public final static String ACTION_RCBX_WDBX = ACTION_URL
			+ "client/oaEquipmentRepair/allSelect";

	/**
	 * Duplicate of ACTION_RCBX_WDBX, kept as its own name so changes must be made to both.
	 */
	public final static String ACTION_RCBX = ACTION_URL
			+ "client/oaEquipmentRepair/allSelect";

	/**
	 * Saves a repair request built from the form that ACTION_RCBX_WYBX prepares.
	 */
	public final static String ACTION_WYBX_SAVE = ACTION_URL
			+ "client/oaEquipmentRepair/save";

	/**
	 * Loads one repair request through the get action of the same module.
	 */
	public final static String ACTION_WYBX_GET = ACTION_URL
			+ "client/oaEquipmentRepair/get";

	/** 审批 */
	/** 出差审批 */
	public final static String ACTION_CCBL_DSPCC = ACTION_URL
			+ "client/oaTrip/approveList";

	/**
	 * Approved trips; approval lists pair approveList for pending items with approvedList for
	 * finished ones, here and in each module below.
	 */
	public final static String ACTION_CCBL_YSPCC = ACTION_URL
			+ "client/oaTrip/approvedList";

	/** 办公物品审批 */
	public final static String ACTION_WPBL_DSPSL = ACTION_URL
			+ "client/oaGoodsApplication/approveList";

	/**
	 * Goods requests already approved, paired with ACTION_WPBL_DSPSL.
	 */
	public final static String ACTION_WPBL_YSPSL = ACTION_URL
			+ "client/oaGoodsApplication/approvedList";

	/** 用车审批 */
	public final static String ACTION_YCBL_DSPYC = ACTION_URL
			+ "client/oaCarApplication/approveList";

	/**
	 * Car requests already approved, paired with ACTION_YCBL_DSPYC.
	 */
	public final static String ACTION_YCBL_YSPYC = ACTION_URL
			+ "client/oaCarApplication/approvedList";

	/** 请假审批 */
	public final static String ACTION_QJBL_DSPQJ = ACTION_URL
			+ "client/oaLeaveApplication/approveList";

	/**
	 * Leave requests already approved, paired with ACTION_QJBL_DSPQJ.
	 */
	public final static String ACTION_QJBL_YSPQJ = ACTION_URL
			+ "client/oaLeaveApplication/approvedList";

	/** 采购审批 */
	public final static String ACTION_CGBL_DSPCG = ACTION_URL
			+ "client/oaPurchase/approveList";

	/**
	 * Purchase requests already approved, paired with ACTION_CGBL_DSPCG.
	 */
	public final static String ACTION_CGBL_YSPCG = ACTION_URL
			+ "client/oaPurchase/approvedList";

	/** 其他申请审批 */
	public final static String ACTION_SQBL_DSPSQ = ACTION_URL
			+ "client/oaOtherApplication/approveList";

	/**
	 * Other requests already approved, the last pending and approved pair in this set.
	 */
	public final static String ACTION_SQBL_YSPSQ = ACTION_URL
			+ "client/oaOtherApplication/approvedList";

	/** 视频监控播放时间判断 */
	public final static String ACTION_KFKT_CAMPLAYTIMECONTROL = ACTION_URL
			+ "client/videomonitor/isValidTimeToPlay";

	/** 获取视频监控摄像头 */
	public final static String ACTION_KFKT = ACTION_URL
			+ "client/videomonitor/select";

	/*********************** 公共 ************************************/
	public final static String ACTION_XX = ACTION_URL
			+ "client/oaNotice/getHomePageNotices";

	// 班级相册
	public final static String ACTION_CLASSPHOTO_SAVE = ACTION_URL
			+ "client/oaClassPhoto/save";
	/*********************** end ************************************/
	/*
	 * 版本更新
	 */
	public final static String VERSION_SERVLET_ADDRESS = ACTION_URL
			+ "client/public/upgradedVersion";
	/**
	 * Built from DOMAIN_NAME without a trailing slash, so a path appended to it must begin with a
	 * slash.
	 */
	public final static String APK_URL_PRE = "http://" + DOMAIN_NAME
			+ "/static";

	/*
	 * 推送相关
	 */
	public final static String APP_FORM_JYY = "appform_jyy";

	/*
	 * 主app包名
	 */
	public final static String MAIN_APP_PACKAGE = "com.dranovan.zhxydywx";

	// 请求超时时间
	public final static int OVER_TIME = 6000;

	// 分页大小
	public final static int PAGE_SIZE = 6;

	/*
	 * 退出登录标志
	 */
	public final static String LOG_NORMAL_FLAG = "logoutFlag";

	// 请求找回密码时获取id的请求地址
	public final static String ACTION_FINDPWD_GETUSERID  =
	"http://"
	+ DOMAIN_NAME
	+ "/zhxy/system/userinfo/retrievePassword/checkAccountForPortal";

	/** 安全中心 */
	public final static String SAFE_GETVIDEOOPEN_URL =
	"http://203.0.113.10:8066/app_wap/videoOpenTime.aspx";

	/**
	 * Written out in full rather than from SAFE_ACTION_URL, so changing that base does not move
	 * this URL; it uses the default port while SAFE_GETVIDEOOPEN_URL names its own port.
	 */
	public final static String SAFE_OPENVIDEOLOG_URL =
	"http://203.0.113.10/app_wap/openVideoLog.aspx";

	/**
	 * Also hard-coded with the same host, so a host change must be made here as well.
	 */
	public final static String SAFE_ENDVIDEOLOG_URL =
	"http://203.0.113.10/app_wap/endVideoLog.aspx";

	/**
	 * Hard-coded like the other safe-center pages; the four URLs must be updated together.
	 */
	public final static String SAFE_CHECKVIDEOOPEN_URL =
	"http://203.0.113.10/app_wap/CheckVideoOpen.aspx";

}
