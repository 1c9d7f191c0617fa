package com.torvonex.medicalpad.app.ui;

/**
 * Doctor consultation: the ChunYu page of NursingConsultationActivity, whose fragment layout and
 * web view are named for it (fragment_doctor_consultation); the code names no other address.
 */
public class DoctorConsultationActivity extends NursingConsultationActivity {
}
