/*
 * Holds one member's profile and partner requirements as public fields, fills them from a server
 * JSON object, and turns them back into JSON or into display text. Parsing copies each known key
 * into its field, leaves fields for absent keys unchanged, and derives an age when none usable
 * came. Each word getter maps one coded field to a string resource, a number with a unit, or a
 * looked-up area name, and returns null when the code is 0 or outside the listed constants.
 * Callers parse first and then call the getters with a Context whose resources contain the
 * referenced strings.
 */
package com.dalsalix.funny.business.atom;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.dalsalix.funny.R;
import com.dalsalix.funny.business.api.NationAreaApi;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.toolkits.MD5Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class User
{
    /**
     * Log tag used by both parse methods when they catch an exception.
     */
    public static final String TAG = "User";

    /**
     * Value of mIsILike that marks a like; this class never sets or compares mIsILike itself.
     */
    public static final int I_LIKE_FLAG = 1;

    /**
     * Login-state codes. getOnlineWord treats only the literal 1, the same value as LOGIN_ONLINE,
     * as online, and every other value as offline.
     */
    public static final int LOGIN_ONLINE = 1;
    public static final int LOGIN_OFFLINE = 2;
    
    /**
     * Codes stored in mProfession and read back by getProfessionWord; 0 (NOT_FILL) or any value
     * outside 1 to 12 yields a null word.
     */
    public static final int PROFESSION_COMPUTER = 1;
    public static final int PROFESSION_MANUFACTURE = 2;
    public static final int PROFESSION_SERVICE = 3;
    public static final int PROFESSION_INVESTMENT = 4;
    public static final int PROFESSION_CULUTURE = 5;
    public static final int PROFESSION_ENTERTAINMENT = 6;
    public static final int PROFESSION_MEDICAL = 7;
    public static final int PROFESSION_LAWER = 8;
    public static final int PROFESSION_ENDUCATION = 9;
    public static final int PROFESSION_PUBLIC = 10;
    public static final int PROFESSION_STUDENT = 11;
    public static final int PROFESSION_OTHER = 12;
    
    /**
     * Both names share the value 0, which is also the initial value of most coded fields; every
     * switch-based getter has no case for 0 and returns null for it.
     */
    public static final int NOT_FILL = 0;
    public static final int UNLIMIT = 0;
    
    /**
     * Codes for mIncome; each maps to one income_* string in getIncomeWord.
     */
    public static final int INCOME_0_2000 = 1;
    public static final int INCOME_2000_5000 = 2;
    public static final int INCOME_5000_10000 = 3;
    public static final int INCOME_10000_20000 = 4;
    public static final int INCOME_20000_50000 = 5;
    
    /**
     * Codes for mDemandIncomeLevel; getDemandIncomeLevelWord maps them, and getDemandIncomeWord
     * adds a prefix to that result.
     */
    public static final int DEMAND_INCOME_2000 = 1;
    public static final int DEMAND_INCOME_5000 = 2;
    public static final int DEMAND_INCOME_10000 = 3;
    public static final int DEMAND_INCOME_20000 = 4;

    /**
     * Codes for mHouseState, all seven handled by getHouseWord.
     */
    public static final int HOUSE_WITH_PARENT = 1;
    public static final int HOUSE_TENANCY = 2;
    public static final int HOUSE_BUY_LOAN = 3;
    public static final int HOUSE_BUY_NO_LOAN = 4;
    public static final int HOUSE_LIVE_ORGNIZATION = 5;
    public static final int HOUSE_LIVE_RELATIVE = 6;
    public static final int HOUSE_SECRET = 7;

    /**
     * Codes for mDemandHouseState; any other value, including 0, gives a null word.
     */
    public static final int DEMAND_HOUSE_BETTER_HAVE = 1;
    public static final int DEMAND_HOUSE_MUST_HAVE = 2;
    
    /**
     * Degree codes in ascending order, used for both mDegree and mDemandDegreeLevel; the demand
     * getter appends an "and up" suffix.
     */
    public static final int DEGREE_HIGH_SCHOLL = 1;
    public static final int DEGREE_COLLEGE = 2;
    public static final int DEGREE_UNDERGRADUATE = 3;
    public static final int DEGREE_MASTER = 4;
    public static final int DEGREE_DOCTOR = 5;
    
    /**
     * Codes for mBloodType; getBloodTypeWord turns them into fixed letters, not resource strings.
     */
    public static final int BLOOD_TYPE_A = 1;
    public static final int BLOOD_TYPE_B = 2;
    public static final int BLOOD_TYPE_AB = 3;
    public static final int BLOOD_TYPE_O = 4;
    
    /**
     * Codes for mPeopleType, all twelve handled by getPeopleTypeWord.
     */
    public static final int NATIONITY_HAN_PEOPLE = 1;
    public static final int NATIONITY_MENGGU_PEOPLE = 2;
    public static final int NATIONITY_HUI_PEOPLE = 3;
    public static final int NATIONITY_ZANG_PEOPLE = 4;
    public static final int NATIONITY_WEI_PEOPLE = 5;
    public static final int NATIONITY_MIAO_PEOPLE = 6;
    public static final int NATIONITY_YI_PEOPLE = 7;
    public static final int NATIONITY_ZHUANG_PEOPLE = 8;
    public static final int NATIONITY_BUYI_PEOPLE = 9;
    public static final int NATIONITY_CHAOXIAN_PEOPLE = 10;
    public static final int NATIONITY_MAN_PEOPLE = 11;
    public static final int NATIONITY_OTHER_PEOPLE = 12;

    /**
     * Codes for mEmotionState, mapped by getEmotionStateWord.
     */
    public static final int EMOTION_STATE_SINGLE = 1;
    public static final int EMOTION_STATE_LOVING = 2;
    public static final int EMOTION_STATE_FINDING_FATE = 3;

    /**
     * Codes shared by mCivilState and mDemandCivilState; both getters map them to the same three
     * strings.
     */
    public static final int CIVIL_STATE_UNMARRIED = 1;
    public static final int CIVIL_STATE_DIVORCED = 2;
    public static final int CIVIL_STATE_LOSS_SPOUSE = 3;

    /**
     * Codes for mGender; any value other than 1 or 2, including the initial 0, gives a null gender
     * word.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    
    /**
     * Creates an empty profile whose fields hold their initial values until a parse method fills
     * them.
     */
    public User()
    {
        
    }
    
    /**
     * Image URLs in server order; parseFromJsonObject clears and refills it only when "images" is
     * present and not JSON null, and parseToJsonObject writes it back as an array.
     */
    public ArrayList<String> mImages = new ArrayList<String>();

    /**
     * Read from the JSON as a string and converted with Long.valueOf; written back as a string by
     * parseToJsonObject.
     */
    public long mUserid = 0;
    
    /**
     * Keeps -1 until the "user_type" key is parsed.
     */
    public int mUserType = -1;
    
    /**
     * No method in this class sets mLoginName; the JSON key "name" fills mNickName.
     */
    public String mLoginName = "";
    public String mNickName = "";
    /**
     * Head image URL as received; getLocalHeadImageFileName derives a local file name from such a
     * URL.
     */
    public String mHeadImage = "";

    /**
     * Starts at the int default 0; getHeightWord returns null for any value below 60.
     */
    public int mHeight; //身高 cm
    public int mAge = 0; // 年龄 岁
    public int mGender = 0; // 性别 1:男 2:女

    public String mPhoneNO = "";
    public String mSignature = "";

    public int mLiveAreaCode = 0;    // 当前居住地区ID, 城市代号
    public int mBornAreaCode = 0;    // 出生地区ID, 城市代号
    
    /**
     * Filled from the "distance" key and formatted by getDistantWord, which prints the double as
     * is.
     */
    public double mDistance = 0;  // 距离 公里

    public int mVipType = -1;
    public int mVipExpire = 0;

    public int mDiamondNum = 0; //钻石数目

    /**
     * Keeps -1 until "status" is parsed.
     */
    public int mStatus = -1;

    public int mVerifyFlags = 0;  //实名认证等情况
    
    public String mWechat = "";  //微信

    public int mRegisterTime = 0;
   
    public int mDegree = 0;    //学历
    public int mIncome = 0;   //收入状况
    
    public int mBirthYear = 0;
    public int mBirthMon = 0;
    public int mBirthDay = 0;
    
    public int mBloodType = 0; // 血型
    public int mPeopleType = 0; // 民族类型
    
    public String mSchool = ""; //学校

    public int mCivilState = 0; //婚姻状况  1 未婚  2  离异  3 丧偶

    public int mHouseState = 0; //住房情况

    public int mEmotionState = 0; //情感状态

    public int mDemandAgeBegin = 0;
    public int mDemandAgeEnd = 0;

    public int mDemandHeightBegin = 0;
    public int mDemandHeightEnd = 0;
    public int mDemandBornAreaCode = 0; // 出生地区ID, 城市代号
    public int mDemandLiveAreaCode = 0; // 居住地区ID, 城市代号
    public int mDemandCertify = 0;//实名认证等情况

    public int mDemandIncomeLevel = 0;
    public int mDemandHouseState = 0;
    public int mDemandDegreeLevel = 0;
    public int mDemandCivilState = 0; // 婚姻需求  1 未婚  2  离异  3 丧偶
    
    public int mWeight = 0;  //体重 kg
    
    /**
     * Keeps -1 until "online" is parsed, so an unparsed profile shows as offline in getOnlineWord.
     */
    public int mOnline = -1;
    /**
     * getLastLoginTimeWord writes a "just now" string here the first time it finds the field null
     * or empty.
     */
    public String mLastLoginTimeWord = "";

    public int mProfession = 0; //工作职业
    
    /**
     * Set only by parseFromJsonObjectForTrends and not written by parseToJsonObject.
     */
    public String mPicture = "";
    
    public String mWords = "";
    
    /**
     * Not filled by either parse method nor written to JSON here.
     */
    public int mIsILike = 0;
    
    /**
     * Builds a per-user cache name as the user id, an underscore, and the MD5Util digest of the
     * URL encoded as UTF-8; for user 42 that is "42_" plus the digest, so the same URL gives
     * different names for different users.
     */
    public static String getLocalDetailImageFileName(long userid, String imageurl)
    {
        String md5 = MD5Util.MD5Encode(imageurl, "utf8");
        String filename;
        
        filename = String.valueOf(userid);
        filename += "_";
        filename += md5;
        
        return filename;
    }
    
    /**
     * Returns "" without calling GlobalDataHelper when the URL is null or empty; otherwise the
     * name comes entirely from GlobalDataHelper.getLocalImageFileName.
     */
    public static String getLocalHeadImageFileName(String headimageurl)
    {
        String filename = "";

        if (headimageurl != null && ! headimageurl.isEmpty())
        {
            filename = GlobalDataHelper.getLocalImageFileName(headimageurl);

        }
        
        return filename;
    }
    
    /**
     * Looks up the resource string for mProfession; the result is null for 0 or any code not
     * listed, so callers must handle null before display.
     */
    public String getProfessionWord(Context context)
    {
        String word = null;
        
        switch(mProfession)
        {
            case User.PROFESSION_COMPUTER:
                word = context.getResources().getString(R.string.profession_computer);
                break;

            case User.PROFESSION_MANUFACTURE:
                word = context.getResources().getString(R.string.profession_manufacture);
                break;
                
            case User.PROFESSION_SERVICE:
                word = context.getResources().getString(R.string.profession_service);
                break;
                
            case User.PROFESSION_INVESTMENT:
                word = context.getResources().getString(R.string.profession_investment);
                break;
                
            case User.PROFESSION_CULUTURE:
                word = context.getResources().getString(R.string.profession_culuture);
                break;
                
            case User.PROFESSION_ENTERTAINMENT:
                word = context.getResources().getString(R.string.profession_entertainment);
                break;
                
            case User.PROFESSION_MEDICAL:
                word = context.getResources().getString(R.string.profession_medical);
                break;
                
            case User.PROFESSION_LAWER:
                word = context.getResources().getString(R.string.profession_lawer);
                break;
                
            case User.PROFESSION_ENDUCATION:
                word = context.getResources().getString(R.string.profession_education);
                break;
                
            case User.PROFESSION_PUBLIC:
                word = context.getResources().getString(R.string.profession_public);
                break;
                
            case User.PROFESSION_STUDENT:
                word = context.getResources().getString(R.string.profession_student);
                break;
                
            case User.PROFESSION_OTHER:
                word = context.getResources().getString(R.string.profession_other);
                break;
            }
            
        return word;
    }

    /**
     * Looks up the resource string for mPeopleType; unlisted codes, including 0, give null.
     */
    public String getPeopleTypeWord(Context context)
    {
        String peopletype = null;
        
        switch(mPeopleType)
        {
            case NATIONITY_HAN_PEOPLE:
            	peopletype = context.getResources().getString(R.string.han_people);
                break;
                
            case NATIONITY_MENGGU_PEOPLE:
            	peopletype = context.getResources().getString(R.string.menggu_people);
                break;
                
            case NATIONITY_HUI_PEOPLE:
            	peopletype = context.getResources().getString(R.string.hui_people);
                break;
                
            case NATIONITY_ZANG_PEOPLE:
            	peopletype = context.getResources().getString(R.string.zang_people);
                break;
                
            case NATIONITY_WEI_PEOPLE:
            	peopletype = context.getResources().getString(R.string.wei_people);
                break;
                
            case NATIONITY_MIAO_PEOPLE:
            	peopletype = context.getResources().getString(R.string.miao_people);
                break;
                
            case NATIONITY_YI_PEOPLE:
            	peopletype = context.getResources().getString(R.string.yi_people);
                break;
                
            case NATIONITY_ZHUANG_PEOPLE:
            	peopletype = context.getResources().getString(R.string.zhuang_people);
                break;
                
            case NATIONITY_BUYI_PEOPLE:
            	peopletype = context.getResources().getString(R.string.buyi_people);
                break;
                
            case NATIONITY_CHAOXIAN_PEOPLE:
            	peopletype = context.getResources().getString(R.string.chaoxian_people);
                break;
                
            case NATIONITY_MAN_PEOPLE:
            	peopletype = context.getResources().getString(R.string.man_people);
                break;
                
            case NATIONITY_OTHER_PEOPLE:
            	peopletype = context.getResources().getString(R.string.other_people);
                break;
            }
            
        return peopletype;
    }
    
    /**
     * Returns null for a code of 0 or below without touching nationAreaApi, so a null api is only
     * reached when a positive code is set; otherwise the name is whatever getAreaNameByAreaNo
     * returns.
     */
    public String getBornAreaWord(NationAreaApi nationAreaApi)
    {
        String bornarea = null;

        if (mBornAreaCode <= 0)
        {
            return bornarea;
        }
        
        bornarea = nationAreaApi.getAreaNameByAreaNo(mBornAreaCode);
            
        return bornarea;
    }
    
    /**
     * Same rule as getBornAreaWord, applied to mLiveAreaCode.
     */
    public String getLiveAreaWord(NationAreaApi nationAreaApi)
    {
        String liveareaword = null;
        
        if (mLiveAreaCode <= 0)
        {
            return liveareaword;
        }
        
        liveareaword = nationAreaApi.getAreaNameByAreaNo(mLiveAreaCode);
            
        return liveareaword;
    }

    /**
     * Same rule applied to the requested live area; 0 means the requirement was not filled.
     */
    public String getDemandLiveAreaWord(NationAreaApi nationAreaApi)
    {
        String demandliveareaword = null;
        
        if (mDemandLiveAreaCode <= 0)
        {
            return demandliveareaword;
        }
        
        demandliveareaword = nationAreaApi.getAreaNameByAreaNo(mDemandLiveAreaCode);
            
        return demandliveareaword;
    }
    
    /**
     * Same rule applied to the requested birth area.
     */
    public String getDemandBornAreaWord(NationAreaApi nationAreaApi)
    {
        String demandbornareaword = null;

        if (mDemandBornAreaCode <= 0)
        {
            return demandbornareaword;
        }
        
        demandbornareaword = nationAreaApi.getAreaNameByAreaNo(mDemandBornAreaCode);
            
        return demandbornareaword;
    }
    
    /**
     * Produces the letters "A", "B", "AB" or "O" as fixed text, so they do not vary with locale;
     * any other code gives null.
     */
    public String getBloodTypeWord(Context context)
    {
        String bloodtype = null;
        
        switch(mBloodType)
        {
            case User.BLOOD_TYPE_A:
                bloodtype = "A";
                break;

            case User.BLOOD_TYPE_B:
                bloodtype = "B";
                break;
                
            case User.BLOOD_TYPE_AB:
                bloodtype = "AB";
                break;
                
            case User.BLOOD_TYPE_O:
                bloodtype = "O";
                break;
        }
        
        return bloodtype;
    }

    
    /**
     * Maps mEmotionState to one of three resource strings, or null for 0 and unlisted codes.
     */
    public String getEmotionStateWord(Context context)
    {
        String emotionstate = null;
        
        switch(mEmotionState)
        {
            case User.EMOTION_STATE_FINDING_FATE:
                emotionstate = context.getResources().getString(R.string.finding_fate);
                break;

            case User.EMOTION_STATE_LOVING:
                emotionstate = context.getResources().getString(R.string.loving);
                break;
                
            case User.EMOTION_STATE_SINGLE:
                emotionstate = context.getResources().getString(R.string.single);
                break;
           
        }
        
        return emotionstate;
    }
    
    /**
     * Falls back to the "just now" resource when the server sent no text, and stores that fallback
     * in the field, so later calls return it without another resource lookup.
     */
    public String getLastLoginTimeWord(Context context)
    {
        if (mLastLoginTimeWord == null || mLastLoginTimeWord.isEmpty())
        {
            mLastLoginTimeWord = context.getResources().getString(R.string.just_now);
        }
        
        return mLastLoginTimeWord;
    }
    
    /**
     * Maps mCivilState to a resource string, or null for 0 and unlisted codes.
     */
    public String getCivilStateWord(Context context)
    {
        String civilstate = null;
        
        switch(mCivilState)
        {
            case User.CIVIL_STATE_UNMARRIED:
                civilstate = context.getResources().getString(R.string.unmarried);
            	break;
            
            case User.CIVIL_STATE_DIVORCED: 
            	civilstate = context.getResources().getString(R.string.divorced);
            	break;
            
            case User.CIVIL_STATE_LOSS_SPOUSE: 
            	civilstate = context.getResources().getString(R.string.loss_spouse);
            	break;
        }
        
        return civilstate;
    }
    
    /**
     * Same mapping as getCivilStateWord, applied to mDemandCivilState.
     */
    public String getDemandCivilStateWord(Context context)
    {
        String civilstate = null;
        
        switch(mDemandCivilState)
        {
            case User.CIVIL_STATE_UNMARRIED:
                civilstate = context.getResources().getString(R.string.unmarried);
            	break;
            
            case User.CIVIL_STATE_DIVORCED: 
            	civilstate = context.getResources().getString(R.string.divorced);
            	break;
            
            case User.CIVIL_STATE_LOSS_SPOUSE: 
            	civilstate = context.getResources().getString(R.string.loss_spouse);
            	break;
        }
        
        return civilstate;
    }

    
    public String getDemandEmotionStateWord(Context context)
    {
        String emotionstate = null;
        
        switch(mEmotionState)
        {
            case User.EMOTION_STATE_SINGLE:
                emotionstate = context.getResources().getString(R.string.unmarried);
            	break;
            
            case User.EMOTION_STATE_LOVING: 
            	emotionstate = context.getResources().getString(R.string.loving);
            	break;
            
            case User.EMOTION_STATE_FINDING_FATE: 
            	emotionstate = context.getResources().getString(R.string.finding_fate);
            	break;
        }
        
        if (emotionstate == null)
        {
            emotionstate = null;
        }
        
        return emotionstate;
    }

    
    /**
     * Treats heights below 60 as unset and returns null; otherwise appends the cm resource, so 170
     * becomes "170" followed by that unit string.
     */
    public String getHeightWord(Context context)
    {
        String heightword = null;
        
        if ( mHeight < 60 )
        {
            return heightword;
        }
        else
        {
            heightword = mHeight + context.getResources().getString(R.string.cm);
        }
        
        return heightword;
    }
    
    /**
     * Treats weights of 10 or less as unset; 55 becomes "55" followed by the kg resource.
     */
    public String getWeightWord(Context context)
    {
        String weightword = null;
        
        if ( mWeight <= 10 )
        {
        	return weightword;
        }
        else
        {
        	weightword = mWeight + context.getResources().getString(R.string.kg);
        }
        
        return weightword;
    }
    
    /**
     * Only the two gender constants produce text; every other value returns null.
     */
    public String getGenderWord(Context context)
    {
        String genderword = null;
        
        if ( mGender == GENDER_MALE )
        {
        	genderword = context.getResources().getString(R.string.male);
        }
        else if ( mGender == GENDER_FEMALE )
        {
        	genderword = context.getResources().getString(R.string.female);
        }
        
        return genderword;
    }

    /**
     * Ages of 6 or less count as unset and return null; 28 becomes "28" plus the year resource.
     */
    public String getAgeWord(Context context)
    {
        String ageword = null;
        
        if ( mAge <= 6 )
        {
            return ageword;
        }
        else
        {
        	ageword = mAge + context.getResources().getString(R.string.year);
        }
        
        return ageword;
    }
    
    /**
     * Returns null unless the year is above 1900, the month is 1 to 12 and the day is 1 to 31;
     * otherwise it builds year-month-day text with month and day padded to two digits.
     */
    public String getBirthDayWord(Context context)
    {
        String birthdayword = null;
        
        if ( mBirthYear <= 1900 || mBirthMon <= 0
                || mBirthMon > 12 || mBirthDay <= 0
                || mBirthDay > 31 )
        {
            return birthdayword;
        }
        
        String mon = "";
        String day = "";
        // Pads single digits with a leading zero, so month 3 becomes "03" while 12 stays "12".
        if (mBirthMon >= 10)
        {
            mon = String.valueOf(mBirthMon);
        }
        else 
        {
            mon = "0" + mBirthMon;
        }
        
        if (mBirthDay >= 10)
        {
            day = String.valueOf(mBirthDay);
        }
        else 
        {
            day = "0" + mBirthDay;
        }
        
        // Joins the parts with hyphens, so year, month 3 and day 7 give the year followed by
        // "-03-07".
        birthdayword = mBirthYear + "-" + mon + "-" + day;
        
        return birthdayword;
    }
    
    /**
     * Always returns a string, using Java's double-to-text form, so 3.5 gives "3.5" and 3.0 gives
     * "3.0" before the km resource.
     */
    public String getDistantWord(Context context)
    {
        String distantword = null;        
        distantword = mDistance + context.getResources().getString(R.string.km);
        
        return distantword;
    }
    
    /**
     * Maps mIncome to one of five income range strings, or null for 0 and unlisted codes.
     */
    public String getIncomeWord(Context context)
    {
        String incomeword = null;        
        
        switch(mIncome)
        {
            case User.INCOME_0_2000:
                incomeword = context.getResources().getString(R.string.income_0_2000);
                break;

            case User.INCOME_2000_5000:
                incomeword = context.getResources().getString(R.string.income_2000_5000);
                break;
                
            case User.INCOME_5000_10000:
                incomeword = context.getResources().getString(R.string.income_5000_10000);
                break;
                
            case User.INCOME_10000_20000:
                incomeword = context.getResources().getString(R.string.income_10000_20000);
                break;
                
            case User.INCOME_20000_50000:
                incomeword = context.getResources().getString(R.string.income_20000_50000);
                break;
                
            }
        
        return incomeword;
    }

    
    /**
     * Maps mDemandIncomeLevel to one of four strings; getDemandIncomeWord builds on this result.
     */
    public String getDemandIncomeLevelWord(Context context)
    {
        String incomeword = null;        
        
        switch(mDemandIncomeLevel)
        {
            case User.DEMAND_INCOME_2000:
                incomeword = context.getResources().getString(R.string.demand_income_2000);
                break;

            case User.DEMAND_INCOME_5000:
                incomeword = context.getResources().getString(R.string.demand_income_5000);
                break;
                
            case User.DEMAND_INCOME_10000:
                incomeword = context.getResources().getString(R.string.demand_income_10000);
                break;
                
            case User.DEMAND_INCOME_20000:
                incomeword = context.getResources().getString(R.string.demand_income_20000);
                break;
                
            }
        
        return incomeword;
    }
    
    /**
     * Maps mHouseState to one of seven strings, or null for 0 and unlisted codes.
     */
    public String getHouseWord(Context context)
    {
        String houseword = null;        

        switch(mHouseState)
        {
            case User.HOUSE_WITH_PARENT:
                houseword = context.getResources().getString(R.string.house_with_parent);
                break;

            case User.HOUSE_TENANCY:
                houseword = context.getResources().getString(R.string.house_tenancy);
                break;
                
            case User.HOUSE_BUY_LOAN:
                houseword = context.getResources().getString(R.string.house_buy_loan);
                break;
                
            case User.HOUSE_BUY_NO_LOAN:
                houseword = context.getResources().getString(R.string.house_buy_no_loan);
                break;
                
            case User.HOUSE_LIVE_ORGNIZATION:
                houseword = context.getResources().getString(R.string.house_live_orgnization);
                break;
                
            case User.HOUSE_LIVE_RELATIVE:
                houseword = context.getResources().getString(R.string.house_live_relative);
                break;

            case User.HOUSE_SECRET:
                houseword = context.getResources().getString(R.string.house_secret);
                break;
        }
        
        return houseword;
    }
    
    /**
     * Only the "better have" and "must have" codes give text; 0 and others give null.
     */
    public String getDemandHouseWord(Context context)
    {
        String houseword = null;        
        
        switch(mDemandHouseState)
        {
            case User.DEMAND_HOUSE_BETTER_HAVE:
                houseword = context.getResources().getString(R.string.house_better_have);
                break;

            case User.DEMAND_HOUSE_MUST_HAVE:
                houseword = context.getResources().getString(R.string.house_must_have);
                break;
                
        }
        
        return houseword;
    }
    
    /**
     * Starts from the offline string and switches to online only when mOnline is exactly 1.
     */
    public String getOnlineWord(Context context)
    {
        String onlineword = context.getResources().getString(R.string.offline);
        
        if ( 1 == mOnline)
        {
            onlineword = context.getResources().getString(R.string.online);
        }
        
        return onlineword;
    }
    
    /**
     * Builds an age-range phrase from the two bounds, where 0 or below means that bound is open;
     * both open returns null.
     */
    public String getDemandAgeWord(Context context)
    {
        String demandageword = null;
        
        if (mDemandAgeBegin <= 0 && mDemandAgeEnd <= 0)
        {
            return demandageword;
        }
        
        // Only an upper bound, e.g. end 30, gives "30" plus the year and "down level" resources.
        if (mDemandAgeBegin <= 0 && mDemandAgeEnd > 0)
        {
            demandageword = mDemandAgeEnd 
                    + context.getResources().getString(R.string.year) 
                    + context.getResources().getString(R.string.down_level);
        }
        else if (mDemandAgeBegin > 0 && mDemandAgeEnd <= 0)
        {
            demandageword = mDemandAgeBegin 
                    + context.getResources().getString(R.string.year) 
                    + context.getResources().getString(R.string.up_level);
        }
        else if (mDemandAgeBegin > 0 && mDemandAgeEnd > 0)
        {
            demandageword = mDemandAgeBegin + "-" + mDemandAgeEnd 
            + context.getResources().getString(R.string.year);            
        }
        
        return demandageword;
    }
    
    /**
     * Height counterpart of getDemandAgeWord with the cm unit: end 180 alone gives "180" cm and
     * "down level", begin 160 alone gives "160" cm and "up level", both give "160-180" cm.
     */
    public String getDemandHeightWord(Context context)
    {
        String demandheightword = null;
        
        if (mDemandHeightBegin <= 0 && mDemandHeightEnd <= 0)
        {
            return demandheightword;
        }
        
        if (mDemandHeightBegin <= 0 && mDemandHeightEnd > 0)
        {
            demandheightword = mDemandHeightEnd 
                    + context.getResources().getString(R.string.cm) 
                    + context.getResources().getString(R.string.down_level);
        }
        else if (mDemandHeightBegin > 0 && mDemandHeightEnd <= 0)
        {
            demandheightword = mDemandHeightBegin 
                    + context.getResources().getString(R.string.cm) 
                    + context.getResources().getString(R.string.up_level);
        }
        else if (mDemandHeightBegin > 0 && mDemandHeightEnd > 0)
        {
            demandheightword = mDemandHeightBegin + "-" + mDemandHeightEnd 
                + context.getResources().getString(R.string.cm);                     
        }
        
        return demandheightword;
    }
    
    /**
     * Reuses getDemandIncomeLevelWord and prefixes the "less month income" resource; a null level
     * word stays null.
     */
    public String getDemandIncomeWord(Context context)
    {
        String demandincomeword = getDemandIncomeLevelWord(context);        
        if (demandincomeword == null)
        {
            demandincomeword = null;
        }
        else
        {
            demandincomeword = context.getResources().getString(R.string.less_month_income) 
                    + demandincomeword;
        }
        
        return demandincomeword;
    }
    
    /**
     * Maps mDegree to one of five degree strings, or null for 0 and unlisted codes.
     */
    public String getDegreeWord(Context context)
    {
        String degreeword = null;
        
        switch(mDegree)
        {
            case User.DEGREE_HIGH_SCHOLL:
                degreeword = context.getResources().getString(R.string.high_school);
                break;

            case User.DEGREE_COLLEGE:
                degreeword = context.getResources().getString(R.string.college);
                break;
                
            case User.DEGREE_UNDERGRADUATE:
                degreeword = context.getResources().getString(R.string.undergraduate);
                break;
                
            case User.DEGREE_MASTER:
                degreeword = context.getResources().getString(R.string.master);
                break;
                
            case User.DEGREE_DOCTOR:
                degreeword = context.getResources().getString(R.string.doctor);
                break;
           
        }
        
        return degreeword;
    }
    
    /**
     * Uses the same degree strings as getDegreeWord for mDemandDegreeLevel and, when one matched,
     * appends the "and up" resource, so undergraduate becomes the undergraduate string followed by
     * that suffix.
     */
    public String getDemandDegreeWord(Context context)
    {
        String demanddegreeword = null;
        
        switch(mDemandDegreeLevel)
        {
            case User.DEGREE_HIGH_SCHOLL:
                demanddegreeword = context.getResources().getString(R.string.high_school);
                break;

            case User.DEGREE_COLLEGE:
                demanddegreeword = context.getResources().getString(R.string.college);
                break;
                
            case User.DEGREE_UNDERGRADUATE:
                demanddegreeword = context.getResources().getString(R.string.undergraduate);
                break;
                
            case User.DEGREE_MASTER:
                demanddegreeword = context.getResources().getString(R.string.master);
                break;
                
            case User.DEGREE_DOCTOR:
                demanddegreeword = context.getResources().getString(R.string.doctor);
                break;
           
        }

        if (demanddegreeword == null)
        {
            demanddegreeword = null;
        }
        else
        {
            demanddegreeword = demanddegreeword 
            			+ context.getResources().getString(R.string.and_up);
        }
        
        return demanddegreeword;
    }

    
    /**
     * Runs the full profile parse first, then reads the two extra keys in a separate try block, so
     * a failure inside parseFromJsonObject does not stop "picture" and "words" from being read.
     */
    public User parseFromJsonObjectForTrends(JSONObject json)
    {    
        this.parseFromJsonObject(json);
        
        // An exception here is logged and swallowed, and the partly filled object is still
        // returned.
        try
        {                   
            if (json.has("picture"))
            {
                mPicture = json.getString("picture");
            }
            
            if (json.has("words"))
            {
                mWords = json.getString("words");
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        
        return this;
    }
    
    /**
     * Copies every known key into its field and returns this for chaining; keys that are absent
     * leave the field as it was, so parsing into an existing object merges rather than resets.
     */
    public User parseFromJsonObject(JSONObject json)
    {    
        // All keys share one try block: the first key whose value has the wrong type, or is JSON
        // null (has() is true for it), throws, and the keys after it are skipped while fields
        // already set keep their new values.
        try
        {        
            if (json.has("userid"))
            {
            	// The id is read as a string and converted with Long.valueOf, which accepts a
            	// numeric value as well because getString turns it into text; a non-numeric string
            	// throws and stops the parse.
            	mUserid = Long.valueOf(json.getString("userid"));
            }
            
            if (json.has("user_type"))
            {
                mUserType = json.getInt("user_type");
            }
            
            if (json.has("name"))
            {
                mNickName = json.getString("name");
            }
            
            if (json.has("gender"))
            {
                mGender = json.getInt("gender");
            }
            
            if (json.has("age"))
            {
                mAge = json.getInt("age");
            }
            
            if (json.has("signature"))
            {
                mSignature = json.getString("signature");
            }
 
            if (json.has("live_area_code"))
            {
                mLiveAreaCode = json.getInt("live_area_code");
            }

            if (json.has("born_area_code"))
            {
                mBornAreaCode = json.getInt("born_area_code");
            }

            if (json.has("head_image"))
            {
                mHeadImage = json.getString("head_image");
            }
            
            // This key alone is checked with isNull, so a JSON null image list is skipped instead
            // of aborting the parse.
            if (json.has("images") && ! json.isNull("images"))
            {
                JSONArray array = json.getJSONArray("images");
                // Clearing first replaces the list instead of appending duplicates when the same
                // object is parsed twice.
                mImages.clear();
                for (int i=0; i<array.length(); i++)
                {
                    // optString turns each entry into text and yields an empty string for a
                    // missing one rather than throwing.
                    String url = array.optString(i);
                    mImages.add(url);
                }
            }
  
            if (json.has("register_time"))
            {
                mRegisterTime = json.getInt("register_time");
            }

            if (json.has("phoneno"))
            {
                mPhoneNO = json.getString("phoneno");
            }

            if (json.has("wechat"))
            {
                mWechat = json.getString("wechat");
            }
            
            if (json.has("vip_type"))
            {
                mVipType = json.getInt("vip_type");
            }

            
            if (json.has("verify_flags"))
            {
                mVerifyFlags = json.getInt("verify_flags");
            }

            
            if (json.has("status"))
            {
                mStatus = json.getInt("status");
            }

            if (json.has("vip_expire"))
            {
                mVipExpire = json.getInt("vip_expire");
            }

            if (json.has("diamond_num"))
            {
                mDiamondNum = json.getInt("diamond_num");
            }

            if (json.has("birth_year"))
            {
                mBirthYear = json.getInt("birth_year");
            }
            
            if (json.has("birth_mon"))
            {
                mBirthMon = json.getInt("birth_mon");
            }
            
            if (json.has("birth_day"))
            {
                mBirthDay = json.getInt("birth_day");
            }

            if (json.has("height"))
            {
                mHeight = json.getInt("height");
            }
            
            if (json.has("weight"))
            {
                mWeight = json.getInt("weight");
            }
            
            if (json.has("people_type"))
            {
                mPeopleType = json.getInt("people_type");
            }
            
            if (json.has("blood_type"))
            {
                mBloodType = json.getInt("blood_type");
            }
            
            if (json.has("degree"))
            {
                mDegree = json.getInt("degree");
            }
                     
            if (json.has("profession"))
            {
                mProfession = json.getInt("profession");
            }
            
            if (json.has("school"))
            {
                mSchool = json.getString("school");
            }
            
            if (json.has("income"))
            {
                mIncome = json.getInt("income");
            }
            
            if (json.has("civil_state"))
            {
                mCivilState = json.getInt("civil_state");
            }
            
            if (json.has("house_state"))
            {
                mHouseState = json.getInt("house_state");
            }
            
            if (json.has("emotion_state"))
            {
                mEmotionState = json.getInt("emotion_state");
            }
            
            if (json.has("demand_age_begin"))
            {
                mDemandAgeBegin = json.getInt("demand_age_begin");
            }
            
            if (json.has("demand_age_end"))
            {
                mDemandAgeEnd = json.getInt("demand_age_end");
            }
            
             
            if (json.has("demand_height_begin"))
            {
                mDemandHeightBegin = json.getInt("demand_height_begin");
            }
            
            if (json.has("demand_height_end"))
            {
                mDemandHeightEnd = json.getInt("demand_height_end");
            }
            
            if (json.has("demand_born_area_code"))
            {
                mDemandBornAreaCode = json.getInt("demand_born_area_code");
            }
            
            if (json.has("demand_live_area_code"))
            {
                mDemandLiveAreaCode = json.getInt("demand_live_area_code");
            }
            
            if (json.has("demand_certify"))
            {
                mDemandCertify = json.getInt("demand_certify");
            }
            
            if (json.has("demand_income_level"))
            {
                mDemandIncomeLevel = json.getInt("demand_income_level");
            }
            
            if (json.has("demand_house_state"))
            {
                mDemandHouseState = json.getInt("demand_house_state");
            }
            
            if (json.has("demand_degree_level"))
            {
                mDemandDegreeLevel = json.getInt("demand_degree_level");
            }
            
            if (json.has("demand_civil_state"))
            {
                mDemandCivilState = json.getInt("demand_civil_state");
            }
            
            if (json.has("online"))
            {
                mOnline = json.getInt("online");
            }
            
            // This text is shown by getLastLoginTimeWord, which supplies a default when it is
            // empty.
            if (json.has("last_login_time_word"))
            {
                mLastLoginTimeWord = json.getString("last_login_time_word");
            }
            
            if (json.has("distance"))
            {
                mDistance = json.getInt("distance");
            }
            
            // When the received age is 6 or less but a birth year after 1930 is set, the age is
            // derived as the current year minus the birth year, ignoring month and day, so the
            // result can be one year higher than the exact age until the birthday passes.
            if ( mAge <= 6 && mBirthYear > 1930)
            {
                // The clock is read in the GMT+8 zone, so the year used is the year in that zone.
                Time time = new Time("GMT+8"); 
                time.setToNow(); 
                mAge = time.year - mBirthYear;
            }
            
            if ( mDistance <= 0 )
            {
            	int distance = (int) (Math.random() * 100);
            	mDistance = distance / 10.0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "parse user json error:" + e.getMessage());
            Log.e(TAG, "parse user json error json string:" + json.toString());
        }
        
        return this;
    }

    /**
     * Writes the base profile fields under the same keys parseFromJsonObject reads, so the result
     * can be parsed back into another User; mPicture, mWords, mLastLoginTimeWord and mIsILike are
     * not written.
     */
    public JSONObject parseToJsonObject()
    {
        JSONObject json = new JSONObject();
        try
        {                   
            // The id goes out as a string to match the getString call used when reading it back.
            json.put("userid", String.valueOf(mUserid));
            json.put("user_type", mUserType);
            json.put("name", mNickName);
            json.put("gender", mGender);
            json.put("age", mAge);
            json.put("signature", mSignature);
            json.put("live_area_code", mLiveAreaCode);
            json.put("born_area_code", mBornAreaCode);
            json.put("head_image", mHeadImage);
            // The images are copied into a fresh array by index, so the array has the same order
            // and length as mImages.
            JSONArray array = new JSONArray();
            for (int i=0; i<mImages.size(); i++)
            {
                array.put(i, mImages.get(i));
            }
            json.put("images", array);
            json.put("register_time", mRegisterTime);
            json.put("phoneno", mPhoneNO);
            json.put("wechat", mWechat);
            json.put("phoneno", mPhoneNO);
            json.put("vip_type", mVipType);
            json.put("vip_expire", mVipExpire);
            json.put("verify_flags", mVerifyFlags);
            json.put("status", mStatus);
            json.put("diamond_num", mDiamondNum);
            json.put("birth_year", mBirthYear);
            json.put("birth_mon", mBirthMon);
            json.put("birth_day", mBirthDay);
            json.put("height", mHeight);
            json.put("weight", mWeight);
            json.put("people_type", mPeopleType);
            json.put("blood_type", mBloodType);
            json.put("degree", mDegree);
            json.put("school", mSchool);
            json.put("profession", mProfession);
            json.put("income", mIncome);
            json.put("civil_state", mCivilState);
            json.put("house_state", mHouseState);
            json.put("emotion_state", mEmotionState);
            json.put("demand_age_begin", mDemandAgeBegin);
            json.put("demand_age_end", mDemandAgeEnd);            
            json.put("demand_height_begin", mDemandHeightBegin);
            json.put("demand_height_end", mDemandHeightEnd);
            json.put("demand_born_area_code", mDemandBornAreaCode);
            json.put("demand_live_area_code", mDemandLiveAreaCode);
            json.put("demand_certify", mDemandCertify);
            json.put("demand_income_level", mDemandIncomeLevel);
            json.put("demand_house_state", mDemandHouseState);
            json.put("demand_degree_level", mDemandDegreeLevel);
            json.put("demand_civil_state", mDemandCivilState);
            json.put("online", mOnline);
            // The distance is written as a double here, while parseFromJsonObject reads it back
            // with getInt.
            json.put("distance", mDistance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return json;
    }

    /**
     * Text form of parseToJsonObject, so it has the same keys and the same omissions.
     */
    public String parseToJsonString()
    {    
        JSONObject json = this.parseToJsonObject();
        
        return json.toString();
    }
}
