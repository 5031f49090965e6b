/*
 * Holds the relative paths of the server endpoints, one string constant each, with the action
 * noted beside it. Nothing here joins a path to a host, so the final URL depends on how a caller
 * concatenates it. Some values start with '/' and some do not. Several paths appear under more
 * than one constant name, so a change to one endpoint may need every matching constant updated.
 */
package com.tornelio.dalingjie.constant;

public class HttpUrl {
	/**
	 * The trailing '?' lets a query string be appended straight on, giving for example
	 * Card/login?key=value; the other paths here have no '?'.
	 */
	public static final String LOGIN_URL = "Card/login?";// 登录
	/**
	 * Also ends in '?', so parameters can be appended without adding a separator.
	 */
	public static final String SYNCHRONIZATION_URL = "EssentialData/synchronization?";// 同步
	public static final String UPDATECARDINFO_URL = "Card/updateCardInfo";// 更新名片信息
	public static final String CARDCASE_URL = "Card/cardcase";// 名片夹
	public static final String ADD_ADDRESSBOOK_URL = "Card/addAddressBook";//上传手机名单
	public static final String DELORMARK_URL = "Card/delOrRemark";//删除名片/标注
	public static final String ADD_FEEDBACK_URL = "Card/addFeedback";//意见反馈
	public static final String SEARCH_NAME_URL = "Card/searchByName";//名字查询
	public static final String LOOKSUBJECTDETAILS_URL = "Card/lookSubjectDetails";//获取帖子详情
	/**
	 * Verification codes come from the SendMessage path, not Card.
	 */
	public static final String SENDAUTHCODE_URL = "SendMessage/sendAuthcode";//获取验证码
	/**
	 * Registration and forgotten-password requests go to the Register path instead of Card.
	 */
	public static final String REGISTERHANDLE_URL = "/Register/registerHandle";//注册
	public static final String FORGETPASSWORD_URL = "/Register/forgetPassword";//忘记密码
	public static final String ALERTPASSWORD_URL = "/Card/alterPassword";//修改密码
	public static final String ALTTERMOBILE_URL = "/Card/alterMobile";//修改手机号
	public static final String PRIVACYSETTING_URL="/Card/privacySettings";//隐私设置
	public static final String ESTABLISHORJOINFLOCK_URL="/Card/establishOrJoinFlock";//圈子建立与加入
	public static final String UPLOADHEAD_URL = "Card/uploadHeadPortrait";//上传头像
	public static final String GETCARDDETAILS_URL="Card/getCardDetails";//查看名片详情
	/**
	 * Points at the same path as newRelationships_URL below.
	 */
	public static final String NEWrELATIONSHOPS_URL ="/Card/newRelationships";//新朋友
	/**
	 * The same string as ONE_TO_ONE_EXCHANGE_url, so both constants reach one endpoint.
	 */
	public static final String ONETOONEEXCHANGE_URL ="/Card/oneToOneExchange";//获取一对一审核
	
	public static final String AGREEDTOSWAPCARD_URL ="Card/agreedToSwapCard";//同意交换名片
	public static final String LOOKCIRCLEMEMBER_URL ="/Card/lookCircleMember";//查看圈子成员
	public static final String JOINSUBJECT_URL ="/Card/joinSubject";//回复主题
	public static final String GETCIRCLEINFO_URL ="/Card/getCircleInfo";//获取圈子信息
	public static final String GETCREATE_JOINCIRCLE_URL ="/Card/getCreateOrJoinCircle";//获取已创建与加入圈子
	public static final String PUBLISHCOMMENT_URL ="/Card/publishComment";//回复圈子评论
	public static final String PUBLICACTIVITY_URL ="/Card/publishActivity";//发布邀请函
	public static final String PUBLISHSUBJECT_URL ="/Card/publishSubject";//发布主题
	public static final String RADARSEARCH_URL ="/Card/radarSearch";//雷达搜索
	public static final String AGREEApply_URL ="/Card/agreeApply";//同意申请
	public static final String ACTIVITYENROLL_URL ="/Card/activityEnroll";//活动报名
	public static final String RECOMMENDGET_URL ="/Card/recommendGet";//获取推荐
	public static final String CREATEINVITE_URL ="/Card/createInvite";//活动创建
	public static final String CREATECIRCLE_URL ="/Card/createCircle";//圈子创建
	public static final String RECOMMEND_URL ="/Card/recommend";//推荐
	public static final String SENDMESSAGE_URL ="/Card/sendMessage";//发送消息
	public static final String GETMESSAGE_URL ="/Card/getMessages";//获取消息列表
	public static final String DIALOGUE_DETAIL_URL ="/Card/dialogueDetails";//两人之间的聊天信息
	public static final String GETPART_INVISIBLE_URL ="/Card/getPartInvisible";//是否邀请 小函是否可见
	/**
	 * A different endpoint from user_recommand_url: this path ends in userRecommendGet and has no
	 * leading '/'.
	 */
	public static final String USER_RECOMMEND_URL ="Card/userRecommendGet";//用户推荐
	public static final String XINRELATION_URL ="/Card/xinRelation";//新朋友添加
	/**
	 * Identical to ONETOONEEXCHANGE_URL.
	 */
	public static final String ONE_TO_ONE_EXCHANGE_url ="/Card/oneToOneExchange";//一对一交换
	public static final String QUITCIRCLE_URL ="/Card/quitCircle";//退出圈子
	/**
	 * The same path as UPDATECARDINFO_URL, but with a leading '/'.
	 */
	public static final String UPDATE_CARD_INFO_URL ="/Card/updateCardInfo";//更新名片信息
	
	/**
	 * Identical to NEWrELATIONSHOPS_URL.
	 */
	public static final String newRelationships_URL ="/Card/newRelationships";//新朋友推送
	public static final String externalRequestSync_url ="/Card/externalRequestSync";//拿到异地查询结果
	/**
	 * The same path as SEARCH_NAME_URL, plus a leading '/'.
	 */
	public static final String searchByName_url ="/Card/searchByName";//名字查询
	public static final String get_requeststate_URL="/Card/getRequestState";//查询推送
	/**
	 * Ends in userRecommend, unlike USER_RECOMMEND_URL, which ends in userRecommendGet.
	 */
	public static final String user_recommand_url="/Card/userRecommend";//用户推荐
	public static final String quitGroup_url="Card/quitGroup";//退出群组成员
	public static final String quitRadar_url="Card/quitRadar";//退出雷达
	public static final String quitOnetoone_url="Card/quitOnetoone";//退出一对一交换
	public static final String get_topics_activity_url="/Card/getTopicsOrActivity";//主题
	/**
	 * The same path as ESTABLISHORJOINFLOCK_URL, minus the leading '/'.
	 */
	public static final String establishOrJoinFlock_URL="Card/establishOrJoinFlock";//群组邀请  
	public static final String radarSearch_url="card/radarSearch";//雷达搜索
	public static final String apply_joinCircle_url="/Card/applyJoinCircle";//申请入群
	public static final String search_circle_url="/Card/searchCircle";//搜索圈子
	/**
	 * The same path as UPLOADHEAD_URL, plus a leading '/'.
	 */
	public static final String uploadHeadPortrait_URL="/Card/uploadHeadPortrait";//上传头像
}
