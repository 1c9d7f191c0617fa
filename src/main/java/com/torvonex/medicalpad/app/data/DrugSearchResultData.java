package com.torvonex.medicalpad.app.data;

/**
 * Drugs whose name matches the keyword, without introductions, for the drug guard's picker. The
 * guard sets its own data id.
 */
public class DrugSearchResultData extends DrugWithIntroductionSearchResultData {

    public DrugSearchResultData() {
        super("https://medical-api.example:8070/TF02/V2/drug/drugname/list");
    }
}
