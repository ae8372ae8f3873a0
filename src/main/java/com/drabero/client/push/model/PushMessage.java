/*
 * Holds the values Gson reads from a push's JSON extras. MyReceiver copies each one into its own
 * fields, and missing numeric keys stay 0.
 */
package com.drabero.client.push.model;

public class PushMessage {
	public String questid; // 作业ID
	public String id;
	public int pushtype; // 推送类型，决定点击通知后的跳转
	public String url; // 资讯链接等url地址
	public String title;// 标题
	public String contentid;
	public int usertype; // 对方用户类型:1、老师，2、学生
	public int cateid; // 老师所属分类
	public int nodetype;
	public int opentype;
	public int _id;
	public int pid;
	public String name;
}
