/*
 * Button that runs a countdown before a verification code can be sent again. A click asks the
 * CountDownListener whether sending may start. If so, the button shows the remaining seconds and
 * calls onCountDownStart once per countdown. It then starts a Handler that ticks once a second
 * until it resets the text and state. If canStart returns false, onClickDuringCountdown is called
 * instead; with no listener set, a click does nothing.
 */
package com.melretec.ossdk.agent.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.melretec.ossdk.agent.util.ResourceLib;

public class SendAgainButton extends AppCompatButton {
    /**
     * True from the first tick until the handler resets it; it prevents a second chain of delayed
     * messages from starting.
     */
    private boolean isCounting = false;
    /**
     * Countdown length in seconds; it is public and restored to 60 when a countdown ends.
     */
    public int remainingSeconds = 60;
    private CountDownListener countDownListener;

    public SendAgainButton(Context context) {
        this(context, null);
    }

    public SendAgainButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendAgainButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText(ResourceLib.getStringId("fyos_send_verification_code"));
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // canStart is asked even while counting; a true answer then only refreshes the
                // label and does not start a new countdown.
                if (SendAgainButton.this.countDownListener != null && SendAgainButton.this.countDownListener.canStart()) {
                    // 更新剩余时间
                    SendAgainButton.this.setText(SendAgainButton.this.remainingSeconds + " " + SendAgainButton.this.getResources().getString(ResourceLib.getStringId("fyos_seconds")));
                    // The first tick message is sent with no delay, so the label drops from 60 to
                    // 59 right after the click.
                    if (!SendAgainButton.this.isCounting) {
                        SendAgainButton.this.isCounting = true;
                        if (SendAgainButton.this.countDownListener != null) {
                            SendAgainButton.this.countDownListener.onCountDownStart();
                        }
                        // 开始发送倒计时的逻辑
                        SendAgainButton.this.countdownHandler.sendEmptyMessage(1);
                    }
                } else {
                    if (SendAgainButton.this.countDownListener != null) {
                        SendAgainButton.this.countDownListener.onClickDuringCountdown();
                    }
                }
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Calling this from outside replaces the listener installed in the constructor, since a
        // View keeps one click listener, and the countdown no longer runs.
        super.setOnClickListener(onClickListener);
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public interface CountDownListener {
        boolean canStart();

        void onCountDownStart();

        void onClickDuringCountdown();
    }


    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the button, which must have one.
     */
    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Worked run: 59 shows at once and each tick waits 1000 ms. Once the value reaches
                // 1, the next tick resets, so the visible countdown lasts about 59 seconds.
                if (SendAgainButton.this.remainingSeconds > 1) {
                    --SendAgainButton.this.remainingSeconds;
                    SendAgainButton.this.setText(SendAgainButton.this.remainingSeconds + " " + SendAgainButton.this.getResources().getString(ResourceLib.getStringId("fyos_seconds")));
                    this.sendEmptyMessageDelayed(1, 1000L);
                } else {
                    // The reset restores the label, the 60-second length and isCounting, so the
                    // next permitted click can start again.
                    SendAgainButton.this.setText(SendAgainButton.this.getResources().getString(ResourceLib.getStringId("fyos_send_verification_code_again")));
                    SendAgainButton.this.remainingSeconds = 60;
                    SendAgainButton.this.isCounting = false;
                }
            }

        }
    };



}
