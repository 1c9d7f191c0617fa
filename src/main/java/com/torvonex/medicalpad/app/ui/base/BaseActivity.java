/*
 * Logs Android lifecycle callbacks for every activity built on it. Each overridden hook calls its
 * super implementation first and then printMethodName, which finds the calling method in the
 * current stack trace and logs it. The empty onClick lets subclasses safely call super.onClick.
 */
package com.torvonex.medicalpad.app.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

public class BaseActivity extends AppCompatActivity
implements
View.OnClickListener {
    /**
     * This is evaluated per instance, so the log tag is the runtime subclass's simple name rather
     * than "BaseActivity".
     */
    protected  String TAG = getClass().getSimpleName();
    protected static boolean DEBUG = true;

    // ============================ Activity Life Cycle ===============================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        printMethodName();
    }

    @Override
    protected void onStart() {
        super.onStart();
        printMethodName();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        printMethodName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        printMethodName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        printMethodName();
    }

    @Override
    protected void onStop() {
        super.onStop();
        printMethodName();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        printMethodName();
    }

    // ================================ onClick ======================
    @Override
    public void onClick(View v) {

    }

    // ================================ Other Method =====================
    protected void printMethodName() {
        // The loop scans frames from the innermost outward and stops at the first class whose name
        // ends with the runtime class's simple name, which is the subclass's own override of the
        // hook. If that subclass does not override the hook, no frame matches and nothing is
        // logged.
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        for(int i=0; i < stackTraceElements.length; i++) {
            StackTraceElement stackTraceElement = stackTraceElements[i];
            if(stackTraceElement.getClassName().endsWith(getClass().getSimpleName())) {
                if(DEBUG) {
                    Log.d(this.TAG,  stackTraceElement.getMethodName());
                }
                break;
            }
        }
    }
}
