package com.torvonex.medicalpad.app.common;

import android.content.Context;

import com.torvonex.medicalpad.app.model.Family;
import com.torvonex.medicalpad.app.model.Member;

import java.util.ArrayList;

/**
 * Session state shared by the whole process: the logged-in family, its members, the chosen member
 * and the server token.
 */
public class GlobalObject {
	private static GlobalObject instance;

	public Context applicationContext;

	public boolean isLogin = false;
	public String tf02serverToken;
	public Family currentFamily;
	public ArrayList<Member> allMember = new ArrayList<Member>();
	public Member currentMember;

	public int screenWidth;
	public int screenHeith;

	private GlobalObject() {
	}

	public static synchronized GlobalObject getInstance() {
		if (instance == null) {
			instance = new GlobalObject();
		}
		return instance;
	}

	/**
	 * Puts currentMember into allMember in place of the entry with the same id, so the list holds
	 * the chosen object itself (MainActivity finds it with indexOf).
	 */
	public void replaceMember() {
		if (currentMember == null || allMember == null) {
			return;
		}
		for (int i = 0; i < allMember.size(); i++) {
			if (allMember.get(i).id == currentMember.id) {
				allMember.set(i, currentMember);
				return;
			}
		}
	}
}
