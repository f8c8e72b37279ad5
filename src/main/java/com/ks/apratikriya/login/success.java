package com.ks.apratikriya.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ks.apratikriya.R;
import com.ks.apratikriya.controller.library.libraryDashboard;
import com.ks.apratikriya.controller.notification;
import com.ks.apratikriya.controller.transport.Buses;
import com.ks.apratikriya.controller.transport.Routes;
import com.ks.apratikriya.organizationAdmin.addController;
import com.ks.apratikriya.superAdmin.ViewOrganization;

public class success extends AppCompatActivity {
    String text;
    String organizationId,username,organizationName,controllerId,controllerName,controllerDepartment,areaName,
            departmentName;
    TextView messageView;

    private static final boolean AUTO_HIDE = true;

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    private static final boolean TOGGLE_ON_CLICK = true;

    private static final int HIDER_FLAGS = View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private View contentView;
    private View controlsView;

    private boolean controlsVisible;
    private final Handler handler = new Handler();
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            contentView.setSystemUiVisibility(HIDER_FLAGS);
        }
    };
    private final Runnable showControlsRunnable = new Runnable() {
        @Override
        public void run() {

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            controlsView.setVisibility(View.VISIBLE);
        }
    };
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (AUTO_HIDE) {
                hideControls();
            }
        }
    };
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                scheduleAutoHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        try {
            text=getIntent().getStringExtra("text");
            organizationId = getIntent().getStringExtra("organizationID");
            organizationName = getIntent().getStringExtra("organization");
            username = getIntent().getStringExtra("username");
            areaName = getIntent().getStringExtra("areaName");
            departmentName = getIntent().getStringExtra("departmentName");
            controllerId=getIntent().getStringExtra("cntrlID");
            controllerName=getIntent().getStringExtra("cntrlName");
            controllerDepartment=getIntent().getStringExtra("controllerkadept");
        }catch(Exception e){

        }

        messageView=(TextView)findViewById(R.id.successtext);

        controlsVisible = true;
        controlsView = findViewById(R.id.fullscreen_content_controls);
        contentView = findViewById(R.id.fullscreen_content);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TOGGLE_ON_CLICK) {
                    toggleControls();
                }
            }
        });

        if (text.equalsIgnoreCase("Organization Succesfully Added.")) {
            messageView.setText(text);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(success.this, ViewOrganization.class);
                    intent.putExtra("organizationID", organizationId);
                    intent.putExtra("username", username);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
        }
        else if (text.equalsIgnoreCase("Controller Succesfully Added.")) {
                messageView.setText(text);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(success.this, addController.class);
                        intent.putExtra("organizationID", organizationId);
                        intent.putExtra("username", username);
                        intent.putExtra("organization", organizationName);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);
            }
        else if (text.equalsIgnoreCase("Bus Succesfully Added.")) {
                messageView.setText(text);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(success.this, Buses.class);
                        intent.putExtra("organizationID", organizationId);
                        intent.putExtra("username", username);
                        intent.putExtra("cntrlID",controllerId);
                        intent.putExtra("cntrlName",controllerName);
                        intent.putExtra("organization", organizationName);
                        intent.putExtra("controllerkadept",controllerDepartment);
                        intent.putExtra("areaName",areaName);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);
            }
        else if (text.equalsIgnoreCase("Route Succesfully Added.")) {
                messageView.setText(text);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(success.this, Routes.class);
                        intent.putExtra("organizationID", organizationId);
                        intent.putExtra("username", username);
                        intent.putExtra("areaName",areaName);
                        intent.putExtra("cntrlID",controllerId);
                        intent.putExtra("cntrlName",controllerName);
                        intent.putExtra("organization", organizationName);
                        intent.putExtra("controllerkadept",controllerDepartment);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);
            }
            else if (text.equalsIgnoreCase("Notification Succesfully Sent.")) {
                messageView.setText(text);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(success.this, notification.class);
                        intent.putExtra("organizationID", organizationId);
                        intent.putExtra("username", username);
                        intent.putExtra("areaName",areaName);
                        intent.putExtra("department",departmentName);
                        intent.putExtra("cntrlID",controllerId);
                        intent.putExtra("cntrlName",controllerName);
                        intent.putExtra("organization", organizationName);
                        intent.putExtra("controllerkadept",controllerDepartment);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);
            }
        else if (text.equalsIgnoreCase("Book Successfully added.")) {
            messageView.setText(text);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(success.this, libraryDashboard.class);
                    intent.putExtra("organizationID", organizationId);
                    intent.putExtra("username", username);
                    intent.putExtra("areaName",areaName);
                    intent.putExtra("department",departmentName);
                    intent.putExtra("cntrlID",controllerId);
                    intent.putExtra("cntrlName",controllerName);
                    intent.putExtra("organization", organizationName);
                    intent.putExtra("controllerkadept",controllerDepartment);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
            }
        else if (text.equalsIgnoreCase("Book Successfully deleted.")) {
            messageView.setText(text);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(success.this, libraryDashboard.class);
                    intent.putExtra("organizationID", organizationId);
                    intent.putExtra("username", username);
                    intent.putExtra("areaName",areaName);
                    intent.putExtra("department",departmentName);
                    intent.putExtra("cntrlID",controllerId);
                    intent.putExtra("cntrlName",controllerName);
                    intent.putExtra("organization", organizationName);
                    intent.putExtra("controllerkadept",controllerDepartment);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
            }
        else if (text.equalsIgnoreCase("Notice Successfully deleted.")) {
            System.out.println(text+organizationId+areaName+departmentName);
            messageView.setText(text);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(success.this, notification.class);
                    intent.putExtra("organizationID", organizationId);
                    intent.putExtra("username", username);
                    intent.putExtra("areaName",areaName);
                    intent.putExtra("department",departmentName);
                    intent.putExtra("cntrlID",controllerId);
                    intent.putExtra("cntrlName",controllerName);
                    intent.putExtra("organization", organizationName);
                    intent.putExtra("controllerkadept",controllerDepartment);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
            }

        else{
            System.out.println(text+organizationId+username+areaName+departmentName);
        }
    }

    @Override
    protected void onDestroy() {
        // a screen left within the two seconds opens nothing
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        scheduleAutoHide(100);
    }

    private void scheduleAutoHide(int delayMillis) {
        handler.removeCallbacks(autoHideRunnable);
        handler.postDelayed(autoHideRunnable, delayMillis);
    }

    private void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void hideControls() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        controlsView.setVisibility(View.GONE);
        controlsVisible = false;
        handler.removeCallbacks(showControlsRunnable);
        handler.postDelayed(hideSystemUiRunnable, 300);
    }

    @SuppressLint("InlinedApi")
    private void showControls() {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            contentView.setSystemUiVisibility(flags);
        controlsVisible = true;
        handler.removeCallbacks(hideSystemUiRunnable);
        handler.postDelayed(showControlsRunnable, 300);
    }
}
