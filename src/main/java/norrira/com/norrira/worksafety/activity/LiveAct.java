/*
 * Plays one camera's live stream through VMSNetSDK onto a surface view and adds controls around
 * it: pan and tilt buttons, pinch zoom, audio, two-way talk, snapshot capture, a stream quality
 * switch, preset points, and links to the recording screens. SDK callbacks and worker threads
 * report back by sending numbered messages to a LiveHandler on the UI thread, which dismisses the
 * loading indicator, shows a toast and updates the intercom button. The flag surfaceAlive does two
 * jobs. While it is true, the first capture after a successful start is uploaded and set as the
 * item's default picture; once it is cleared, later captures are saved under timestamped names and
 * onResume restarts the stream. Switching orientation swaps the layout and then runs initData,
 * bindEvents and startLive in that order. Preset actions send a START and then a STOP PTZ command
 * and keep the server's preset records in step over HTTP.
 */
package norrira.com.norrira.worksafety.activity;

import okhttp3.Request;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.adapter.PresetAdapter;
import norrira.com.norrira.worksafety.base.BaseActivity;
import norrira.com.norrira.worksafety.api.HttpHelper;
import norrira.com.norrira.worksafety.modle.LeftBeanFhImg;
import norrira.com.norrira.worksafety.modle.MainParentIdBean;
import norrira.com.norrira.worksafety.modle.Preset;
import norrira.com.norrira.worksafety.modle.PresetResult;
import norrira.com.norrira.worksafety.http.AuthHelper;
import norrira.com.norrira.worksafety.http.ErrorToastCallback;
import norrira.com.norrira.worksafety.http.HttpRequester;
import norrira.com.norrira.worksafety.seadrainter.util.LoadingHelper;
import norrira.com.norrira.worksafety.util.ToastUtil;
import norrira.com.norrira.worksafety.tool.CustomSurfaceView;

import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements SurfaceHolder.Callback so it learns when the video surface is created and destroyed,
 * which is when the stream must be stopped and later restarted.
 */
public class LiveAct extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * A new LiveHandler is created on the UI thread by every initData call; all SDK callbacks and
     * worker threads report results through it.
     */
    private Handler handler;
    /**
     * The camera entry passed in by the launching intent; it supplies the camera uuid, display
     * name, keyboard code and workSafetyId used by every request here.
     */
    private MainParentIdBean.RowsBean rowsBean;
    private CustomSurfaceView surfaceView = null;
    /**
     * Starts true and is cleared by surface teardown or by the first capture's result. While true,
     * a capture uses the fixed file name and is uploaded; once false, onResume restarts the
     * stream.
     */
    private boolean surfaceAlive = true;
    /**
     * Gates pinch zoom: true after a successful start or after a PTZ callback, and cleared as soon
     * as a zoom gesture sends a command, so gestures are ignored until that command answers.
     */
    private boolean liveStarted = false;

    /**
     * Kept so that, on return from app settings with the permission granted, the still-open denial
     * dialog can be dismissed.
     */
    private AlertDialog permissionDialog;
    /**
     * Only the first element is checked and requested; the array form is what requestPermissions
     * takes.
     */
    private String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Distance in pixels between the two fingers when the second one touches down (start) and when
     * one lifts (end); the final ACTION_UP compares them to choose zoom in or zoom out.
     */
    private double zoomStartDistance = 0;
    private double zoomEndDistance = 0;

    /**
     * Cleared on surface teardown, so capture errors 1004 to 1006 raised after that point show no
     * toast, and set again when a surface is created.
     */
    private boolean showToasts = true;
    /**
     * The PTZ command code that sendPtzCommand sends. Callers set it right before each call: 21 to
     * 24 from the direction buttons, 11 and 12 from zoom, and 39, 8 and 9 for preset go-to, add
     * and clear.
     */
    private int ptzAction;
    /**
     * When true, a START schedules its own STOP one second later. Preset actions set it false
     * because their START callback sends the STOP instead.
     */
    private boolean ptzContinuous = true;
    /**
     * Selects the phase of sendPtzCommand: false means the next call sends START, true means it
     * sends STOP and resets the flag.
     */
    private boolean ptzRunning;

    private boolean audioOn;
    /**
     * Set only in first-capture mode, to the fixed uuid-named file, so that the 1007 result can
     * upload exactly that file.
     */
    private String capturePath;

    /**
     * Stream type passed to startLiveOpt, mapped from the quality label on the quality click: 3
     * for "标清" (the default), 2 for "流畅" and 1 for "高清".
     */
    private int streamType;
    /**
     * True while the two alternative quality options are visible; the quality button's click
     * either opens them or closes them and applies the choice.
     */
    private boolean qualityPanelOpen = false;
    /**
     * lastQuality is the quality the stream is currently running at and currentQuality is the one
     * picked; the stream is restarted only when they differ as the panel closes.
     */
    private String lastQuality = "标清";
    private String currentQuality = "标清";

    /**
     * Changed only by handler messages 4, 5 and 6, so it follows the reported result of an SDK
     * call rather than the button press.
     */
    private boolean intercomOn;
    /**
     * Number of talk channels the SDK reports for the current stream; it decides between direct
     * start, the channel picker, or refusal.
     */
    private int talkChannelCount;
    /**
     * Tag string of the last checked radio button in the channel picker; confirm parses it into
     * talkChannel.
     */
    private String selectedChannel;
    /**
     * One-based channel index passed to openLiveTalkOpt; set to 1 when the device has a single
     * channel.
     */
    private int talkChannel;

    /**
     * Created together with the preset dialog and reused to refresh the list in place when
     * showPresetDialog is false.
     */
    private PresetAdapter presetAdapter;
    /**
     * Rows from the last successful preset list request. Grid positions at or past its size are
     * treated as the "add preset" slot.
     */
    private List<Preset> presets;
    /**
     * Preset number for go-to, add and clear; sendPtzCommand rejects anything outside 1 to 256
     * with a toast.
     */
    private int presetNumber;
    private AlertDialog presetDialog;
    private PresetResult presetResult;
    /**
     * Position of the long-pressed preset, read after the clear command succeeds to find that
     * preset's server id.
     */
    private int selectedPresetIndex;
    /**
     * Picks which drawable set the intercom button uses, since the portrait and landscape layouts
     * use different images.
     */
    private boolean fullScreen = false;

    private TextView videotapeLabel;
    private TextView audioLabel;
    private TextView intercomLabel;
    private ImageButton videotapeButton;
    private ImageButton audioButton;
    private ImageButton captureButton;
    private ImageButton presetButton;
    private ImageButton intercomButton;
    private TextView qualityOption2;
    private TextView qualityOption3;
    private TextView qualityButton;

    /**
     * Set true by the preset button so the loaded list opens a dialog, and set false after a
     * successful add; while false, loadPresetList only refreshes the existing adapter.
     */
    private boolean showPresetDialog = true;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_live);
        rowsBean = (MainParentIdBean.RowsBean) getIntent().getSerializableExtra("RowsBean");
        findViewById(R.id.ll_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(rowsBean.getWorkSafetyName());
    }

    @Override
    protected void initData() {
        handler = new LiveHandler(this);
        surfaceView = (CustomSurfaceView) findViewById(R.id.surfaceView);
        videotapeLabel = (TextView) findViewById(R.id.live_start_videotape);
        audioLabel = (TextView) findViewById(R.id.live_start_audio);
        intercomLabel = (TextView) findViewById(R.id.start_intercom_text);

        videotapeButton = (ImageButton) findViewById(R.id.live_videotape);
        audioButton = (ImageButton) findViewById(R.id.live_audio);
        captureButton = (ImageButton) findViewById(R.id.live_capture);
        presetButton = (ImageButton) findViewById(R.id.live_preset);
        intercomButton = (ImageButton) findViewById(R.id.live_intercom);
        qualityOption3 = (TextView) findViewById(R.id.live_in_three);
        qualityOption2 = (TextView) findViewById(R.id.live_in_two);
        qualityButton = (TextView) findViewById(R.id.live_in);

        // Without this registration surfaceDestroyed would never stop the stream and surfaceAlive
        // would never be cleared on teardown.
        surfaceView.getHolder().addCallback(this);
        // Default PTZ code 21, the same code the up button sends.
        ptzAction = 21;
        // Runtime permissions exist only from API 23; below that nothing is checked. The dialog
        // explains the need before the system prompt is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                showStoragePermissionDialog();
            }
        }
        //触摸事件
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (liveStarted) {
                    // Masking the action is needed because ACTION_POINTER_DOWN carries the pointer
                    // index in its upper bits. Example: fingers at (100,200) and (400,600) give
                    // moveX 300, moveY 400 and a distance of 500.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN && 2 == event.getPointerCount()) {
                        int moveX = Math.abs((int) event.getX(0) - (int) event.getX(1));
                        int moveY = Math.abs((int) event.getY(0) - (int) event.getY(1));
                        zoomStartDistance = Math.sqrt((double) moveY * moveY + (double) moveX * moveX);
                    } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP && 2 == event.getPointerCount()) {
                        int moveX = Math.abs((int) event.getX(0) - (int) event.getX(1));
                        int moveY = Math.abs((int) event.getY(0) - (int) event.getY(1));
                        zoomEndDistance = Math.sqrt((double) moveY * moveY + (double) moveX * moveX);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A plain tap leaves both distances at 0, so it sends nothing.
                        if (zoomEndDistance != zoomStartDistance) {
                            // Blocks further gestures until the PTZ callback sets liveStarted back
                            // to true, so one pinch sends one command.
                            liveStarted = false;
                            if (zoomEndDistance > zoomStartDistance) {
                                // 放大
                                ptzContinuous = true;
                                ptzAction = 11;
                                sendPtzCommand();
                                Log.d("dev", "放大");
                            } else {
                                // 缩小
                                ptzContinuous = true;
                                ptzAction = 12;
                                sendPtzCommand();
                                Log.d("dev", "缩小");
                            }
                        }
                        // Reset so that a later single tap does not compare stale distances and
                        // send a command again.
                        zoomStartDistance = zoomEndDistance = 0;
                    }
                }
                // Consuming every event is what makes the later pointer events of the gesture
                // reach this listener.
                return true;
            }
        });
    }

    /**
     * Not cancelable, so the user must answer; only the positive button goes on to the system
     * prompt.
     */
    private void showStoragePermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("存储权限未授权")
                .setMessage("智慧安监需要获取存储权限，存储图片信息；\n否则，您将无法正常使用智慧安监抓拍功能")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestStoragePermission();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void requestStoragePermission() {
        // Request code 321 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, storagePermissions, 321);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back with empty arrays and is ignored.
        if (requestCode == 321 && Build.VERSION.SDK_INT >= 23 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // After a denial, a false rationale means the system will not show its prompt
                // again, so the only way left is app settings, which the denial dialog leads to.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    showPermissionDeniedDialog();
                }
            } else {
                Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showPermissionDeniedDialog() {
        // Stored so onActivityResult can dismiss it once the permission has been granted in
        // settings.
        permissionDialog = new AlertDialog.Builder(this).setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许智慧安监使用存储权限来保存用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    private void openAppSettings() {
        // Opens this package's system details page; request code 123 brings the user back to
        // onActivityResult, which checks the permission again.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from settings still without the permission shows the denial dialog again, so
        // the loop ends only when the permission is granted or the user cancels.
        if (requestCode == 123) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDeniedDialog();
                } else {
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                    Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void bindEvents() {
        findViewById(R.id.live_return).setOnClickListener(this);
        findViewById(R.id.live_full).setOnClickListener(this);
        findViewById(R.id.rb_left).setOnClickListener(this);
        findViewById(R.id.rb_right).setOnClickListener(this);
        findViewById(R.id.rb_down).setOnClickListener(this);
        findViewById(R.id.rb_up).setOnClickListener(this);

        videotapeButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        intercomButton.setOnClickListener(this);
        presetButton.setOnClickListener(this);
        qualityOption3.setOnClickListener(this);
        qualityOption2.setOnClickListener(this);
        qualityButton.setOnClickListener(this);
        findViewById(R.id.live_capture_record).setOnClickListener(this);
        findViewById(R.id.live_videotape_record).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        findViewById(R.id.live_full).setOnClickListener(this);
        // Without a camera uuid no stream is requested, and a failure toast is shown instead.
        if (rowsBean.getCameraUuid() == null) {
            ToastUtil.showToast(context, "启动取流失败");
        } else {
            //默认是标清
            streamType = 3;
            // The first start usually finds surfaceAlive true, so onResume does not start a second
            // stream at launch.
            startLive();
        }
    }

    /**
     * Starts the stream on a new thread. Looper.prepare gives that thread a looper, and Looper.loop
     * keeps it serving callbacks until the start has answered; the first capture is posted to the
     * UI thread's handler, so the thread then ends.
     */
    public void startLive() {
        // Dismissed by handler message 0 or 1 once the SDK answers.
        LoadingHelper.show(context);
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                // streamType is read when this call is made, so quality changes must set it before
                // calling startLive.
                VMSNetSDK.getInstance().startLiveOpt(rowsBean.getCameraUuid(), surfaceView, streamType, new OnVMSNetSDKBusiness() {
                    @Override
                    public void onFailure() {
                        liveStarted = false;
                        // Message 0 shows the start-failure toast; the thread still has to quit
                        // its looper to end.
                        handler.sendEmptyMessage(0);
                        looper.quit();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        Log.d("dev", "isOnDestroy---" + showToasts);
                        liveStarted = true;
                        handler.sendEmptyMessage(1);
                        // Only in first-capture mode is a capture scheduled, two seconds after the
                        // start on the UI thread; its 1007 result uploads the picture and clears
                        // surfaceAlive.
                        if (surfaceAlive) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    capturePicture();
                                }
                            }, 2000);
                        }
                        looper.quit();
                    }
                });
                Looper.loop();
            }
        }.start();
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a closed activity
     * alive; messages that arrive after it is gone are dropped.
     */
    private static class LiveHandler extends Handler {
        WeakReference<LiveAct> liveRef;

        LiveHandler(LiveAct liveAct) {
            liveRef = new WeakReference<LiveAct>(liveAct);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveAct act = liveRef.get();
            if (act == null) {
                return;
            }
            // Codes: 0 and 1 are stream start failure and success, 2 and 3 are PTZ failure and
            // success, and 4, 5 and 6 are intercom opened, failed and closed. Every case dismisses
            // the loading indicator.
            switch (msg.what) {
                case 0: {
                    LoadingHelper.dismiss();
                    Toast.makeText(act, "启动取流失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1: {
                    LoadingHelper.dismiss();
                    Toast.makeText(act, "启动取流成功", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 2: {
                    LoadingHelper.dismiss();
                    Toast.makeText(act, "云台控制失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 3: {
                    LoadingHelper.dismiss();
                    Toast.makeText(act, "云台控制成功", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The only place intercomOn becomes true; the button image is chosen to match
                // whichever layout is shown.
                case 4: {//开启对讲成功
                    LoadingHelper.dismiss();
                    act.intercomOn = true;
                    if (!act.fullScreen) {
                        act.intercomButton.setBackgroundResource(R.mipmap.live_intercom_ing);
                    } else {
                        act.intercomButton.setBackgroundResource(R.mipmap.live_is_intercom_ing);
                    }

                    Toast.makeText(act, "开启语音对讲成功", Toast.LENGTH_SHORT).show();
                    act.intercomLabel.setText("关闭对讲");
                    break;
                }
                case 5: {//开启对讲失败
                    LoadingHelper.dismiss();
                    act.intercomOn = false;
                    if (!act.fullScreen) {
                        act.intercomButton.setBackgroundResource(R.mipmap.live_intercom);
                    } else {
                        act.intercomButton.setBackgroundResource(R.mipmap.live_is_intercom);
                    }
                    Toast.makeText(act, "开启语音对讲失败", Toast.LENGTH_SHORT).show();
                    act.intercomLabel.setText("开启对讲");
                    break;
                }
                case 6: {//关闭对讲
                    LoadingHelper.dismiss();
                    act.intercomOn = false;
                    if (!act.fullScreen) {
                        act.intercomButton.setBackgroundResource(R.mipmap.live_intercom);
                    } else {
                        act.intercomButton.setBackgroundResource(R.mipmap.live_is_intercom);
                    }
                    Toast.makeText(act, "关闭语音对讲", Toast.LENGTH_SHORT).show();
                    act.intercomLabel.setText("开启对讲");
                    break;
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        showToasts = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface teardown stops the stream and mutes capture toasts until a surface is created
        // again. onResume restarts the stream because surfaceAlive is now false.
        surfaceAlive = false;
        showToasts = false;
        VMSNetSDK.getInstance().stopLiveOpt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!surfaceAlive) {
            startLive();
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the click to BaseActivity first; the cases below handle only this screen's views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                handleBack();
                break;
            // Stop the stream, force portrait and inflate the portrait layout. Back and title are
            // bound again because initView is not rerun; initData must come before bindEvents, and
            // the quality label is restored from currentQuality before restarting with the same
            // streamType.
            case R.id.live_return://全屏 转竖屏
                fullScreen = false;
                VMSNetSDK.getInstance().stopLiveOpt();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
                setContentView(R.layout.activity_live);//竖屏的布局
                findViewById(R.id.ll_back).setOnClickListener(this);
                ((TextView) findViewById(R.id.tv_title)).setText(rowsBean.getWorkSafetyName());
                initData();

                qualityButton.setText(currentQuality);
                bindEvents();
                startLive();
                break;
            // Same sequence as the portrait switch but with the landscape layout, which gets no
            // back or title binding.
            case R.id.live_full://竖屏转全屏
                fullScreen = true;
                VMSNetSDK.getInstance().stopLiveOpt();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
                setContentView(R.layout.activity_live_transverse);//横屏的布局
                initData();

                qualityButton.setText(currentQuality);
                bindEvents();
                startLive();
                break;
            // Each direction button starts continuous movement; the one-second delayed call in
            // sendPtzCommand then sends the matching STOP.
            case R.id.rb_up:
                ptzContinuous = true;
                ptzAction = 21;
                sendPtzCommand();//发送请求
                break;
            case R.id.rb_right:
                ptzContinuous = true;
                ptzAction = 24;
                sendPtzCommand();
                break;
            case R.id.rb_down:
                ptzContinuous = true;
                ptzAction = 22;
                sendPtzCommand();
                break;
            case R.id.rb_left:
                ptzContinuous = true;
                ptzAction = 23;
                sendPtzCommand();
                break;
            case R.id.live_capture://抓拍
                capturePicture();
                break;
            case R.id.live_audio://音频
                toggleAudio();
                break;
            case R.id.live_intercom: //对讲
                toggleIntercom();
                break;
            case R.id.live_preset: //预置点
                // Forces the list, once loaded, to open a new dialog rather than refresh an
                // existing one.
                showPresetDialog = true;
                loadPresetList();
                break;
            case R.id.live_videotape://点击图片进入录制界面
                // The recording screen gets the camera uuid and keyboard code; request code 401 is
                // not handled in onActivityResult.
                Intent intent = new Intent(context, VideotapeActivity.class);
                intent.putExtra("CameraUuid", rowsBean.getCameraUuid());
                intent.putExtra("keyBoardCode", rowsBean.getKeyBoardCode());
                startActivityForResult(intent, 401);
                break;
            case R.id.live_capture_record:
                Intent captureRecordIntent = new Intent(context, LiveCaptureRecord.class);
                // The "Picture" prefix before the uuid matches the name pattern of timestamped
                // captures (time + "Picture" + uuid + ".jpg").
                captureRecordIntent.putExtra("CameraUuid", "Picture" + rowsBean.getCameraUuid());
                startActivity(captureRecordIntent);
                break;
            // Two-step switch: the first click shows the two labels other than the current one,
            // and the next click (direct, or through an option) closes the panel and applies the
            // choice. Example: with "标清" shown, picking option 3 "高清" sets streamType 1 and
            // restarts.
            case R.id.live_in://清晰度切换
                if (!qualityPanelOpen) {
                    qualityPanelOpen = true;
                    qualityOption2.setVisibility(View.VISIBLE);
                    qualityOption3.setVisibility(View.VISIBLE);

                    if ("标清".equals(qualityButton.getText().toString())) {
                        qualityOption2.setText("流畅");
                        qualityOption3.setText("高清");
                    } else if ("流畅".equals(qualityButton.getText().toString())) {
                        qualityOption2.setText("标清");
                        qualityOption3.setText("高清");
                    } else if ("高清".equals(qualityButton.getText().toString())) {
                        qualityOption2.setText("流畅");
                        qualityOption3.setText("标清");
                    }
                } else {
                    qualityPanelOpen = false;
                    // Restarting only on a real change avoids reconnecting when the panel is
                    // opened and closed without a pick.
                    if (!lastQuality.equals(currentQuality)) {
                        if ("标清".equals(currentQuality)) {
                            streamType = 3;
                        } else if ("流畅".equals(currentQuality)) {
                            streamType = 2;
                        } else if ("高清".equals(currentQuality)) {
                            streamType = 1;
                        }

                        qualityButton.setText(currentQuality);
                        startLive();
                    }
                    // Updated even without a restart, so the next comparison is against the
                    // quality now in effect.
                    lastQuality = currentQuality;

                    qualityOption2.setVisibility(View.GONE);
                    qualityOption3.setVisibility(View.GONE);
                }
                break;
            case R.id.live_in_two:
                // Options are visible only while the panel is open, so this performClick always
                // takes the closing branch, which applies currentQuality.
                currentQuality = qualityOption2.getText().toString();
                qualityButton.performClick();
                break;
            case R.id.live_in_three:
                currentQuality = qualityOption3.getText().toString();
                qualityButton.performClick();
                break;
            case R.id.live_videotape_record://录制
                Intent videotapeRecordIntent = new Intent(context, LiveVideotapeRecord.class);
                videotapeRecordIntent.putExtra("CameraUuid", rowsBean.getCameraUuid());
                startActivity(videotapeRecordIntent);
                break;
        }
    }

    //对讲功能
    public void toggleIntercom() {
        if (intercomOn) {
            VMSNetSDK.getInstance().closeLiveTalkOpt();
            handler.sendEmptyMessage(6);
        } else {
            // Queried fresh on each open, so the count follows the current stream.
            talkChannelCount = VMSNetSDK.getInstance().getTalkChannelsOpt();
            if (talkChannelCount <= 0) {
                ToastUtil.showToast(context, "该设备无可对讲通道");
            } else {
                if (talkChannelCount > 1) {//多通道
                    showChannelSelectDialog();
                } else {//单通道，默认选中
                    talkChannel = 1;
                    startIntercom();//对讲
                }
            }
        }
    }

    //对讲功能
    private void startIntercom() {
        // Dismissed by message 4 or 5, which also set intercomOn and the button state.
        LoadingHelper.show(context);
        VMSNetSDK.getInstance().openLiveTalkOpt(talkChannel, new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onSuccess(Object o) {
                handler.sendEmptyMessage(4);
            }
        });
    }

    //音频功能
    public void toggleAudio() {
        if (audioOn) {
            if (VMSNetSDK.getInstance().stopLiveAudioOpt()) {
                audioOn = false;
                ToastUtil.showToast(getApplicationContext(), "关闭音频");
                audioLabel.setText(R.string.start_audio);
                audioButton.setBackgroundResource(R.mipmap.live_audio);
            }
        } else {
            if (VMSNetSDK.getInstance().startLiveAudioOpt()) {
                audioOn = true;
                ToastUtil.showToast(getApplicationContext(), "开启音频成功");
                audioLabel.setText(R.string.stop_audio);
                audioButton.setBackgroundResource(R.mipmap.live_audio_ing);
            } else {
                audioOn = false;
                ToastUtil.showToast(getApplicationContext(), "开启音频失败");
                audioLabel.setText(R.string.start_audio);
            }
        }
    }

    //抓拍功能
    public void capturePicture() {
        long t = System.currentTimeMillis();
        int errorCode;
        if (surfaceAlive) {
            // Both the SDK call and capturePath join the same directory and name, so the uploaded
            // path is the file just written.
            errorCode = VMSNetSDK.getInstance().captureLiveOpt(FileUtils.getPictureDirPath().getAbsolutePath(), rowsBean.getCameraUuid() + ".jpg");
            capturePath = FileUtils.getPictureDirPath().getAbsolutePath() + "/" + rowsBean.getCameraUuid() + ".jpg";
        } else {
            errorCode = VMSNetSDK.getInstance().captureLiveOpt(FileUtils.getPictureDirPath().getAbsolutePath(), t + "Picture" + rowsBean.getCameraUuid() + ".jpg");
        }
        // Example: after a start, the scheduled capture returns 1007 with surfaceAlive true, so
        // the picture is uploaded and the flag is cleared; a later tap on capture returns 1007
        // again and only shows the success toast.
        switch (errorCode) {
            case 1004: {
                if (showToasts) {
                    Toast.makeText(context, "SD卡不可用", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1005: {
                if (showToasts) {
                    Toast.makeText(context, "SD卡空间不足", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1006: {
                if (!surfaceAlive) {
                    if (showToasts) {
                        Toast.makeText(context, "抓拍失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A 1006 result in first-capture mode ends that mode without a toast, so the
                    // next capture uses a timestamped name.
                    surfaceAlive = false;
                }
                break;
            }
            case 1007: {
                if (surfaceAlive) {
                    // Cleared before uploading, so this upload happens once per first-capture
                    // cycle; the next onResume will restart the stream.
                    surfaceAlive = false;
                    //上传
                    uploadImage(capturePath);
                } else {
                    Toast.makeText(context, "抓拍成功，文件保存在SD卡根目录下的HIKVISION文件夹中", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    //发送云台命令
    private void sendPtzCommand() {
        if (ptzRunning) {
            final int presetGoto = 39;
            final int presetAdd = 8;
            final int presetClear = 9;
            if (ptzAction == presetGoto || ptzAction == presetAdd || ptzAction == presetClear) {//预置点操作
                // The STOP for a preset is checked against the same 1 to 256 range as its START.
                if (presetNumber <= 0 || presetNumber > 256) {//1-256
                    Toast.makeText(this, R.string.preset_range, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Preset STOP results are ignored; only the START outcome is reported.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        VMSNetSDK.getInstance().sendPTZCtrlCommand(false, "STOP", ptzAction, presetNumber, new OnVMSNetSDKBusiness() {
                            @Override
                            public void onFailure() {
                            }

                            @Override
                            public void onSuccess(Object o) {
                            }
                        });
                    }
                }).start();
            } else {
                // Both STOP callbacks set liveStarted back to true, which lets pinch zoom gestures
                // work again.
                VMSNetSDK.getInstance().sendPTZCtrlCommand(true, "STOP", ptzAction, 256, new OnVMSNetSDKBusiness() {
                    @Override
                    public void onFailure() {
                        handler.sendEmptyMessage(2);
                        liveStarted = true;
                    }

                    @Override
                    public void onSuccess(Object o) {
                        liveStarted = true;
                    }
                });
            }
            // Back to the START phase for the next command.
            ptzRunning = false;
        } else {
            final int presetGoto = 39;
            final int presetAdd = 8;
            final int presetClear = 9;

            if (ptzAction == presetGoto || ptzAction == presetAdd || ptzAction == presetClear) {//预置点操作
                if (presetNumber <= 0 || presetNumber > 256) {//1-256
                    Toast.makeText(this, R.string.preset_range, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Dismissed in either callback of the preset START.
                LoadingHelper.show(context);
                // Set before START is sent, so the STOP that the callback sends follows it.
                ptzRunning = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        VMSNetSDK.getInstance().sendPTZCtrlCommand(false, "START", ptzAction,
                                presetNumber, new OnVMSNetSDKBusiness() {//预置点
                                    @Override
                                    public void onFailure() {
                                        handler.sendEmptyMessage(2);//云台控制失败
                                        LoadingHelper.dismiss();
                                        // A failed START still sends STOP, because ptzRunning is
                                        // true and this call resets it.
                                        sendPtzCommand();
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        LoadingHelper.dismiss();
                                        if (ptzAction == presetAdd) {//添加预置点
                                            // Records the new preset on the server with the camera
                                            // uuid, an empty channel and the preset number.
                                            headers.clear();
                                            headers.put("cameraUuid", rowsBean.getCameraUuid());
                                            headers.put("cameraNCHAN", "");
                                            headers.put("cameraPreset", presetNumber + "");
                                            sendPresetRequest("http://203.0.113.10:8181/worksafety/hikvision/preset_add.htm", headers);
                                        } else if (ptzAction == presetClear) {//清除预置点
                                            headers.clear();
                                            // Uses the long-pressed position to find the server id
                                            // of the preset that is being cleared.
                                            headers.put("presetId", presets.get(selectedPresetIndex).getPresetId() + "");
                                            sendPresetRequest("http://203.0.113.10:8181/worksafety/hikvision/preset_clear.htm", headers);
                                        } else {//预置点
                                            handler.sendEmptyMessage(3);//云台控制成功
                                        }
                                        // Sends the matching STOP (ptzRunning is already true).
                                        sendPtzCommand();
                                    }
                                });
                    }
                }).start();
            } else {
                ptzRunning = true;
                // For movement commands the loading indicator is not shown; liveStarted is
                // restored on failure here and by the STOP callbacks.
                VMSNetSDK.getInstance().sendPTZCtrlCommand(true, "START", ptzAction, 256, new OnVMSNetSDKBusiness() {
                    @Override
                    public void onFailure() {
                        liveStarted = true;
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        Toast.makeText(context, R.string.ptz_success, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // ptzRunning is now true, so any follow-up call, whether delayed or from a callback,
            // sends STOP.
            if (ptzContinuous) {
                // Posts on the calling thread's looper. Continuous commands come from clicks and
                // touches, so the STOP runs on the UI thread about one second after START.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendPtzCommand();
                    }
                }, 1000);
            }
        }
    }

    //查询预置点列表
    public void loadPresetList() {
        headers.clear();
        headers.put("cameraUuid", rowsBean.getCameraUuid());
        HttpHelper.getWithParams(context, "http://203.0.113.10:8181/worksafety/hikvision/preset_list.htm", headers, new ErrorToastCallback<String>(context) {
            @Override
            public void onStart(Request response) {
                super.onStart(response);
            }

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                try {
                    Log.d("dev", "查询预置点---" + responseInfo);
                    presetResult = (PresetResult) AuthHelper.parseResponse(context, responseInfo, PresetResult.class);
                    if (presetResult.isSuccess()) {
                        if (showPresetDialog) {
                            // The list is stored before the dialog is built, because
                            // createPresetView builds the adapter from it.
                            presets = presetResult.getRows();
                            presetDialog = new AlertDialog.Builder(context).setView(createPresetView()).create();
                            presetDialog.show();
                        } else {
                            presets = presetResult.getRows();
                            presetAdapter.setPresets(presetResult.getRows());
                            presetAdapter.notifyDataSetChanged();
                        }

                    } else {
                        ToastUtil.showToast(context, presetResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request error, Exception e) {
                super.onFailure(error, e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Shared by add and clear; comparing the url tells which one finished. Only a successful add
     * changes showPresetDialog, and both outcomes show the server's message.
     */
    public void sendPresetRequest(final String url, ConcurrentHashMap<String, String> options) {
        HttpHelper.getWithParams(context, url, options, new ErrorToastCallback<String>(context) {
            @Override
            public void onStart(Request response) {
            }

            @Override
            public void onSuccess(String responseInfo) {
                try {
                    Log.d("dev", "添加预置点---" + responseInfo);
                    PresetResult result = (PresetResult) AuthHelper.parseResponse(context, responseInfo, PresetResult.class);
                    if (result.isSuccess()) {
                        if ("http://203.0.113.10:8181/worksafety/hikvision/preset_add.htm".equals(url)) {
                            showPresetDialog = false;
                        }
                        ToastUtil.showToast(context, result.getMsg());
                    } else {
                        ToastUtil.showToast(context, result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request error, Exception e) {
                super.onFailure(error, e);
            }
        });
    }

    /**
     * Builds the preset grid. A tap on an existing preset goes to it, a tap past the list adds a
     * new preset, and a long press on an existing preset clears it. Each sets ptzContinuous false,
     * so the START callback sends the STOP.
     */
    private View createPresetView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choice, null);
        GridView gridView = (GridView) view.findViewById(R.id.gv_choice);
        presetAdapter = new PresetAdapter(context, presets);
        gridView.setAdapter(presetAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picks the smallest free number from 1 to 12. Example: existing presets 1, 2 and
                // 4 give presetNumber 3. If all twelve are taken, presetNumber keeps its previous
                // value.
                if (position >= presets.size()) {
                    for (int i = 1; i < 13; i++) {
                        boolean isAdd = true;
                        for (int j = 0; j < presets.size(); j++) {
                            if (Integer.valueOf(presets.get(j).getCameraPreset()) == i) {
                                isAdd = false;
                            }
                        }
                        if (isAdd) {
                            presetNumber = i;
                            Log.d("dev", "point---" + presetNumber);
                            break;
                        }
                    }
                    ptzAction = 8;
                    ptzContinuous = false;
                    sendPtzCommand();
                } else {
                    // The stored preset number is kept as a string and parsed here for the go-to
                    // command 39.
                    presetNumber = Integer.valueOf(presets.get(position).getCameraPreset());
                    ptzAction = 39;
                    ptzContinuous = false;
                    sendPtzCommand();
                }
                presetDialog.dismiss();
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long presses past the list are ignored; returning true consumes them so the
                // click handler does not also run.
                if (position < presets.size()) {
                    selectedPresetIndex = position;
                    presetNumber = Integer.valueOf(presets.get(position).getCameraPreset());
                    ptzAction = 9;
                    ptzContinuous = false;
                    sendPtzCommand();
                    presetDialog.dismiss();
                }
                return true;
            }
        });
        return view;
    }

    /**
     * Sends the uploaded picture's access url with workSafetyId to make it this item's default
     * picture; only a failed result shows the server message.
     */
    public void updateDefaultPic(ConcurrentHashMap<String, String> options) {
        HttpHelper.getWithParams(context, "http://203.0.113.10:8181/worksafety/workSafety/update_Default_Pic.htm", options, new ErrorToastCallback<String>(context) {
            @Override
            public void onStart(Request response) {
            }

            @Override
            public void onSuccess(String responseInfo) {
                try {
                    Log.d("dev", "修改默认图片---" + responseInfo);
                    PresetResult result = (PresetResult) AuthHelper.parseResponse(context, responseInfo, PresetResult.class);
                    if (!result.isSuccess()) {
                        ToastUtil.showToast(context, result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request error, Exception e) {
            }
        });
    }

    /**
     * Multipart upload of the first capture under the form field "file" with fixed bucket, type
     * and source params; on success the returned access url is passed to updateDefaultPic. An
     * IOException while building the upload is only printed.
     */
    public void uploadImage(String path) {
        try {
            HttpRequester.Param[] params = {new HttpRequester.Param("fileBucket", "message"), new HttpRequester.Param("type", "1"), new HttpRequester.Param("source", 1 + "")};
            File file = new File(path);
            HttpHelper.upload(context, "http://203.0.113.10:8181/worksafety/file/upload.htm", new ErrorToastCallback<String>(context) {
                @Override
                public void onStart(Request response) {
                }

                @Override
                public void onSuccess(String responseInfo) {
                    try {
                        Log.d("dev", "图片上传---" + responseInfo);
                        LeftBeanFhImg leftBeanFhImg = (LeftBeanFhImg) AuthHelper.parseResponse(context, responseInfo, LeftBeanFhImg.class);
                        if (leftBeanFhImg.isSuccess()) {
                            // Reuses the shared headers map, so it is cleared before the two new
                            // keys are put in.
                            headers.clear();
                            headers.put("parameter", leftBeanFhImg.getData().getAccessUrl());
                            headers.put("workSafetyId", rowsBean.getWorkSafetyId() + "");
                            updateDefaultPic(headers);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request error, Exception e) {
                }
            }, file, "file", params);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    //显示通道选择dialog
    private void showChannelSelectDialog() {
        // The dialog is shown first and its window content then replaced with the channel layout;
        // tapping outside does not close it.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_channle_select);
        RadioGroup radioGroup = (RadioGroup) window.findViewById(R.id.rg_channels);
        // One radio button per channel, numbered from 1 to talkChannelCount; the tag holds the
        // channel number that confirm reads back.
        for (int i = 1; i <= talkChannelCount; i++) {
            RadioButton channelButton = new RadioButton(window.getContext());
            channelButton.setTag(i);
            channelButton.setButtonDrawable(R.drawable.selector_radiobtn);
            channelButton.setText(getResources().getString(R.string.analog_channel, i));
            channelButton.setPadding(0, 10, 10, 10);
            radioGroup.addView(channelButton);
        }
        //通道单选事件
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //获取选中选项的ID
                int selectId = group.getCheckedRadioButtonId();
                //通过选项id获取选中的radiobutton
                RadioButton radioButton = (RadioButton) window.findViewById(selectId);
                // Stored as the tag's string form and parsed to an int only on confirm.
                selectedChannel = radioButton.getTag().toString();
            }
        });
        (window.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        (window.findViewById(R.id.confirm_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts with none selected; confirm does nothing until one is checked.
                if (selectedChannel == null) {
                    return;
                }
                // Example: checking the second radio button stores "2", so talk opens on channel
                // 2.
                talkChannel = Integer.valueOf(selectedChannel);
                startIntercom();
                dialog.cancel();
            }
        });
    }
}
