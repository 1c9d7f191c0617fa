/*
 * User profile model. Fields start at the defaults declared here, the constructor then loads a
 * default icon from resources, and the family constructor chains to it before setting family.
 * Subclasses such as the guest members run their own setup afterwards, so they can overwrite icon,
 * nickname or id. BloodType gives each blood group a short code and a display label.
 */
package com.torvonex.medicalpad.app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torvonex.medicalpad.app.R;

public class Member extends BaseModel {

	public static final String DEFAULT_CARD_ID = "1234567890";
	public static final String DEFAULT_NICK_NAME = "Guest";
	public static final int DEFAULT_AGE = 18;
	public static final int DEFAULT_ID = 0;
	public static final int DEFAULT_HEIGHT = 166;
	public static final int SEX_MAN = 0;
	public static final int SEX_WOMAN = 1;
	public static final long DEFAULT_LAST_TEST_TIMESTAMP = 0;
	
	
	/**
	 * Field initializers have already run when this body starts, so init sees every default; a
	 * null context is stored as is.
	 */
	public Member(Context context) {
		mContext = context;
		init(context);
	}

	public Member(Context context, Family family) {
		this(context);
		// This is set after the chained constructor returns, so family is still null while init
		// runs.
		this.family = family;
	}

	private void init(Context context) {
		if (context == null) {
			return ;
		}
		// TODO: Modify icon
		icon = context.getResources().getDrawable(R.drawable.launcher_member_icon_default);
	}
	
	// User info
	public Drawable icon;
	public String nickName = DEFAULT_NICK_NAME;
	public int id = DEFAULT_ID;
	public int age = DEFAULT_AGE;
	public int sex = SEX_MAN;
	public long lastTestTimestamp = DEFAULT_LAST_TEST_TIMESTAMP;
	public String cardid = DEFAULT_CARD_ID;
	public int height = DEFAULT_HEIGHT;        // Unit is cm
	public float weight = 0; // Unit is kg
	
	public int status = 0; 
	public String ppwd = null; 
	//电话	  tel		 String 
	public String tel = "";
	// 出生年月	birthday	String 
	public String birthday = "";
	// 测试姓名	members_name  String 
	public String DEFAULT_MEMERSNAME = "";
	/**
	 * Instance fields are initialized top to bottom, so each DEFAULT_ field must stay declared
	 * above the field it seeds; if it were moved below, that field would start as null. Changing a
	 * DEFAULT_ field later does not change the field it seeded.
	 */
	public String membersname = DEFAULT_MEMERSNAME;
	
	// 血型	bloodType	String 
	public BloodType bloodType = null;
	
	public int marryStatus = -1;

	// 职业		professional String 
	public String DEFAULT_JOB = "";
	public String job = DEFAULT_JOB;
	// 社保卡	socialCard	String 
	public String DEFAULT_SOCIALCARD = "";
	public String socialCard = DEFAULT_SOCIALCARD;
	// 住址		address	String 
	public String DEFAULT_ADDRESS = "";
	public String address = DEFAULT_ADDRESS;
	// 户籍所在地	home		String  
	public String DEFAULT_HOME = "";
	public String home = DEFAULT_HOME;
	// 过敏史	allergicHistory String 
	public String DEFAULT_ALLERGIC = "";
	public String allergic = DEFAULT_ALLERGIC;
	// 病史	history		String  	illness history
	public String DEFAULT_HISTORY = "";
	public String history = DEFAULT_HISTORY;
	// 家庭关系	zfamily 	String 
	public String DEFAYLT_FAMILY = "";
	public String zfamily = DEFAYLT_FAMILY;
	
	// System setting
	public boolean fasting = false;	
	public String iconUrl = null;
	
	//Tag
	public boolean isChecked = false;
	// Transient Property
	public Family family;
	
	//private member
	private Context mContext;

    /**
     * Every constant is built with the two-string constructor, which sets both its short code and
     * its label.
     */
    public  enum  BloodType{
    	A("A", "A型"),
		B("B", "B型"),
		AB("AB", "AB型"),
		O("O", "O型"),
		OTHER("OTHER","其它");
		
		private int intCode;		
		private String stringCode;
		private String describe;
		
		BloodType(){
			this.describe = this.toString();
		}
		BloodType(String stringCode, String describe){
			this.describe = describe;
			this.stringCode = stringCode;
		}
		BloodType(int code){
			this.describe = this.toString();
		}
		/**
		 * For every declared constant the code equals the constant's name, for example "AB" for
		 * AB.
		 */
		public String getStringCode() {
			return this.stringCode;
		}
		
		@Override
        public String toString(){
			// Returns the Chinese label, for example 其它 for OTHER, so string concatenation shows
			// the label; use getStringCode or name for a stable code.
			return describe;
		}    	
    }	
	
}
