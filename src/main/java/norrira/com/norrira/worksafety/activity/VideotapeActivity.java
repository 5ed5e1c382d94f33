/*
 * Plays back recorded camera video for one chosen day through VMSNetSDK and keeps a seek bar in
 * step with it. On start it fetches the camera's playback info using the UUID and keyboard code
 * from the intent, then queries that day's record segments with the first storage type and guid.
 * Every SDK callback only posts a numbered message, and MessageHandler turns those messages into
 * UI work. A successful playback start launches a one-second timer whose ticks read the
 * on-screen-display time and map it onto the seek bar, while dragging the bar restarts playback at
 * the matching point of the day. year, month, day, hour and minute hold the date/time dialog's
 * selection, and the three calendars bound the span shared by playback, seeking and progress.
 */
package norrira.com.norrira.worksafety.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.base.BaseActivity;
import norrira.com.norrira.worksafety.seadrainter.util.LoadingHelper;
import norrira.com.norrira.worksafety.tool.CustomSurfaceView;
import norrira.com.norrira.worksafety.tool.DatePicker;
import norrira.com.norrira.worksafety.tool.TimePicker;
import norrira.com.norrira.worksafety.util.ToastUtil;

import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.CameraInfo;
import com.hikvision.sdk.net.bean.RecordInfo;
import com.hikvision.sdk.net.bean.RecordSegment;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.SDKUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频回放页面
 */
public class VideotapeActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone is
     * dropped instead of keeping it alive; being static, it carries no implicit outer reference.
     * It is built without a Looper, so it delivers on the thread that created it.
     */
    private static class MessageHandler extends Handler{
        WeakReference<VideotapeActivity> activityRef;
        MessageHandler(VideotapeActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideotapeActivity activity = activityRef.get();
            if (activity != null){
                switch (msg.what){
                    case 1007://OSD时间刷新
                        activity.updateOsdTime();
                        break;
                    case 1://摄像头信息加载成功
                        LoadingHelper.dismissLoading();
                        // Index 0 of each array becomes the default storage type and guid that
                        // queryRecords passes to the SDK.
                        int[] storageTypes = SDKUtil.processStorageType(activity.cameraInfo);
                        String [] guids = SDKUtil.processGuid(activity.cameraInfo);

                        if (storageTypes != null && storageTypes.length > 0) {
                            activity.storageType = storageTypes[0];
                        }
                        if (guids != null && guids.length > 0) {
                            activity.guid = guids[0];
                        }

                        activity.showStorageTypes(storageTypes, guids);

                        if (storageTypes != null && storageTypes.length > 0) {
                            // Flag 0 queries the whole selected day from midnight; with no storage
                            // type there is nothing to query, so only a failure toast appears.
                            activity.queryRecords(0);
                        } else {
                            ToastUtil.showToast(activity, "录像文件查询失败");
                        }
                        break;
                    case 2://摄像头信息加载失败
                        LoadingHelper.dismissLoading();
                        ToastUtil.showToast(activity, R.string.loading_camera_info_failure);
                        // Without camera info no record query or playback is possible, so the
                        // screen closes.
                        activity.finish();
                        break;
                    case 5://回放开启成功
                        LoadingHelper.dismissLoading();
                        ToastUtil.showToast(activity, R.string.rtsp_success);
                        // Ticking starts only once playback has actually opened, so progress is
                        // read from a live stream.
                        activity.startTimers();
                        break;
                    case 6://回放开启失败
                        LoadingHelper.dismissLoading();
                        ToastUtil.showToast(activity, R.string.rtsp_fail);
                        break;
                    case 7://回放结束
                        LoadingHelper.dismissLoading();
                        ToastUtil.showToast(activity, R.string.play_back_finish);
                        break;
                    // Cases 3 and 4 end a query started by queryRecords; failure covers both an
                    // SDK failure and a result with no segments.
                    case 3:
                        LoadingHelper.dismissLoading();
                        ToastUtil.showToast(activity, "录像文件查询成功");
                        break;
                    case 4:
                        LoadingHelper.dismissLoading();
                        ToastUtil.showToast(activity, "录像文件查询失败");
                        break;
                }
            }
        }
    }

    /**
     * Created in bindEvents before queryCameraInfo runs, so it exists by the time any SDK callback
     * posts to it.
     */
    private Handler handler;

    private CameraInfo cameraInfo;
    /**
     * Result of the last successful record query; its segment play URL feeds every playback start,
     * and while it is null, playback and seeking only show a toast.
     */
    private RecordInfo recordInfo;
    private CustomSurfaceView surfaceView;
    private SeekBar progressSeekBar = null;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private TextView timeText;
    private String cameraUuid = "";
    private String keyBoardCode = "";
    /**
     * Last seek-bar position from a drag; kept across layout swaps and reset to 0 by the start and
     * stop buttons.
     */
    private int progress = 0;
    private TextView pauseText,pauseButton;
    /**
     * Whether the SDK last accepted a pause; it decides whether the pause button pauses or
     * resumes.
     */
    private boolean paused;
    /**
     * True while the landscape layout is shown; the pause label text is then left unchanged.
     */
    private boolean landscape = false;
    /**
     * Carries the date/time label across a layout swap, since setContentView creates a fresh
     * TextView.
     */
    private String savedTimeText = "";
    private ImageView fullScreenButton;


    /**
     * Sent with every record query; set from index 0 of the camera info's storage types and guids.
     */
    private int storageType;
    private String guid;


    @Override
    protected void initView() {

        setContentView(R.layout.activity_videotape);
        findViewById(R.id.ll_back).setOnClickListener(this);

    }

    @Override
    protected void initData() {

        // Looks views up by id each time it runs, so it also rebinds the fields after a layout
        // swap; registering as the surface callback ties the SDK's video window to the new
        // surface.
        surfaceView = (CustomSurfaceView) findViewById(R.id.playbackSurfaceView);
        surfaceView.getHolder().addCallback(this);
        pauseButton = (TextView) findViewById(R.id.playBackPause);
        pauseButton.setOnClickListener(this);
        pauseText = (TextView) findViewById(R.id.playBackPauseText);
        findViewById(R.id.play_time_linear).setOnClickListener(this);//查看历史视频
        timeText = (TextView) findViewById(R.id.play_time_text);//时间文本
        findViewById(R.id.playBackStart).setOnClickListener(this);
        findViewById(R.id.playBackStop).setOnClickListener(this);
    }

    @Override
    protected void bindEvents() {

        fullScreenButton = (ImageView) findViewById(R.id.videotape_full);
        fullScreenButton.setOnClickListener(this);

        // The handler must exist before queryCameraInfo below, whose callbacks post to it.
        handler = new MessageHandler(this);
        cameraUuid = getIntent().getStringExtra("CameraUuid");
        keyBoardCode = getIntent().getStringExtra("keyBoardCode");

        // now is captured only here; later code treats it as "today" and as the time cap for
        // seeking, so it stays at the moment the screen opened.
        now = Calendar.getInstance();//初始化calendar
        long currentTime = new Date().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        timeText.setText(sdf.format(new Date(currentTime)) + " 0时0分");

        year = now.get(Calendar.YEAR);//返回年、月、日
        month = now.get(Calendar.MONTH);
        day = now.get(Calendar.DAY_OF_MONTH);
        hour = 0;//初始化小时和分钟
        minute = 0;

        startCalendar = Calendar.getInstance();
        currentCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        // The initial span is all of today: start and current at 00:00:00, end at 23:59:59,
        // matching the label set above.
        startCalendar.set(year, month, day, 0, 0, 0);
        currentCalendar.set(year, month, day, 0, 0, 0);
        endCalendar.set(year, month, day, 23, 59, 59);
        queryCameraInfo();
    }

    // 加载摄像头信息
    private void queryCameraInfo() {
        // With no UUID in the intent nothing is loaded and no loading dialog appears.
        if (cameraUuid != null) {
            LoadingHelper.showLoading(context);
            VMSNetSDK.getInstance().getPlayBackCameraInfo(keyBoardCode,cameraUuid, new OnVMSNetSDKBusiness() {
                @Override
                public void onFailure() {
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onSuccess(Object result) {
                    if (result instanceof CameraInfo) {
                        // The field is set before message 1 is sent, so the handler finds it when
                        // it processes case 1.
                        cameraInfo = (CameraInfo) result;
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        }
    }

    @Override
    protected void loadData() {
        // Re-run after each layout swap so the new seek bar gets this listener.
        progressSeekBar = (SeekBar) findViewById(R.id.progress_seekbar);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Without a successful record query there is nothing to play.
                if (recordInfo == null) {
                    ToastUtil.showToast(context, "录像文件查询失败");
                    return;
                }
                LoadingHelper.showLoading(context);
                // The running playback and the tick timer are stopped first so the old stream and
                // its progress ticks do not continue alongside the new one.
                VMSNetSDK.getInstance().stopPlayBackOpt();
                stopTimers();

                progress = seekBar.getProgress();

                long start = startCalendar.getTimeInMillis();
                // For today the span ends at second 59 of the stored now's minute, since later
                // footage cannot exist yet; for any other day it ends at 23:59:59.
                if (year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH)
                        && day == now.get(Calendar.DAY_OF_MONTH)) {
                    endCalendar.set(year, month, day, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 59);
                } else {
                    endCalendar.set(year, month, day, 23, 59, 59);
                }
                long stop = endCalendar.getTimeInMillis();

                // Splits the span into 100 steps, so progress acts as a percentage: for a full
                // past day, stop − start is 86,399,000 ms, step is 863,990 ms, and progress 50
                // seeks to start + 43,199,500 ms, about 11:59:59.5; integer division drops up to
                // 99 ms.
                long step = (stop - start) / 100;

                long seekTime = step * progress + start;
                Calendar newDate = Calendar.getInstance();
                newDate.setTimeInMillis(seekTime);

                    // Replacing currentCalendar with a new object also ends any sharing with
                    // startCalendar set up by queryRecords; playback then runs from the seek point
                    // to endCalendar.
                    currentCalendar = newDate;
                    VMSNetSDK.getInstance().startPlayBackOpt(surfaceView, recordInfo.getSegmentListPlayUrl(),
                            currentCalendar, endCalendar, new OnVMSNetSDKBusiness() {
                                @Override
                                public void onSuccess(Object result) {
                                    handler.sendEmptyMessage(5);
                                }

                                @Override
                                public void onFailure() {
                                    handler.sendEmptyMessage(6);
                                }

                                @Override
                                public void onStatusCallback(int errCode) {
                                    if (errCode == 256) {//回放结束
                                        handler.sendEmptyMessage(7);
                                    }
                                }
                            });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * Plays from currentCalendar to endCalendar using the segment URL of the last record query;
     * without a successful query it only says so.
     */
    public void startPlayBack() {
        if (recordInfo == null) {
            ToastUtil.showToast(context, "录像文件查询失败");
            return;
        }
        Log.d("gzf", "mYear=" + year
                + "---mMonth=" + month
                + "---mDay=" + day
                + "---mHour=" + hour
                + "---mMinute=" + minute);

        // Shows the stored progress before opening; the start and stop buttons have already reset
        // it to 0.
        progressSeekBar.setProgress(progress);
        LoadingHelper.showLoading(context);

        // Uses the same callback mapping as a seek: 5 on success starts the ticks, 6 on failure, 7
        // when the stream reports its end.
        VMSNetSDK.getInstance().startPlayBackOpt(surfaceView, recordInfo.getSegmentListPlayUrl(),
                currentCalendar, endCalendar, new OnVMSNetSDKBusiness() {
                    @Override
                    public void onSuccess(Object result) {
                        handler.sendEmptyMessage(5);
                    }

                    @Override
                    public void onFailure() {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onStatusCallback(int errCode) {
                        if (errCode == 256) {//回放结束
                            handler.sendEmptyMessage(7);
                        }
                    }
                });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new surface resumes playback and becomes the SDK's video window; this is what restarts
        // video after a layout swap.
        VMSNetSDK.getInstance().resumePlayBackOpt();
        VMSNetSDK.getInstance().setVideoWindowOpt(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // When the surface goes away, on leaving the screen or swapping layouts, playback is
        // paused and the window detached so the SDK no longer draws to it.
        VMSNetSDK.getInstance().pausePlayBackOpt();
        VMSNetSDK.getInstance().setVideoWindowOpt(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timers here ends the 1007 ticks, which would otherwise keep posting after
        // the activity is destroyed.
        VMSNetSDK.getInstance().stopPlayBackOpt();
        stopTimers();
    }

    /**
     * The picker's month is one-based: it goes into dateText as is and is stored one lower for
     * Calendar, so March picked as 3 shows "3月" and stores month 2.
     */
    DatePicker.OnDateChangeListener dateListener = new DatePicker.OnDateChangeListener() {

        @Override
        public void onDateChanged(int pickedYear, int pickedMonth, int pickedDay, int dayOfWeek) {
            dateText = pickedMonth + "月" + pickedDay + "日 ";
            year = pickedYear;
            month = pickedMonth - 1;
            day = pickedDay;
        }
    };


    TimePicker.OnTimeChangeListener timeListener = new TimePicker.OnTimeChangeListener() {

        @Override
        public void onTimeChanged(int hourOfDay, int minute) {
            // Pads to two digits, so 9 and 5 give "09时05分"; the parameter minute hides the field,
            // hence the qualified assignment.
            timeString = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + "时" + (minute < 10 ? "0" + minute : minute) + "分";
            hour = hourOfDay;
            VideotapeActivity.this.minute = minute;
        }
    };

    /**
     * Shared by the dialog, the picker listeners, the buttons and queryRecords: year, month
     * (zero-based), day, hour and minute are the current selection, and the three calendars bound
     * playback, seeking and progress.
     */
    Dialog dialog;
    Calendar now;
    String timeString;//日期转换字符串
    String dateText;
    int year;//时间
    int month;
    int day;
    int hour;
    int minute;
    Calendar startCalendar;//开始日历
    Calendar currentCalendar;//当前的日历
    Calendar endCalendar;//结束的日历
    /**
     * First segment of the last successful query; its times are read only when the cascade flag is
     * 1.
     */
    RecordSegment segment;


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                handleBack();
                break;
            case R.id.play_time_linear://点击历史视频，改变文本字符串和时间
                 dialog = new Dialog(this, R.style.loadingdialog);
                View view = View.inflate(context, R.layout.openclose_dialog_select_time, null);
                // Opening the dialog resets the selection to now before the user picks; cancel
                // puts back the fields the text shows and does not touch the calendars or the text.
                final int[] shown = {year, month, day, hour, minute};
                // dateText and timeString are prebuilt for now, so OK still yields a full label if
                // no picker listener fires.
                dateText = (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日 ";
                year = now.get(Calendar.YEAR);
                month = now.get(Calendar.MONTH);
                day = now.get(Calendar.DAY_OF_MONTH);
                hour = now.get(Calendar.HOUR_OF_DAY);
                minute = now.get(Calendar.MINUTE);
                timeString = (hour < 10 ? "0" + hour : hour) + "时" + (minute < 10 ? "0" + minute : minute) + "分";
                DatePicker dp = (DatePicker) view.findViewById(R.id.dp_test);
                TimePicker tp = (TimePicker) view.findViewById(R.id.tp_test);
                TextView ok = (TextView) view.findViewById(R.id.tv_ok);//日期的确定
                TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
                dp.setOnChangeListener(dateListener);
                tp.setOnChangeListener(timeListener);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // timeString is rebuilt from hour and minute so the label matches the
                        // stored fields even if the time listener never ran.
                        timeString = (hour < 10 ? "0" + hour : hour) + "时"
                                + (minute < 10 ? "0" + minute : minute) + "分";
                        timeText.setText(year + "年" + dateText + timeString);//设置点击确认后的时间文本
                        // Start and current move to the chosen minute while the end stays at
                        // 23:59:59 of the chosen day; flag 1 then queries records from that
                        // minute, and playback waits for the start button.
                        startCalendar.set(year, month, day, hour, minute, 0);
                        currentCalendar.set(year, month, day, hour, minute, 0);
                        endCalendar.set(year, month, day, 23, 59, 59);//按照年月日时分秒来确定时间
                        // dismiss, unlike cancel, does not run the cancel listener, so the picked
                        // values are kept.
                        dialog.dismiss();
                        queryRecords(1);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface d) {
                        year = shown[0];
                        month = shown[1];
                        day = shown[2];
                        hour = shown[3];
                        minute = shown[4];
                    }
                });
                // The dialog is centred before its content is set and shown.
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.gravity = Gravity.CENTER;
                dialog.onWindowAttributesChanged(params);
                // Touching outside also cancels, which runs the same cancel listener as the cancel
                // button and restores the shown values.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(view);
                dialog.show();
                break;
            case R.id.playBackStart:
                // Start uses the current selection, including hour and minute, resets progress and
                // the pause state, and plays from that minute to the day's end.
                progress = 0;
                pauseText.setText("暂停");
                pauseButton.setBackgroundResource(R.mipmap.playbackpause);
                paused = false;

                startCalendar.set(year, month, day, hour, minute, 0);
                currentCalendar.set(year, month, day, hour, minute, 0);
                endCalendar.set(year, month, day, 23, 59, 59);
                startPlayBack();
                break;
            case R.id.playBackStop:
                progress = 0;
                pauseText.setText("暂停");
                pauseButton.setBackgroundResource(R.mipmap.playbackpause);
                paused = false;
                // Timers stop and the toast appears only when the SDK reports that the stop
                // succeeded; the pause UI is reset either way.
                if (VMSNetSDK.getInstance().stopPlayBackOpt()) {
                    stopTimers();
                    ToastUtil.showToast(this, R.string.live_stop_success);
                }
                break;
            case R.id.playBackPause:
                // When the SDK call fails, paused keeps its old value, so the next tap retries the
                // same action.
                if (!paused) {
                    boolean pausePlayBack = VMSNetSDK.getInstance().pausePlayBackOpt();//如果是播放，就sdk给我的暂停方法
                    if (pausePlayBack) {
                        if(!landscape){
                            pauseText.setText("恢复");
                        }
                        pauseButton.setBackgroundResource(R.mipmap.playrecovery);
                        ToastUtil.showToast(this, "暂停成功");
                        paused = true;
                    } else {
                        ToastUtil.showToast(this, "暂停失败");
                        paused = false;
                    }
                } else {
                    boolean resumePlayBack = VMSNetSDK.getInstance().resumePlayBackOpt();//如果不是播放，就sdk恢复播放方法
                    if (resumePlayBack) {
                        if(!landscape){
                            pauseText.setText("暂停");
                        }
                        pauseButton.setBackgroundResource(R.mipmap.playbackpause);
                        ToastUtil.showToast(this, "恢复播放成功");
                        paused = false;
                    } else {
                        ToastUtil.showToast(this, "恢复播放失败");
                        paused = true;
                    }
                }
                break;
            case R.id.videotape_full://全屏显示视频
                // setContentView creates fresh views, so the label text is saved first and
                // initData and loadData then rebind the surface, buttons and seek bar; the old
                // surface's destruction pauses playback and the new surface's creation resumes it,
                // which is why paused is cleared.
                savedTimeText = timeText.getText().toString();
                if (paused) {
                    paused = false;
                }
                landscape = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setContentView(R.layout.activity_videotape_transverse);
                initData();
                loadData();
                timeText.setText(savedTimeText);
                // Wired here because initData does not look this button up.
                findViewById(R.id.videotape_return).setOnClickListener(this);//全屏显示时候的返回上页的按钮
                // progress is the last dragged position, reapplied to the new seek bar.
                progressSeekBar.setProgress(progress);
                break;
            case R.id.videotape_return:
                savedTimeText = timeText.getText().toString();
                if (paused) {
                    paused = false;
                }
                landscape = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.activity_videotape);
                findViewById(R.id.ll_back).setOnClickListener(this);
                initData();
                loadData();
                // bindEvents is not re-run, so the portrait layout's full-screen button is rebound
                // here.
                fullScreenButton = (ImageView) findViewById(R.id.videotape_full);
                fullScreenButton.setOnClickListener(this);
                timeText.setText(savedTimeText);
                progressSeekBar.setProgress(progress);
                break;
        }
    }


    // 查询录像
    private void queryRecords(int flag) {
        // Does nothing until camera info has loaded.
        if (cameraInfo != null) {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();

            // Flag 0, used after camera info loads, covers the whole day from midnight; any other
            // flag, used after the dialog, starts at the chosen hour and minute; both end at
            // 23:59:59.
            if (flag == 0) {
                start.set(year, month, day, 0, 0, 0);
            } else {
                start.set(year, month, day, hour, minute, 0);
            }

            end.set(year, month, day, 23, 59, 59);
            LoadingHelper.showLoading(context);
            VMSNetSDK.getInstance().queryRecordSegment(cameraInfo, start, end, storageType, guid,
                    new OnVMSNetSDKBusiness() {
                        @Override
                        public void onSuccess(Object result) {
                            if (result instanceof RecordInfo) {
                                // recordInfo is stored before the segment list is checked, so an
                                // empty result still lets later playback calls go ahead with its
                                // URL.
                                recordInfo = (RecordInfo) result;
                                List<RecordSegment> recordSegments = recordInfo.getSegmentList();
                                if (recordSegments != null && recordSegments.size() > 0) {
                                    segment = recordSegments.get(0);

                                    // With cascade flag 1 the calendars become the first segment's
                                    // begin and end; startCalendar then shares currentCalendar's
                                    // object, so setting one also changes the other until a seek
                                    // replaces currentCalendar.
                                    if (1 == cameraInfo.getCascadeFlag()) {
                                        endCalendar = SDKUtil.convertTimeString(segment.getEndTime());
                                        currentCalendar = SDKUtil.convertTimeString(segment.getBeginTime());
                                        startCalendar = currentCalendar;
                                    }

                                    handler.sendEmptyMessage(3);
                                } else {
                                    handler.sendEmptyMessage(4);
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            handler.sendEmptyMessage(4);
                        }
                    });
        }
    }

    private void updateOsdTime() {
        long osdTime = VMSNetSDK.getInstance().getOSDTimeOpt();

        // The SDK returns -1 when no OSD time is available; the bar then keeps its position.
        if (osdTime != -1) {
            this.updateProgress(osdTime);
        }
    }

    private void updateProgress(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        long start = startCalendar.getTimeInMillis();
        long stop = endCalendar.getTimeInMillis();

        // Maps the timestamp onto a 0–100 scale of the start–end span: 06:00 in a span of 00:00 to
        // 23:59:59 gives 21,600,000 × 100 / 86,399,000 ≈ 25.0, shown as 25, because the cast
        // truncates toward zero; multiplying before dividing keeps precision.
        long scaledOffset = (timestamp - start) * 100;
        double scale = (double) scaledOffset / (stop - start);
        progressSeekBar.setProgress((int) scale);
    }

    // 每秒发送 1007 刷新进度
    private void startTimers() {
        // Any running timer is stopped first so repeated playback successes do not stack several
        // tickers.
        stopTimers();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it only posts 1007; the SDK read and
                // the seek-bar update happen on the handler's thread.
                handler.sendEmptyMessage(1007);
            }
        };
        // First tick at once, then one every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    private void stopTimers() {
        // Cancels both and sets them to null, so a second call, or a call before any start, does
        // nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void showStorageTypes(final int[] storageTypes, String[] guids) {
        // Returns at once for null or empty input.
        if (storageTypes == null || storageTypes.length <= 0) {
            return;
        }

        RadioButton storageButton = null;
        for (int i = 0; i < storageTypes.length; i++) {
            storageButton = new RadioButton(this);
            // The tag is the index i into storageTypes and guids, tying a button to its pair;
            // codes 1 to 4 get labels, and any other code leaves the button without text.
            storageButton.setTag(i);

            switch (storageTypes[i]) {
                case 1:
                    storageButton.setText("设备存储");
                    break;
                case 2:
                    storageButton.setText("PCNVR存储");
                    break;
                case 3:
                    storageButton.setText("CVR存储");
                    break;
                case 4:
                    storageButton.setText("CVM存储");
                    break;
                default:
                    break;
            }
        }
    }
}
