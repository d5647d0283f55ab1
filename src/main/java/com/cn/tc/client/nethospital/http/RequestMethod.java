/*
 * Relative endpoint paths in module/action form, one per server operation. The fields before
 * baiduPush_bind are non-final statics, so assigning one changes the path for every later use in
 * the process, while the rest are constants.
 */
package com.cn.tc.client.nethospital.http;

public class RequestMethod {
	//登录
	public static String login = "user/login";
	//注销
	public static String logout = "user/logout";
	//注册
	public static String register = "user/reg";
	//重置密码
	public static String resetpwd = "user/resetPwd";
	//修改密码
	public static String changepwd = "user/updatePwd";
	//编辑个人信息
	public static String updateinfo = "user/updateInfo";
	//首页数据
	public static String index = "index/index";
	/**
	 * Home-data path under the hibeauty module, parallel to index.
	 */
	public static String hibeauty_index = "hibeauty/index";
	/**
	 * Quick-appointment path, which sits under the index module rather than hibeauty.
	 */
	public static String quickAppointment = "index/quickAppointment";
	//验证码
	public static String verfycode = "user/getVerifyCode";
	//验证码校对
	public static String checkVerfycode = "user/checkVerifyCode";
	//更新用户头像
	public static String uploadavatar = "user/editAvatar";
	//上传语音
	public static String uploadIMfile = "public/uploadIMFile";
	//复诊
	public static String uploadFuzhen = "hibeauty/returnVisit";
	//加载预约结果
	public static String loadYuyue = "hibeauty/yuyue";
	//预约提示
	public static String appointmentWarning = "hibeauty/appointmentWarning";
	//加载病历
	public static String loadMedical = "hibeauty/medical";	
	//加载报告详情
	public static String loadReportDetail = "hibeauty/reportDetail";
	//加载治疗过程
	public static String loadTreatmentProcess = "hibeauty/treatmentProcess";
	//加载治疗方案
	public static String loadTreatmentPlan = "hibeauty/treatmentplan";
	//获取客服
	public static String getCustomerService = "gchat/getCustomerService";
	//绑定百度推送ID
	public static final String baiduPush_bind = "baiduPush/bind";
	//解绑百度推送ID
	public static final String baiduPush_unbind = "baiduPush/unbind";
	//反馈意见
	public static final String feedback_add = "feedback/add";	
	//更绑数据
	public static final String updateBindMob = "user/updateBindMob";	
	//软件更新检查
	public static final String version_check = "index/versionCheck";	
	//医院列表
	public static final String hibeauty_hospitals = "hibeauty/hospitals";	
	//医生列表
	public static final String hibeauty_doctors = "hibeauty/doctors";	
	//hibeauty就诊人列表
	public static final String hibeauty_patients = "hibeauty/patients";	
	//hibeauty更新就诊人
	public static final String hibeauty_savePatient = "hibeauty/savePatient";	
}
