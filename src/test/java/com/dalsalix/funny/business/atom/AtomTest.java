/*
 * Checks how the atom classes parse JSON and how they turn coded fields into words using the app's
 * resources. It covers a User round trip and its local image file names, the list and item forms
 * of FunnyItem, and MessageInfo ids. A few TimeTools and JsonTools calls are checked as well.
 */
package com.dalsalix.funny.business.atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalsalix.funny.business.api.NationAreaApi;
import com.dalsalix.funny.toolkits.JsonTools;
import com.dalsalix.funny.toolkits.MD5Util;
import com.dalsalix.funny.toolkits.TimeTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtomTest
{
	@Test
	public void userJsonRoundTripsAndItsCodedFieldsReadAsWords() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// The userid comes as the string "42" while the other codes are numbers, and the parse
		// accepts both.
		User user = new User().parseFromJsonObject(new JSONObject("{\"userid\": \"42\", \"name\": \"小明\", \"gender\": 1, \"age\": 28,"
				+ " \"height\": 175, \"weight\": 8, \"income\": 3, \"degree\": 3, \"profession\": 1, \"people_type\": 1,"
				+ " \"civil_state\": 1, \"house_state\": 2, \"emotion_state\": 1, \"blood_type\": 3, \"online\": 1,"
				+ " \"born_area_code\": 440103, \"live_area_code\": 0, \"birth_year\": 1996, \"birth_mon\": 3, \"birth_day\": 7,"
				+ " \"demand_age_begin\": 0, \"demand_age_end\": 30, \"demand_height_begin\": 160, \"demand_height_end\": 170,"
				+ " \"demand_income_level\": 2, \"demand_degree_level\": 2, \"images\": [\"http://a/1.png\"], \"distance\": 3}"));

		assertEquals(42, user.mUserid);
		assertEquals("男", user.getGenderWord(context));
		assertEquals("28岁", user.getAgeWord(context));
		assertEquals("175厘米", user.getHeightWord(context));
		// Weight code 8 has no word, so the getter returns null instead of throwing.
		assertNull(user.getWeightWord(context));
		assertEquals("5000-10000元", user.getIncomeWord(context));
		assertEquals("本科", user.getDegreeWord(context));
		assertEquals("计算机/互联网", user.getProfessionWord(context));
		assertEquals("汉族", user.getPeopleTypeWord(context));
		assertEquals("未婚", user.getCivilStateWord(context));
		assertEquals("租房", user.getHouseWord(context));
		assertEquals("单身", user.getEmotionStateWord(context));
		assertEquals("AB", user.getBloodTypeWord(context));
		assertEquals("在线", user.getOnlineWord(context));
		assertEquals("1996-03-07", user.getBirthDayWord(context));
		// A lower age limit of 0 with an upper limit of 30 becomes "under 30" rather than a range.
		assertEquals("30岁以下", user.getDemandAgeWord(context));
		assertEquals("160-170厘米", user.getDemandHeightWord(context));
		assertEquals("月收入不低于5000元", user.getDemandIncomeWord(context));
		assertEquals("大专及以上", user.getDemandDegreeWord(context));
		// Distance 3 is shown as "3.0", so it is formatted as a decimal.
		assertEquals("3.0公里", user.getDistantWord(context));
		// No last-login field is given, and the word expected is "just now".
		assertEquals("刚刚", user.getLastLoginTimeWord(context));
		NationAreaApi areas = new NationAreaApi(context);
		areas.initAreaData();
		assertEquals("广东省 广州市 荔湾区", user.getBornAreaWord(areas));
		// A live area code of 0 resolves to no name.
		assertNull(user.getLiveAreaWord(areas));

		User copy = new User().parseFromJsonObject(user.parseToJsonObject());
		// Parsing the output of parseToJsonObject gives the same JSON string, so no field is lost
		// on the way out or back in.
		assertEquals(user.parseToJsonString(), copy.parseToJsonString());
		assertEquals("http://a/1.png", copy.mImages.get(0));
		// Detail image names join the userid and the MD5 of the URL with "_".
		assertEquals("42_" + MD5Util.MD5Encode("http://a/1.png", "utf8"), User.getLocalDetailImageFileName(42, "http://a/1.png"));
		// An empty URL gives an empty head image name.
		assertEquals("", User.getLocalHeadImageFileName(""));

		// 要求的情感状态与情感状态同一说法
		for (int iState : new int[] { User.EMOTION_STATE_LOVING, User.EMOTION_STATE_FINDING_FATE })
		{
			user.mEmotionState = iState;
			assertEquals(user.getEmotionStateWord(context), user.getDemandEmotionStateWord(context));
		}
	}

	@Test
	public void funnyItemListFormTakesContentAndItemFormTakesUrlAndNumbersAsStrings() throws Exception
	{
		// In the list form, the URL is taken from "content".
		FunnyItem listed = new FunnyItem().parseFromJsonObject(new JSONObject(
				"{\"id\": 8, \"author\": \"阿花\", \"title\": \"晚霞\", \"content\": \"http://h/8.png\", \"up_num\": 45, \"type\": 3}"));
		assertEquals(8, listed.mID);
		assertEquals("http://h/8.png", listed.mUrl);
		assertEquals(45, listed.mUpNum);

		// In the item form, numbers arrive as strings, and "url" and "content" are separate
		// fields.
		FunnyItem detail = new FunnyItem().parseFromItemJsonObject(new JSONObject("{\"id\": \"8\", \"title\": \"晚霞\", \"content\": \"晚霞真美\","
				+ " \"url\": \"http://h/8.png\", \"up_num\": \"45\", \"down_num\": \"1\", \"share_num\": \"9\", \"type\": \"3\"}"));
		assertEquals("http://h/8.png", detail.mUrl);
		assertEquals("晚霞真美", detail.mContent);
		assertEquals(9, detail.mShareNum);
		assertEquals(FunnyItem.PICTURE, detail.mType);
		// parseToJsonString writes only author and title, and the missing author becomes "".
		assertEquals("{\"author\":\"\",\"title\":\"晚霞\"}", detail.parseToJsonString());
	}

	@Test
	public void messagesDatesAndBadJson() throws Exception
	{
		MessageInfo message = new MessageInfo().parseFromJsonObject(new JSONObject(
				"{\"userid\": \"5\", \"msg_content\": \"你好\", \"msg_type\": 2, \"action_time\": 1700000000}"));
		// genMessageId joins the userid and action time with "_".
		message.genMessageId();
		assertEquals("5_1700000000", message.mMessageid);
		assertEquals("你好", message.mMessageContent);
		assertEquals(MessageInfo.MESSAGE_TYPE_IMAGE, message.mMessageType);

		// 86400 s is one day after the epoch, which is still 1970 in any time zone.
		assertEquals("1970", TimeTools.UnixTimestamp2DateStr("86400", "yyyy"));
		// A null pattern falls back to a format whose output is 19 characters long.
		assertEquals(19, TimeTools.UnixTimestamp2DateStr("1700000000", null).length());
		assertNull(JsonTools.ParseToJsonFromString("{not json"));
		assertEquals(1, JsonTools.ParseToJsonFromString("{\"a\": 1}").getInt("a"));
	}
}
