package com.torvonex.medicalpad.app.data;

/**
 * Drugs whose name matches the keyword, for the drug guard's picker. It is the same search as
 * DrugWithIntroductionSearchResultData; the guard sets its own data id.
 */
public class DrugSearchResultData extends DrugWithIntroductionSearchResultData {
}
