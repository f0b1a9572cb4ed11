/*
 * Holds one chat message, with constants for its direction, state and type, and fills sender,
 * content, type and time from JSON. genMessageId builds the id from sender and time, so call it
 * after those are set, for example after parsing.
 */
package com.dalsalix.funny.business.atom;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfo {

	// 消息方向 从其他人发给自己的消息
	public final static int MESSAGE_DIRECTION_FROM = 0;
	// 消息方向 去 从自己发给别人的消息
	public final static int MESSAGE_DIRECTION_TO = 1;
	
	// 消息状态 未读
	public final static int MESSAGE_STATE_UNREAD = 1;
	// 消息状态 已读
	public final static int MESSAGE_STATE_READED = 2;
	// 消息状态 待发送
	public final static int MESSAGE_STATE_WAIT_SEND = 3;
	// 消息状态 发送失败
	public final static int MESSAGE_STATE_SEND_FAIL = 4;
	
	// 消息类型 文本
	public final static int MESSAGE_TYPE_TEXT = 1;
	// 消息类型 图像
	public final static int MESSAGE_TYPE_IMAGE = 2;
	// 消息类型 音频
	public final static int MESSAGE_TYPE_AUDIO = 3;
	// 消息类型 视频
	public final static int MESSAGE_TYPE_VIDEO = 4;

	// 消息id
	public String mMessageid;

	// 消息发送者的id
	public long mSenderUserid;

	// 消息内容
	public String mMessageContent;

	// 消息的时间点
	public int mActionTime;

	// 消息类型
	public int mMessageType;

	// 对方头像路径
	public String mSenderHeadImage;

	// 发送者的姓名
	public String mSenderName;

	// 与发送者的未读消息个数
	public int mSenderUnreadMessageNum;

	// 消息状态
	public int mMessageState;
	
	// 消息方向
	public int mMessageDirection;

	public MessageInfo() {
		mMessageid = "";
		mSenderUserid = 0;
		mMessageContent = "";
		mActionTime = 0;
		mMessageType = 0;
		mSenderHeadImage = "";
		mSenderName = "";
		mSenderUnreadMessageNum = 0;
		mMessageState = 0;
		// -1 matches neither direction constant, marking a message whose direction has not been
		// set.
		mMessageDirection = -1;
	}

	public void genMessageId() {
		// Sender 42 at time 1000 gives "42_1000".
		mMessageid = mSenderUserid + "_" + mActionTime;
	}

	public MessageInfo parseFromJsonObject(JSONObject oJson) {
		// Every key is required: a missing one throws JSONException, caught below, leaving that
		// and the later fields unset; a non-numeric userid throws NumberFormatException, which is
		// not caught and reaches the caller.
		try {

			mSenderUserid = Long.valueOf(oJson
					.getString("userid"));
			mMessageContent = oJson
					.getString("msg_content");
			mMessageType = oJson.getInt("msg_type");
			mActionTime = oJson.getInt("action_time");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return this;
	}
}
