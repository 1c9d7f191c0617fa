/*
 * Looks up the member at the given index in the shared GlobalObject member list and collects ten
 * of its profile text fields into a local string array in display order, from nickname first to
 * family relation last.
 */
package com.torvonex.medicalpad.app.model;

import com.torvonex.medicalpad.app.common.GlobalObject;

import java.util.ArrayList;

public class FamilyListItem {
	
	public static void currentmembero(int position)
	{
		GlobalObject globalObject = GlobalObject.getInstance();
		// position must lie within allMember, or each get call throws IndexOutOfBoundsException.
		ArrayList<Member> allMember= globalObject.allMember;
	
		
		String[]			profile = new String[] {
	    		allMember.get(position).nickName,

	    		allMember.get(position).membersname,
	    		// 电话
	    		allMember.get(position).tel,
	    		// 职位
	    		allMember.get(position).job,
	    		
	    		// 住址
	    		allMember.get(position).address,
	    		// 出生年月
	    		allMember.get(position).birthday,
	    		// 身份证号
	    		allMember.get(position).cardid,
	    		// 户籍所在地
	    		allMember.get(position).home,
	    		// 社保卡
	    		allMember.get(position).socialCard,
	    		// 家族史
	    		allMember.get(position).zfamily};
		
	}
}
