/*
 * Holds integer ids for two UI states: normal and member deletion.
 */
package com.torvonex.medicalpad.app.common;

public class UiState {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_MEMBER_DELETE = 1;
}
