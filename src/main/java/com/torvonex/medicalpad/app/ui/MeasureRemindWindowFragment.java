/*
 * Drives an alarm screen: on creation it reads a message and a mode from the host activity's
 * intent, starts a 40-second timer, starts a looping sound, a repeating vibration or both, and
 * shows a dialog with the message. The alarm ends by a dialog button, by the timer running out, or
 * by the fragment being destroyed; the first two stop the output, cancel the timer, dismiss the
 * dialog and finish the activity. stopCountDown sets countDownTimer to null, which onDestroy reads
 * as the sign that cleanup already happened. The player, vibrator, handler and dialog are all
 * created in showDialogInBroadcastReceiver, so every ending path depends on it having run first.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Fragment;
import android.app.Service;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.dialog.MeasureSimpleDialog;

public class MeasureRemindWindowFragment extends Fragment {

    private String TAG = "MeasureRemindWindowFragment";
    private static final boolean DEBUG = true;

    private Vibrator vibrator;
    private CountDownTimer countDownTimer;
    private MeasureSimpleDialog dialog;
    private MediaPlayer mediaPlayer;
    private String takeMessage;
    /**
     * Mode copied from the intent; the timer's finish work and onDestroy read it to know whether a
     * player or vibrator exists. A mode other than 0, 1 or 2 creates neither, leaving only the
     * dialog and the timer.
     */
    private int takeFlag;
    private Handler mHandler;

    public MeasureRemindWindowFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alarm starts in onCreate, before any view is inflated, so it depends on
        // getActivity() and its intent rather than on the layout.
        initEnv();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_measure_remind_window, container, false);
        initRes(rootView);
        return rootView;
    }

    private void initEnv() {
        String takeMessage = getActivity().getIntent().getStringExtra("msg");
        // An intent without this extra gives mode 0, so such an alarm only vibrates.
        int takeFlag = getActivity().getIntent().getIntExtra("soundOrVibrator", 0);
        showDialogInBroadcastReceiver(takeMessage,takeFlag);
    }

    private void initRes(View root) {

    }


    private void showDialogInBroadcastReceiver(String takeMessage, int takeFlag) {
        this.takeMessage = takeMessage;
        this.takeFlag = takeFlag;
        // A main-looper handler, so the timer's finish work runs on the UI thread, where the
        // dialog and activity may be touched.
        mHandler = new Handler(Looper.getMainLooper());
        startCountDown();
        // 1 = sound, 0 = vibration, 2 = both
        if (takeFlag == 1 || takeFlag == 2) {
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.in_call_alarm);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }

        if (takeFlag == 0 || takeFlag == 2) {
            vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
            // The pattern alternates off and on durations, starting with off: wait 100 ms, vibrate
            // 10 ms, pause 100 ms, vibrate 600 ms; repeat index 0 loops it from the start until
            // cancel().
            vibrator.vibrate(new long[]{100, 10, 100, 600}, 0);
        }


        dialog=new MeasureSimpleDialog(getActivity(),R.style.Theme_dialog);
        showDialog(takeMessage, takeFlag, false);
    }

    private void startCountDown() {
            // Runs 40 000 ms with a 1000 ms tick, so an unanswered alarm shuts itself down after
            // about 40 seconds.
            countDownTimer = new CountDownTimer(40 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (DEBUG) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }

                @Override
                public void onFinish() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Nulling the timer first means the onDestroy that finish() leads to
                            // skips its own cleanup and does not release the player a second time.
                            stopCountDown();
                            if (takeFlag == 1 || takeFlag == 2) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                            }

                            if (takeFlag == 0 || takeFlag == 2) {
                                vibrator.cancel();
                            }

                            dialog.dismiss();
                            getActivity().finish();

                        }
                    });

                }
            };
                countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        // A screen torn down other than by the buttons or the timer still stops the sound, the
        // vibration and the timer; after those, countDownTimer is already null.
        mHandler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            stopCountDown();
            // The dialog's dismiss path pauses the sound and cancels the vibration; the player
            // is then released, as the screen is gone.
            showDialog(takeMessage, takeFlag, true);
            if (takeFlag == 1 || takeFlag == 2) {
                mediaPlayer.release();
            }
        }
        super.onDestroy();
    }

    private void stopCountDown() {
            // The null check lets the button, timer and destroy paths each call this; only the
            // first call cancels anything.
            if(countDownTimer!=null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        if (DEBUG) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * With dismiss true it only silences and hides: the player is paused, not released, so the
     * caller releases it. With dismiss false it shows the dialog and wires its buttons.
     */
    private void showDialog(final String message, final int flag, boolean dismiss) {
        if (dismiss) {
            if (flag == 1 || flag == 2) {
                mediaPlayer.pause();
            }

            if (flag == 0 || flag == 2) {
                vibrator.cancel();
            }
            dialog.dismiss();
        } else {
            dialog.show();
            dialog.setMessage(message);
            dialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the confirm and cancel buttons end the alarm; other views passed to
                    // this listener are ignored.
                    if (dialog.bt_confirm == v || dialog.bt_cancel == v) {
                        if (flag == 1 || flag == 2) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }

                        if (flag == 0 || flag == 2) {
                            vibrator.cancel();
                        }
                        stopCountDown();
                        dialog.dismiss();
                        getActivity().finish();
                    }
                }
            });
        }
    }
}
