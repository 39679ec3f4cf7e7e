/*
 * Shows a full-screen light at maximum window brightness with the screen kept on, closing on any
 * tap of the layout. On destroy it calls a static listener that MainActivity registers to reset
 * its light state.
 */
package com.sybelor.steampunkflashlight.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sybelor.steampunkflashlight.R;

public class NoFlashActivity extends AppCompatActivity {

    public interface OnNoFlashCloseListener {
        public void OnNoFlashClose();
    }

    /**
     * Holds a single listener; each registration replaces the previous one, and it may be null.
     */
    public static OnNoFlashCloseListener onNoFlashCloseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noflash);

        increaseBrightness();
        screenWakeLockOn();

        LinearLayout l1=(LinearLayout) findViewById(R.id.layout);
        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs however the activity ends, whether by tap, back key or the system.
        if(onNoFlashCloseListener!=null){
            onNoFlashCloseListener.OnNoFlashClose();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public static void setOnNoFlashCloseListener(OnNoFlashCloseListener listener){
        onNoFlashCloseListener = listener;

    }

    private void increaseBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1.0f is the top of the window brightness range and overrides the system setting for this
        // window only.
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
    }

    public void screenWakeLockOn(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    public void screenWakeLockOff(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
