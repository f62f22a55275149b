/*
 * Wraps one chat message and derives sender id, name and body from its raw text on demand; each
 * getter re-parses msgAll and overwrites its field. The expected text is
 * "<ctcid>:chatid<name>:chatname<body>". For example, "u1:chatidTom:chatnamehi" yields "u1", "Tom"
 * and "hi". The chat time is stamped once, at construction.
 */
package com.ctc.objects;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 聊天消息类，充当消息模型所需要的数据
 */
public class ChatMsgItem {
	
	private String ctcid = ""; //消息发送者， 针对群有效 
	private String chatid = "";  //群聊天ID，针对群聊天有效
	private String msgAll = "" ; //从服务器传回的完整消息
	private String name = "" ; //消息中取出来的聊天人
	private String msg = "" ; //消息中取出来的文本
	private String path = "" ; //语音文件的完整路径
	private String fileName ="";// 文件名称
	private String chatTime = ""; //聊天时间
	private int mode;  // 发送 还是 接收
	private int type; // 类型，是文本，还是语音
	

	/*
	 * @param chatid 群聊天ID
	 * @param msgAll 完整消息
	 * @param path 语音文件路径
	 * @param mode 发送 还是 接收
	 * @param type 类型，是文本，还是语音
	 */
	public ChatMsgItem(String chatid, String msgAll, String path,int mode, int type) {
		super();
		this.chatid = chatid;
		this.msgAll = msgAll;
		
		this.mode = mode;
		this.path = path;
		this.type = type;
		setChatTime();
	}

	public String getMsgAll() {
		return msgAll;
	}
	public void setMsgAll(String msgAll) {
		this.msgAll = msgAll;
	}
	
	
	/**
	 * Parses only when mode is 0, and in that case replaces any value stored by setName; other
	 * modes return the stored name. The offset 7 is the length of ":chatid". Without ":chatname",
	 * the fixed fallback name is used.
	 */
	public String getName() {
		if(this.mode==0){
			String nameStr = this.msgAll;
			if(nameStr.contains(":chatid"))
				nameStr = nameStr.substring(nameStr.indexOf(":chatid")+7,nameStr.length());
			if(nameStr.contains(":chatname")) 
				this.name = nameStr.substring(0, nameStr.indexOf(":chatname"));
			else
				this.name = "好友";
		}
				
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Works in every mode and takes everything after the 9-character ":chatname" marker. With no
	 * marker, the whole text is the message.
	 */
	public String getMsg() {
		if(msgAll.contains(":chatname"))
			this.msg = msgAll.substring(msgAll.indexOf(":chatname")+9,msgAll.length());
		else
		this.msg = msgAll;
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public String getFileName() {
		// Paths of 10 characters or fewer keep the stored fileName. If the path has no "/",
		// lastIndexOf gives -1 and the whole path is returned.
		if(this.path.length()>10){
			this.fileName =this.path.substring(this.path.lastIndexOf("/")+1, this.path.length());
			Log.v("ChatMsgItem","fileName"+this.fileName);
		}
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		
	}
	private String getTimeStr(){
		SimpleDateFormat    sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        return sdf.format( new Date(System.currentTimeMillis()) );
		
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime() {
		this.chatTime =getTimeStr();
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	/**
	 * Returns everything before ":chatid", or "no" when that marker is absent.
	 */
	public String getCtcid() {
		if(this.msgAll.contains(":chatid"))
			this.ctcid = this.msgAll.substring(0, this.msgAll.indexOf(":chatid"));
		else
			this.ctcid = "no";
		return ctcid;
	}

	public void setCtcid(String ctcid) {
		this.ctcid = ctcid;
	}

}
