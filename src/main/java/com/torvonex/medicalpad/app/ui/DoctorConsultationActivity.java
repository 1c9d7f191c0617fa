package com.torvonex.medicalpad.app.ui;

/**
 * Doctor consultation: the ChunYu doctor service page, shown and navigated as in
 * NursingConsultationActivity.
 */
public class DoctorConsultationActivity extends NursingConsultationActivity {
}
