package com.ctc.objects;

/**
 * 群聊天对象
 */
public class GroupChatObject {

}
