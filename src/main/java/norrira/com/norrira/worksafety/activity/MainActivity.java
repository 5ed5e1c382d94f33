/*
 * Runs the main screen: a Baidu map with site markers, a city picker, category and sub-category
 * icons, a site list, a search box, a left drawer for login, and a flow for changing the user's
 * avatar. Data moves in a fixed chain. loadCityRegions picks a city and calls loadWorkSafetyTypes.
 * That builds the category icons and calls loadWorkSafetyList, which fills the list, the map or
 * the sub-tabs according to the type's suffix. The chain shares one mutable headers map and the
 * parentId, cityId and isParentQuery fields, which the search box reads later. The avatar flow
 * goes through three activity results: pick or capture, then crop, then save, upload and
 * updateIcon.
 */
package norrira.com.norrira.worksafety.activity;

import okhttp3.Request;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.adapter.RegionAdapter;
import norrira.com.norrira.worksafety.adapter.SiteAdapter;
import norrira.com.norrira.worksafety.api.HttpHelper;
import norrira.com.norrira.worksafety.image.ImageLoader;
import norrira.com.norrira.worksafety.base.BaseActivity;
import norrira.com.norrira.worksafety.util.ToastUtil;
import norrira.com.norrira.worksafety.global.AppGlobal;
import norrira.com.norrira.worksafety.global.WSAppConfig;
import norrira.com.norrira.worksafety.http.AuthHelper;
import norrira.com.norrira.worksafety.http.ErrorToastCallback;
import norrira.com.norrira.worksafety.http.HttpRequester;
import norrira.com.norrira.worksafety.http.bean.UpdateIconResult;
import norrira.com.norrira.worksafety.modle.LeftBeanFhImg;
import norrira.com.norrira.worksafety.modle.MainParentIdBean;
import norrira.com.norrira.worksafety.modle.MainQueryBean;
import norrira.com.norrira.worksafety.modle.MainRegionBean;
import norrira.com.norrira.worksafety.seadrainter.util.LoadingHelper;
import norrira.com.norrira.worksafety.tool.CircleImageView;
import norrira.com.norrira.worksafety.tool.DatePicker;
import norrira.com.norrira.worksafety.seadrainter.util.DensityUtil;
import norrira.com.norrira.worksafety.tool.ImageUtils;
import norrira.com.norrira.worksafety.tool.TimePicker;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 打开侧边栏
     */
    private ImageView           personalImage;
    /**
     * Parent layout that loadWorkSafetyTypes and loadWorkSafetyList add icons to at runtime; each
     * icon is positioned through constraintSet by its fixed id.
     */
    private ConstraintLayout    contentPanel;
    private Button              firstButton;
    private Button              secondButton;
    /**
     * Shows the chosen city's name; tapping it opens regionPopup.
     */
    private TextView            regionText;//区域select
    private EditText            searchEdit;
    private DrawerLayout        drawerLayout;
    private LinearLayout        drawerContent;
    private CircleImageView     leftAvatar;
    private LinearLayout        leftLoginArea;
    private TextView            leftNameText;
    private TextView            leftSwitchText;
    /**
     * Target file for a camera capture. It is set just before the camera starts, read again in
     * onActivityResult to crop, and deleted once the crop result arrives.
     */
    private File photoFile;
    /**
     * Cropped avatar kept from the crop result so updateIcon can show it once the server accepts
     * the new icon URL.
     */
    private Bitmap avatarBitmap;
    /**
     * Extra form fields for the avatar upload. They are filled in onActivityResult right before
     * uploadImage reads them, so uploadImage must not run before that assignment.
     */
    private HttpRequester.Param[] uploadParams;
    private ListView mainList;
    /**
     * Rebuilt on each category load by cloning contentPanel. The sub-tab code in
     * loadWorkSafetyList reuses it, so a category load must succeed first or constraintSet is
     * still null.
     */
    private ConstraintSet constraintSet;
    /**
     * City list from the last region query. The region popup's adapter and item clicks index into
     * its rows, so the popup is only useful after that query has filled it.
     */
    private MainRegionBean regionBean;
    private ImageLoader imageLoader;
    /**
     * Dialog for choosing a time range for PROJECT and SUPERVISER markers; the OK handler reads
     * its two time views.
     */
    private Dialog infoDialog;
    /**
     * Date and time picker dialog opened from the start-time row of infoDialog. It is rebuilt on
     * each tap.
     */
    private Dialog timeDialog;
    /**
     * Taken once in initData and never refreshed, so the picker's default is the time the screen
     * was set up, not the time of the tap.
     */
    private Calendar calendar;

    /**
     * Month-day text such as "3月5日 ". It is concatenated with a year prefix and an hour-minute
     * text to build strings that parseDate reads back with the pattern yyyy年MM月dd日 HH时mm分.
     */
    private String startDateText;
    private String endDateText;
    private String startTimeText;
    private String endTimeText;

    /**
     * Current picker selection. pickedMonth uses Calendar's zero-based month, as the listeners and
     * the end-time arithmetic expect.
     */
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;
    private int pickedHour;
    private int pickedMinute;

    /**
     * Built on the first tap of regionText and reused afterwards, so its adapter keeps the
     * regionBean that existed at that first tap.
     */
    private PopupWindow regionPopup;

    /**
     * Created on the first successful suffix-1 load and refreshed in place on later loads; the
     * list click handler reads rows through it.
     */
    private SiteAdapter listAdapter;

    /**
     * The view's lifecycle is forwarded in onPause, onResume and onDestroy. baiduMap is the map
     * object taken from it in initData.
     */
    MapView mapView;
    BaiduMap baiduMap;

    //动态添加的控件使用的固定 id
    int typeViewId0 = 1000;
    int typeViewId1 = 1001;
    int typeViewId2 = 1003;
    int typeViewId3 = 1004;
    int typeViewId4 = 1005;
    int typeViewId5 = 1006;
    int typeViewId6 = 1007;
    int typeViewId7 = 1008;
    int typeViewId8 = 1009;

    int tabViewId0 = 1101;
    int tabViewId1 = 1102;
    int tabViewId2 = 1103;
    int tabViewId3 = 1104;
    int tabViewId4 = 1105;

    /**
     * Fixed ids for at most nine category icons. ConstraintSet links views only by id, and a
     * reload removes the old icons by these ids before adding new ones, so the values must not
     * clash with layout ids.
     */
    private int[] typeViewIds = new int[]{typeViewId0, typeViewId1, typeViewId2, typeViewId3, typeViewId4, typeViewId5, typeViewId6, typeViewId7, typeViewId8, };
    /**
     * Fixed ids for at most five sub-tab icons, built once on the first suffix-2 load.
     */
    private int[] tabViewIds = new int[]{tabViewId0, tabViewId1, tabViewId2, tabViewId3, tabViewId4, };

    private boolean ready = false;


    @Override
    protected void initView() {
        // Must run before initData, because every findViewById there looks up views in this
        // layout.
        setContentView(R.layout.activity_main_test);
    }

    @Override
    protected void initData() {
        // Base time for the picker defaults; see the calendar field.
        calendar = Calendar.getInstance();

        leftAvatar = (CircleImageView) findViewById(R.id.left_img);
        leftLoginArea = (LinearLayout) findViewById(R.id.left_login);
        leftNameText = (TextView) findViewById(R.id.left_name);
        leftSwitchText = (TextView) findViewById(R.id.left_switch);
        personalImage = (ImageView) findViewById(R.id.main_personal);
        contentPanel = (ConstraintLayout) findViewById(R.id.MyContentPanel);
        firstButton = (Button) findViewById(R.id.MyButton);
        secondButton = (Button) findViewById(R.id.MyButton02);
        regionText = (TextView) findViewById(R.id.main_region);
        searchEdit = (EditText) findViewById(R.id.main_lookup);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerContent = (LinearLayout) findViewById(R.id.drawer_content);
        mainList = (ListView) findViewById(R.id.main_list);
        mapView = (MapView) findViewById(R.id.bmapView);
        // The map object is kept in baiduMap. loadData and every query callback add or clear
        // overlays on it, so initData must run before them.
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // Shared loader used by bindEvents to show the logged-in user's avatar in the drawer.
        imageLoader = ImageLoader.getInstance(context);

    }

    @Override
    protected void bindEvents() {
        // Starts the chain that ends with markers on the map: city list, then categories, then the
        // list for the first category.
        loadCityRegions();//区域选择的查询

        personalImage.setOnClickListener(this);
        regionText.setOnClickListener(this);
        // Tapping the search box hides the list and sub-tabs so they don't cover the keyboard and
        // results.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlays();
            }
        });
        // Runs a search when Enter is pressed. The listener does not check the key action, so it
        // fires for both down and up. Clearing the box after the first search means the second
        // pass finds empty text and sends nothing.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    // Closes the soft keyboard before the search so the map with its new markers
                    // is visible.
                    InputMethodManager imm = (InputMethodManager) WSAppConfig.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if(!TextUtils.isEmpty(searchEdit.getText().toString().trim())){
                        // The shared headers map is cleared and reused as the query for this
                        // request. Any other request built later in the same map replaces these
                        // values.
                        headers.clear();
                        headers.put("parentId",""+parentId);
                        // After a drill-down (isParentQuery true), the search is limited to the
                        // parentId only. At top level the current city is added as well.
                        if(!isParentQuery){
                            headers.put("cityId",""+cityId);
                        }
                        headers.put("workSafetyName",searchEdit.getText().toString().trim());
                        Log.d("wsdebug", "parentId="+isParentQuery+"---parentId=" + parentId +"---cityId="+cityId+"---workSafetyName="+searchEdit.getText().toString().trim());
                        searchWorkSafety(headers);
                        searchEdit.setText("");
                    }
                }
                // Returning false lets the EditText also handle the key normally.
                return false;
            }
        });
        leftAvatar.setOnClickListener(this);
        leftLoginArea.setOnClickListener(this);
        leftSwitchText.setOnClickListener(this);


        //登录成功之后，才会有切换，否则没有切换
        if (AppGlobal.loggedIn) {
            leftSwitchText.setVisibility(View.VISIBLE);
            // Registers a callback so the drawer name follows later logins. An empty name leaves
            // the old text in place.
            LoginAct.setLoginListener(new LoginChangeListener() {
                @Override
                public void onLoginChanged() {
                    if (!TextUtils.isEmpty(AppGlobal.loginName)) {
                        leftNameText.setText(AppGlobal.loginName);
                    }
                }
            });
            leftNameText.setText(AppGlobal.loginName);
            // The avatar is requested now and again 3000 ms later, so a first attempt that has not
            // finished still gets a second chance to show the image.
            if(!TextUtils.isEmpty(AppGlobal.avatarUrl)){
                imageLoader.displayImage(leftAvatar,AppGlobal.avatarUrl);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        imageLoader.displayImage(leftAvatar,
                                AppGlobal.avatarUrl);
                    }
                }, 3000);

            }
        }
    }

    @Override
    protected void loadData() {
        // Any touch on the map hides the list and sub-tabs, as tapping the search box does.
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                hideOverlays();
            }
        });
        // Marker taps route by the workSafetyType value that addMarker stored in the marker's
        // extras. That value is the third argument given to addMarker, which comes from a row's
        // icon field.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Reads the keys written by addMarker; a marker added without these extras would
                // have nothing to read here.
                Bundle extraInfo = marker.getExtraInfo();
                final String workSafetyId = extraInfo.getString("workSafetyId");
                final String workSafetyName = extraInfo.getString("workSafetyName");
                final String workSafetyType = extraInfo.getString("workSafetyType");
                final String cameraUuid = extraInfo.getString("cameraUuid");
                // PROJECT and SUPERVISER open a time-range dialog that leads to MainListAct. Every
                // other value goes straight to MainGridAct.
                if ("PROJECT".equals(workSafetyType) || "SUPERVISER".equals(workSafetyType)) {
                    infoDialog = new AlertDialog.Builder(context).create();
                    infoDialog.show();
                    Window window = infoDialog.getWindow();
                    window.setGravity(Gravity.CENTER);
                    window.setContentView(R.layout.item_main_dialog);

                    // The two time views start empty. They are filled only by the picker's OK
                    // handler below, which is why OK in this dialog checks both.
                    final TextView startTimeView = (TextView) window.findViewById(R.id.dialog_start_time);
                    final TextView endTimeView = (TextView) window.findViewById(R.id.dialog_end_time);
                    TextView okView = (TextView) window.findViewById(R.id.dialog_ok);
                    LinearLayout startLayout = (LinearLayout) window.findViewById(R.id.dialog_start_linear);
                    TextView cancelView = (TextView) window.findViewById(R.id.dialog_cancel);
                    okView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            infoDialog.dismiss();
                            // Both texts have the form yyyy年M月d日 HH时mm分 and are turned into epoch
                            // milliseconds for the next screen. parseDate falls back to the
                            // current time if a text does not match.
                            String endTime = endTimeView.getText().toString();
                            String startTime = startTimeView.getText().toString();
                            if (!TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(startTime)) {
                                Intent intent = new Intent(context, MainListAct.class);
                                intent.putExtra("cameraUuid", cameraUuid);
                                intent.putExtra("endTime", parseDate(endTime, "yyyy年MM月dd日 HH时mm分"));
                                intent.putExtra("startTime", parseDate(startTime, "yyyy年MM月dd日 HH时mm分"));
                                startActivity(intent);

                            } else {
                                ToastUtil.show(context, "请选择时间");
                            }
                        }
                    });
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            infoDialog.dismiss();
                        }
                    });
                    startLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap builds a fresh picker dialog and resets the selection to
                            // the calendar snapshot. A pick that was not confirmed with OK is
                            // dropped.
                            timeDialog = new Dialog(context, R.style.loadingdialog);
                            View inflate = View.inflate(context, R.layout.openclose_dialog_select_time, null);
                            // Calendar.MONTH is zero-based, so 1 is added for display. pickedMonth
                            // keeps the zero-based value.
                            int month = (calendar.get(Calendar.MONTH) + 1);
                            startDateText = month + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日 ";
                            pickedYear = calendar.get(Calendar.YEAR);
                            Log.d("wsdebug","mYear---"+pickedYear);
                            pickedMonth = calendar.get(Calendar.MONTH);
                            pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
                            pickedHour = calendar.get(Calendar.HOUR_OF_DAY);
                            pickedMinute = calendar.get(Calendar.MINUTE);
                            // Hours and minutes are zero-padded to two digits, e.g. 9 and 5 give
                            // "09时05分".
                            startTimeText = (pickedHour < 10 ? ("0" + pickedHour) : pickedHour) + "时" + (pickedMinute < 10 ? ("0" + pickedMinute) : pickedMinute) + "分";
                            DatePicker dp = (DatePicker) inflate.findViewById(R.id.dp_test);
                            TimePicker tp = (TimePicker) inflate.findViewById(R.id.tp_test);
                            TextView ok = (TextView) inflate.findViewById(R.id.tv_ok);
                            TextView cancel = (TextView) inflate.findViewById(R.id.tv_cancel);

                            // The listeners write straight into pickedYear through pickedMinute
                            // and startDateText, so OK reads whatever was last scrolled to.
                            dp.setOnChangeListener(dateChangeListener);
                            tp.setOnChangeListener(timeChangeListener);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The end time is always the start plus one hour, with the
                                    // minutes unchanged. For example, 14:05 gives 15时05分 on the
                                    // same date.
                                    startTimeText = (pickedHour < 10 ? ("0" + pickedHour) : pickedHour) + "时" + (pickedMinute < 10 ? ("0" + pickedMinute) : pickedMinute) + "分";
                                    int tempHour = pickedHour + 1;
                                    int endYear = pickedYear;
                                    // The hour rolls past 23, so the end moves to 00:mm of the
                                    // next day. Example: month index 11, day 31, 23:40 gives day
                                    // 32, which exceeds daysInMonth(year, 12) = 31. The month
                                    // becomes 13, which is over 12, so endYear goes up by one and
                                    // the end date becomes 1月01日 at 00时40分.
                                    if (tempHour > 23) {
                                        endTimeText = "00时" + (pickedMinute < 10 ? ("0" + pickedMinute) : pickedMinute) + "分";
                                        int day = pickedDay + 1;
                                        //计算当月的天数
                                        if (day > daysInMonth(pickedYear, (pickedMonth + 1))) {
                                            //天数大于当月的天数，加一个月，取当月的一月
                                            int endMonth = (pickedMonth + 1) + 1;
                                            // The month only moves past 12 when the start is the
                                            // last day of December, which is why the year is
                                            // bumped only here.
                                            if (endMonth > 12) {
                                                ++endYear;
                                                endDateText = "1月" + "01日 ";
                                            } else {
                                                endDateText = endMonth + "月" + "01日 ";
                                            }
                                        } else {
                                            //天数依旧在当月的范围内，当月不变，取到当月的天数的下一天
                                            int endMonth = (pickedMonth + 1);
                                            endDateText = endMonth + "月" + day + "日 ";
                                        }
                                    } else {
                                        // Within the same day the end date text is the start's,
                                        // since only the hour changed.
                                        endDateText = startDateText;
                                        endTimeText = (tempHour < 10 ? ("0" + tempHour) : tempHour) + "时" + (pickedMinute < 10 ? ("0" + pickedMinute) : pickedMinute) + "分";
                                    }
                                    // The year prefix makes the text complete for parseDate in the
                                    // OK handler of infoDialog.
                                    startTimeView.setText(pickedYear + "年" + startDateText + startTimeText);
                                    endTimeView.setText(endYear + "年" + endDateText + endTimeText);
                                    timeDialog.dismiss();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    timeDialog.dismiss();
                                }
                            });
                            // Centers the picker window. Touching outside closes it without
                            // changing the time views.
                            WindowManager.LayoutParams params = timeDialog.getWindow().getAttributes();
                            params.gravity = Gravity.CENTER;
                            timeDialog.onWindowAttributesChanged(params);
                            timeDialog.setCanceledOnTouchOutside(true);
                            timeDialog.setContentView(inflate);
                            timeDialog.show();
                        }
                    });
                } else {
                    // Initializes the shared config before opening MainGridAct, but only when not
                    // offline. The list click path does the same.
                    if (!AppGlobal.offline) {
                        WSAppConfig.getInstance().initialize();
                    }
                    Intent intent = new Intent(context, MainGridAct.class);
                    intent.putExtra("workSafetyId", workSafetyId);
                    intent.putExtra("workSafetyName", workSafetyName);
                    startActivity(intent);
                }
                // Returning true marks the marker tap as handled by this listener.
                return true;
            }
        });
    }

    /**
     * Parses dateString with the given SimpleDateFormat pattern and returns epoch milliseconds.
     * date starts as the current time, so a text that does not parse gives "now" instead of an
     * exception.
     */
    public static long parseDate(String dateString, String formatter) {
        SimpleDateFormat df = new SimpleDateFormat(formatter);
        Date date = new Date();
        try {
            date = df.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Returns the number of days in a 1-based month of the given year. For example, daysInMonth(y,
     * 2) is 28 or 29 and daysInMonth(y, 12) is 31.
     */
    public static int daysInMonth(int year, int month) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.YEAR, year);
        time.set(Calendar.MONTH, month - 1);
        // Moves to day 1 of the month first, so setting the month cannot overflow into the next
        // month, as it could on a day such as the 31st.
        time.set(Calendar.DATE, 1);
        // roll on DATE wraps inside the same month without changing the month, so stepping back
        // one day from the 1st lands on the month's last day.
        time.roll(Calendar.DATE, -1);
        return time.get(Calendar.DATE);
    }

    @Override
    public void onClick(View v) {
        // Handles the views registered with this in bindEvents: the personal icon, the region text
        // and the three drawer views.
        switch (v.getId()) {

           case R.id.main_personal:
                hideOverlays();
                // Toggles the drawer: opens it when closed, otherwise closes all drawers.
                if (!drawerLayout.isDrawerOpen(drawerContent)) {
                    drawerLayout.openDrawer(drawerContent);
                } else {
                    drawerLayout.closeDrawers();
                }
                break;
            case R.id.main_region:
                hideOverlays();
                // The popup is built only on the first tap. Later taps reshow the same instance
                // with the same region list.
                if(regionPopup==null){
                    final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View regionView = layoutInflater.inflate(R
                            .layout.item_main_list_region, null);
                    ListView regionList = (ListView) regionView.findViewById(R.id.region_list);
                    regionList.setAdapter(new RegionAdapter(context,regionBean));
                    regionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Selecting a city stores its id and restarts the category query at
                            // parentId 0, which rebuilds the icons and the markers for that city.
                            regionText.setText(regionBean.getRows().get(position).getCityName());
                            cityId = regionBean.getRows().get(position).getCityId()+"";
                            //查询首页的工地等选择查询
                            headers.clear();
                            headers.put("parentId", "0");
                            loadWorkSafetyTypes(headers);
                            regionPopup.dismiss();
                        }
                    });
                    // The popup takes focus (last argument), so it receives touches and key events
                    // while it is shown.
                    regionPopup = new PopupWindow(regionView,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                }
                // A transparent background is set so the focusable popup can close on outside
                // touches and the back key.
                regionPopup.setBackgroundDrawable(new ColorDrawable(0));
                // The x offset equals the text's width, so the popup opens to the right of the
                // region text instead of under its left edge.
                regionPopup.showAsDropDown(regionText,regionText.getWidth(),0);
                break;

            // -- Left drawer
            case R.id.left_login:
                // The login row only acts when nobody is logged in. Once logged in, the avatar and
                // the switch-account text take over.
                if (!AppGlobal.loggedIn) {
                    openActivity(LoginAct.class);
                    handleBack();
                }
                break;
            case R.id.left_img:
                // A logged-in user changes the avatar through the picker. Otherwise this also
                // leads to login.
                if (AppGlobal.loggedIn) {
                    showImagePicker();
                } else {
                    openActivity(LoginAct.class);
                    handleBack();
                }
                break;
            // Opens login again to switch account, whether or not someone is logged in.
            case R.id.left_switch://切换账号
                openActivity(LoginAct.class);
                handleBack();
                break;
        }
    }

    /**
     * Hides the site list and every sub-tab icon. loadWorkSafetyList calls it before each query,
     * and so do taps on the map, the search box, the personal icon and the region text.
     */
    public void hideOverlays() {
        mainList.setVisibility(View.GONE);
        if (tabViews != null) {
            for (ImageView imageView : tabViews) {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sub-tab icons created on the first suffix-2 load. hideOverlays hides them and later suffix-2
     * loads show them again.
     */
    private ArrayList<ImageView> tabViews = new ArrayList<>();

    /**
     * Callback type that LoginAct accepts; bindEvents uses it to refresh the drawer name after
     * login.
     */
    interface LoginChangeListener {
        void onLoginChanged();
    }


    /**
     * The month arrives 1-based, as the display text uses it directly while pickedMonth stores
     * month - 1 to match Calendar.MONTH. The week value is not used.
     */
    DatePicker.OnDateChangeListener dateChangeListener = new DatePicker.OnDateChangeListener() {
        @Override
        public void onDateChanged(int year, int month, int day, int week) {
            startDateText = (month) + "月" + day + "日 ";
            pickedYear = year;
            pickedMonth = month - 1;
            pickedDay = day;
        }
    };

    /**
     * Keeps the chosen hour and minute. The OK handler rebuilds startTimeText from them anyway.
     */
    TimePicker.OnTimeChangeListener timeChangeListener = new TimePicker.OnTimeChangeListener() {
        @Override
        public void onTimeChanged(int hour, int minute) {
            startTimeText = (hour < 10 ? ("0" + hour) : hour) + "时" + (minute < 10 ? ("0" + minute) : minute) + "分";
            pickedHour = hour;
            pickedMinute = minute;
        }
    };


    /**
     * Parent id of the current selection. A category tap sets it to the category's id, and a
     * drill-down sets it to the first row's parent. The search box sends it.
     */
    private String parentId = "";
    /**
     * City chosen in the region list; it is added to category, list and top-level search queries.
     */
    private String cityId = "";
    /**
     * True until the first suffix-1 result arrives. That first result creates listAdapter and the
     * click handler; later ones only swap the adapter's data.
     */
    private boolean firstTypeLoad = true;
    /**
     * True until the first suffix-2 result arrives; that result builds the sub-tabs, which are
     * then reused.
     */
    private boolean firstTabLoad = true;
    /**
     * Set by a suffix-1 category tap so the list becomes visible when its data arrives. It is
     * reset once used or when the result is empty.
     */
    private boolean showListAfterLoad = false;
    /**
     * Type string of the last category chosen. Its part after the first "_" is the suffix that
     * selects the branch in loadWorkSafetyList.
     */
    private String workSafetyType = "";
    /**
     * Adds one marker per row, rendered from a small layout with an icon and the row name. The
     * row's ids, name and camera UUID, plus the given type and URL, are attached as extras for the
     * marker click handler.
     */
    private void addMarker(MainParentIdBean.RowsBean rowsBean, String accessUrl, String workSafetyType) {
        LatLng ll = new LatLng(rowsBean.getLatitude(), rowsBean.getLongitude());
        View inflate = View.inflate(context, R.layout.item_main_marker, null);
        ImageView icon = (ImageView) inflate.findViewById(R.id.maker_icon);
        TextView name = (TextView) inflate.findViewById(R.id.maker_name);
        name.setText(rowsBean.getWorkSafetyName());
        // The icon picture depends on the third argument. Any value not listed falls back to the
        // default marker picture.
        switch (workSafetyType){
            case "WORK":
                icon.setImageResource(R.mipmap.marker_site);//工地

                break;
            case "PROJECT":
                icon.setImageResource(R.mipmap.marker_management);//项目

                break;
            case "SUPERVISER":
                icon.setImageResource(R.mipmap.marker_sanitation);//环保

                break;
            case "OUTLET":
                icon.setImageResource(R.mipmap.marker_sewage);//排污

                break;
            case "PARKING":
                icon.setImageResource(R.mipmap.marker_parking);//车

                break;
            case "UAV":
                icon.setImageResource(R.mipmap.marker_uav);//无人机

                break;
            case "STREETS":
                icon.setImageResource(R.mipmap.marker_streets);//小区

                break;
            default:
                icon.setImageResource(R.mipmap.marker_default);//占位图片

                break;
        }
        // The inflated view is rendered to a bitmap, so later changes to the view do not reach the
        // marker.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(inflate);
        MarkerOptions overlay = new MarkerOptions().position(ll).zIndex(15).icon(bitmap);
        Marker marker = (Marker) baiduMap.addOverlay(overlay);
        Bundle bundle = new Bundle();
        bundle.putString("workSafetyId", rowsBean.getWorkSafetyId() + "");
        bundle.putString("workSafetyName", rowsBean.getWorkSafetyName());
        bundle.putString("cameraUuid", rowsBean.getCameraUuid());
        // Stores the third argument under workSafetyType. The marker click handler routes on this
        // value.
        bundle.putString("workSafetyType", workSafetyType);
        bundle.putString("accessUrl", accessUrl);
        marker.setExtraInfo(bundle);
    }

    /**
     * True after a drill-down result (neither suffix 1 nor 2). The search box then drops cityId
     * and searches under parentId only.
     */
    private boolean isParentQuery = false;



//查询区域选择
    public void loadCityRegions() {
        // Fetches the user's cities. The first city becomes the default and triggers the category
        // query. An empty list or a failed result only shows the server message.
        HttpHelper.get(context,
            "http://203.0.113.10:8181/worksafety/city/query_City_By_UserId.htm", //地址
            new ErrorToastCallback<String>(context) {
                @Override
                public void onStart(Request request) {
                    super.onStart(request);
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);

                    try {
                        Log.d("wsdebug", "首页区域查询---" + response);
                        // Parse errors and empty rows end in the catch below, so the screen simply
                        // stays without markers.
                        regionBean = (MainRegionBean) AuthHelper.parseResponse(context, response, MainRegionBean.class);
                        if (regionBean.isSuccess() && regionBean.getRows().size()>0) {
                            regionText.setText(regionBean.getRows().get(0).getCityName());
                            cityId = regionBean.getRows().get(0).getCityId() + "";
                            //查询首页的工地等选择查询
                            headers.clear();
                            headers.put("parentId", "0");
                            loadWorkSafetyTypes(headers);
                        } else {
                            ToastUtil.show(context, regionBean.getMsg() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    super.onFailure(request, e);
                }
            }
        );
    }

    /**
     * 首页工地类型查询
     */
    public void loadWorkSafetyTypes(final ConcurrentHashMap<String, String> headers) {
        // Loads the top-level categories for the given query. It replaces the category icons and
        // selects the first one, which starts its list query. Callers pass the shared headers map,
        // and the icon click handlers clear and refill that same map.
        HttpHelper.getWithParams(context,

            "http://203.0.113.10:8181/worksafety/workSafety/query_App_WorkSafety_Type_List.htm", //地址

            headers,

            new ErrorToastCallback<String>(context) {
                @Override
                public void onStart(Request request) {
                    super.onStart(request);
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        Log.d("wsdebug", "首页工地等选择查询---" + response);
                        final MainQueryBean bean = (MainQueryBean) AuthHelper.parseResponse(context, response, MainQueryBean.class);
                        // An empty or unsuccessful result leaves the previous icons in place and
                        // shows the message.
                        if (bean.isSuccess() && bean.getRows().size() > 0) {

                                final ArrayList<ImageView> imageViews = new ArrayList<>();
                                //换区域后重新查询时先移除上一次添加的图标
                                for (int typeViewId : typeViewIds) {
                                    contentPanel.removeView(contentPanel.findViewById(typeViewId));
                                }
                                constraintSet = new ConstraintSet();
                                constraintSet.clone(contentPanel);

                                // At most nine icons are built, one per row up to
                                // typeViewIds.length. Extra rows get no icon.
                                for (int i = 0; i < bean.getRows().size() && i < typeViewIds.length; i++) {

                                    final ImageView imageView = new ImageView(context);

                                    // The first icon is anchored under firstButton with matching
                                    // right edges. It starts selected because the default query
                                    // below loads row 0.
                                    if (i == 0) {

                                        imageView.setId(typeViewIds[i]);

                                        imageView.setSelected(true);

                                        imageView.setPadding(5, 5, 5, 5);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                            imageView.setBackground(ContextCompat.getDrawable(context,  R.drawable.select_main_button));

                                        } else {

                                            imageView.setBackgroundResource(R.drawable.select_main_button);
                                        }

                                        contentPanel.addView(imageView);

                                        // Icons are 50 dp square. dip2px converts to pixels so the
                                        // size is the same on every screen density.
                                        constraintSet.constrainWidth(typeViewIds[i], DensityUtil.dip2px(context, 50));

                                        constraintSet.constrainHeight(typeViewIds[i], DensityUtil.dip2px(context,50));

                                        constraintSet.connect(typeViewIds[i], ConstraintSet.RIGHT, firstButton.getId(), ConstraintSet.RIGHT);

                                        constraintSet.connect(typeViewIds[i], ConstraintSet.TOP, firstButton.getId(), ConstraintSet.BOTTOM);

                                        constraintSet.applyTo(contentPanel);

                                    } else {

                                        imageView.setId(typeViewIds[i]);

                                        imageView.setPadding(5, 5, 5, 5);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                            imageView.setBackground(ContextCompat.getDrawable(context,  R.drawable.select_main_button));

                                        } else {

                                            imageView.setBackgroundResource(R.drawable.select_main_button);
                                        }

                                        contentPanel.addView(imageView);

                                        constraintSet.constrainWidth(typeViewIds[i], DensityUtil.dip2px(context, 50));

                                        constraintSet.constrainHeight(typeViewIds[i], DensityUtil.dip2px(context,50));

                                        // Each later icon sits 20 dp below the previous one, with
                                        // left and right edges aligned to it, forming a column
                                        // under firstButton.
                                        constraintSet.connect(typeViewIds[i], ConstraintSet.RIGHT, typeViewIds[i - 1], ConstraintSet.RIGHT);

                                        constraintSet.connect(typeViewIds[i], ConstraintSet.TOP, typeViewIds[i - 1], ConstraintSet.BOTTOM, DensityUtil.dip2px(context, 20));

                                        constraintSet.connect(typeViewIds[i], ConstraintSet.LEFT, typeViewIds[i - 1], ConstraintSet.LEFT);

                                        constraintSet.applyTo(contentPanel);
                                    }

                                    imageViews.add(imageView);

                                    // The icon image URL is the accessUrl field of the row's JSON
                                    // parameter. A row without a parameter keeps only the selector
                                    // background.
                                    if (!TextUtils.isEmpty(bean.getRows().get(i).getParameter())) {
                                        ImageUtils.loadImage(new JSONObject(bean.getRows().get(i).getParameter()).getString("accessUrl"), imageView);
                                    }


                                    //对图标设置监听器
                                    final int typeIndex = i;

                                    // A tap switches category. It refills the shared headers with
                                    // this row's id and the city, sets parentId and the type,
                                    // loads the list, and moves the selected state to this icon.
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            headers.clear();
                                            headers.put("parentId", ""+bean.getRows().get(typeIndex).getWorkSafetyId());
                                            isParentQuery = false;
                                            parentId = bean.getRows().get(typeIndex).getWorkSafetyId() + "";
                                            workSafetyType = bean.getRows().get(typeIndex).getWorkSafetyType();
                                            // The suffix is the text after the first "_": "A_2"
                                            // gives "2". With no "_", indexOf returns -1 and the
                                            // whole string is used.
                                            String typeSuffix = workSafetyType.substring(workSafetyType.indexOf("_") + 1);
                                            headers.put("cityId", cityId);
                                            // Suffix 1 has no anchor view (id -1) and asks for the
                                            // list to stay visible. Other suffixes pass this
                                            // icon's id, which suffix 2 uses as the anchor for the
                                            // sub-tabs.
                                            if ("1".equals(typeSuffix)) {
                                                //界面停留在列表上
                                                showListAfterLoad = true;
                                                loadWorkSafetyList(headers, typeSuffix, -1, bean.getRows().get(typeIndex).getIcon());

                                            } else {
                                                //这个是让切换的时候，列表不要出现
                                                mainList.setVisibility(View.GONE);
                                                loadWorkSafetyList(headers, typeSuffix, v.getId(), bean.getRows().get(typeIndex).getIcon());
                                            }
                                            // Exactly one icon ends up selected, the one tapped,
                                            // so the selector background shows which category is
                                            // active.
                                            for (int i1 = 0; i1 < imageViews.size(); i1++) {
                                                if (imageView.getId() == imageViews.get(i1).getId()) {
                                                    imageViews.get(i1).setSelected(true);
                                                } else {
                                                    imageViews.get(i1).setSelected(false);
                                                }
                                            }
                                        }
                                    });
                                }
                                //先默认执行一遍
                                headers.clear();

                                // Loads row 0 at once so the map is filled without a tap, with no
                                // anchor id and without asking to show the list.
                                headers.put("parentId", ""+bean.getRows().get(0).getWorkSafetyId());

                                isParentQuery = false;
                                parentId = bean.getRows().get(0).getWorkSafetyId() + "";
                                workSafetyType = bean.getRows().get(0).getWorkSafetyType();
                                String typeSuffix = workSafetyType.substring(workSafetyType.indexOf("_") + 1);
                                headers.put("cityId", cityId);
                                loadWorkSafetyList(headers, typeSuffix, -1, bean.getRows().get(0).getIcon());

                        } else {
                            ToastUtil.show(context, bean.getMsg() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Request request, Exception e) {
                    super.onFailure(request, e);
                }
            }
        );

    }

    /**
     * 首页的列表和标记查询
     */
    public void loadWorkSafetyList(final ConcurrentHashMap<String, String> headers, final String typeSuffix, final int id, final String icon) {
        // Hides the overlays and clears the map before the request, so old markers go away even if
        // the query fails. For suffix 2, existing sub-tabs are shown again only on success.
        hideOverlays();
        // The branches that draw markers call clear again after re-centering, so only this
        // result's markers remain.
        baiduMap.clear();

        HttpHelper.getWithParams(context,

            "http://203.0.113.10:8181/worksafety/workSafety/query_App_WorkSafety_List_By_ParentId.htm", //地址

            headers,

            new ErrorToastCallback<String>(context) {
                @Override
                public void onStart(Request request) {
                    super.onStart(request);
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        LoadingHelper.dismiss();
                        Log.d("wsdebug", "查询摄像头列表接口---" + response);
                        final MainParentIdBean bean = (MainParentIdBean) AuthHelper.parseResponse(context, response, MainParentIdBean.class);
                        // Rows are required. An empty or failed result changes nothing else but
                        // resets showListAfterLoad, so a later load does not pop up the list.
                        if (bean.isSuccess() && bean.getRows().size() > 0) {
                                // Suffix 1 fills the list and the map. Suffix 2 builds or reshows
                                // the sub-tabs. Any other suffix, including the "3" sent by
                                // sub-tabs, is a drill-down that draws markers only.
                                if ("1".equals(typeSuffix)) {
                                    // The list's click handler is attached only once and reads
                                    // rows through listAdapter, so it always sees the latest data
                                    // set by setSiteBean.
                                    if (firstTypeLoad) {
                                        firstTypeLoad = false;
                                        listAdapter = new SiteAdapter(context, bean);
                                        mainList.setAdapter(listAdapter);
                                        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                mainList.setVisibility(View.GONE);
                                                Intent intent;
                                                // SOLDIER rows open MainListAct. All other types
                                                // open MainGridAct after the same offline check as
                                                // the marker tap.
                                                if ("SOLDIER".equals(listAdapter.getRow(position).getWorkSafetyType())) {
                                                    intent = new Intent(context, MainListAct.class);
                                                } else {
                                                    if (!AppGlobal.offline) {
                                                        WSAppConfig.getInstance().initialize();
                                                    }
                                                    intent = new Intent(context, MainGridAct.class);
                                                }
                                                intent.putExtra("workSafetyId",  listAdapter.getRow(position).getWorkSafetyId() + "");
                                                intent.putExtra("workSafetyName", listAdapter.getRow(position).getWorkSafetyName());
                                                intent.putExtra("cameraUuid", listAdapter.getRow(position).getCameraUuid());
                                                startActivity(intent);
                                            }
                                        });
                                    } else {
                                        listAdapter.setSiteBean(bean);
                                        listAdapter.notifyDataSetChanged();
                                    }
                                    if (showListAfterLoad) {
                                        showListAfterLoad = false;
                                        mainList.setVisibility(View.VISIBLE);
                                    }

                                    // Centers the map on the first row at zoom 15 and assumes the
                                    // other rows lie close to it.
                                    LatLng cenpt = new LatLng(bean.getRows().get(0).getLatitude(), bean.getRows().get(0).getLongitude());
                                    MapStatus.Builder builder = new MapStatus.Builder();
                                    builder.target(cenpt).zoom(15.0f);
                                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                                    baiduMap.clear();
                                    for (MainParentIdBean.RowsBean rowsBean : bean.getRows()) {
                                        JSONObject jsonObject = null;
                                        // Each row's JSON parameter supplies accessUrl when
                                        // present. Otherwise an empty URL is stored. Both cases
                                        // pass the category icon as the marker's type.
                                        if (!TextUtils.isEmpty(rowsBean.getParameter())) {
                                            jsonObject = new JSONObject(rowsBean.getParameter());
                                        }
                                        if (jsonObject != null) {
                                            addMarker(rowsBean, jsonObject.getString("accessUrl"), icon);
                                        } else {
                                            addMarker(rowsBean, "", icon);
                                        }
                                    }

                                } else if ("2".equals(typeSuffix)) {
                                    // The sub-tabs are built from the first suffix-2 result only.
                                    // Later suffix-2 results just make the same tabs visible
                                    // again.
                                    if (firstTabLoad) {
                                        firstTabLoad = false;
                                        // At most five tabs are built, one per row up to
                                        // tabViewIds.length.
                                        for (int i = 0; i < bean.getRows().size() && i < tabViewIds.length; i++) {
                                            ImageView imageView = new ImageView(context);
                                            if (i == 0) {
                                                imageView.setId(tabViewIds[0]);
                                                contentPanel.addView(imageView);
                                                constraintSet.constrainWidth(tabViewIds[0], DensityUtil.dip2px(context, 50));
                                                constraintSet.constrainHeight(tabViewIds[0], DensityUtil.dip2px(context,50));
                                                constraintSet.connect(tabViewIds[0], ConstraintSet.RIGHT, secondButton.getId(), ConstraintSet.RIGHT);
                                                // The first tab's bottom is tied to the bottom of
                                                // the anchor view id with a margin of 5 + (n - 1) ×
                                                // 25 dp for n rows. For n = 3 the margin is 55 dp,
                                                // which lifts the column so the stacked tabs end
                                                // near the anchor.
                                                constraintSet.connect(tabViewIds[0], ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM, DensityUtil.dip2px(context, 5 + (bean.getRows().size() - 1) * 25));
                                                constraintSet.applyTo(contentPanel);
                                            } else {
                                                imageView = new ImageView(context);
                                                imageView.setId(tabViewIds[i]);
                                                contentPanel.addView(imageView);
                                                constraintSet.constrainWidth(tabViewIds[i], DensityUtil.dip2px(context, 50));
                                                constraintSet.constrainHeight(tabViewIds[i], DensityUtil.dip2px(context,50));
                                                constraintSet.connect(tabViewIds[i], ConstraintSet.RIGHT, tabViewIds[i - 1], ConstraintSet.RIGHT);
                                                // Later tabs stack 10 dp apart below the previous
                                                // tab, with right edges aligned.
                                                constraintSet.connect(tabViewIds[i], ConstraintSet.TOP, tabViewIds[i - 1], ConstraintSet.BOTTOM, DensityUtil.dip2px(context, 10));
                                                constraintSet.applyTo(contentPanel);
                                            }
                                            if (!TextUtils.isEmpty(bean.getRows().get(i).getParameter())) {
                                                ImageUtils.loadImage(new JSONObject(bean.getRows().get(i).getParameter()).getString("accessUrl"), imageView);
                                            }
                                            // The index is copied into a final local so the click
                                            // handler can read this row later.
                                            final int tabIndex = i;
                                            imageView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // A tab tap queries children of that row with suffix
                                                    // "3", which drills down. The same anchor is passed
                                                    // along. No cityId is added.
                                                    headers.clear();
                                                    headers.put("parentId", bean.getRows().get(tabIndex).getWorkSafetyId() + "");
                                                    loadWorkSafetyList(headers, "3", id, bean.getRows().get(tabIndex).getIcon());
                                                }
                                            });
                                            // Kept so hideOverlays and later suffix-2 loads can
                                            // hide and show every tab.
                                            tabViews.add(imageView);
                                        }
                                    } else {
                                        if(tabViews!=null){
                                            for (ImageView tabView : tabViews) {
                                                tabView.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    }
                                } else {
                                    // Marks a drill-down so searches use parentId alone, and takes
                                    // that parent from the first row.
                                    isParentQuery = true;
                                    parentId = bean.getRows().get(0).getParentId() + "";
                                    LatLng cenpt = new LatLng(bean.getRows().get(0).getLatitude(), bean.getRows().get(0).getLongitude());
                                    MapStatus.Builder builder = new MapStatus.Builder();
                                    builder.target(cenpt).zoom(15.0f);
                                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                                    baiduMap.clear();
                                    for (MainParentIdBean.RowsBean rowsBean : bean.getRows()) {
                                        JSONObject jsonObject = null;
                                        if (!TextUtils.isEmpty(rowsBean.getParameter())) {
                                            jsonObject = new JSONObject(rowsBean.getParameter());
                                        }
                                        if (jsonObject != null) {
                                            addMarker(rowsBean, jsonObject.getString("accessUrl"), icon);
                                        } else {
                                            addMarker(rowsBean, "", icon);
                                        }
                                    }
                                }
                        } else {
                            showListAfterLoad = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    super.onFailure(request, e);
                }
            }
        );
    }

    /**
     * 搜索功能
     */
    public void searchWorkSafety(ConcurrentHashMap<String, String> headers) {
        // Searches by the fields the search box put in headers. Results replace all markers, and
        // the map centers on the first hit at zoom 15.
        HttpHelper.getWithParams(context,

            "http://203.0.113.10:8181/worksafety/workSafety/search_WorkSafety_List_By_UserId.htm", //地址

            headers,

            new ErrorToastCallback<String>(context) {
                @Override
                public void onStart(Request request) {
                    super.onStart(request);
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        Log.d("wsdebug", "搜索功能---" + response);
                        MainParentIdBean bean = (MainParentIdBean) AuthHelper.parseResponse(context, response, MainParentIdBean.class);
                        // A successful empty result clears the map. An unsuccessful one keeps the
                        // markers and shows the server message.
                        if (bean.isSuccess()) {
                            if (bean.getRows().size() != 0) {

                            LatLng cenpt = new LatLng(bean.getRows().get(0).getLatitude(), bean.getRows().get(0).getLongitude());
                            MapStatus.Builder builder = new MapStatus.Builder();
                            builder.target(cenpt).zoom(15.0f);
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                            baiduMap.clear();
                            for (MainParentIdBean.RowsBean rowsBean : bean.getRows()) {

                                if (!TextUtils.isEmpty(rowsBean.getParameter())) {
                                    JSONObject jsonObject = new JSONObject(rowsBean.getParameter());
                                    // Unlike the list query, each marker here gets its own row's
                                    // icon as its type. So a marker's click routing follows that
                                    // row's icon.
                                    addMarker(rowsBean, jsonObject.getString("accessUrl"), rowsBean.getIcon());
                                } else {
                                    addMarker(rowsBean, "", rowsBean.getIcon());
                                }
                            }
                            } else {
                                baiduMap.clear();
                            }
                        } else {
                            ToastUtil.show(context, bean.getMsg() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    super.onFailure(request, e);
                }
            }
        );
    }

    @Override
    protected void onPause() {
        // Forwards the lifecycle to the MapView, as the Baidu map view expects.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Turns off the location layer before the view is destroyed. mapView is nulled afterwards,
        // so nothing may use it after this point.
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }


    /**
     * 修改头像代码
     */

    private void showImagePicker() {
        // Item 0 opens the gallery (request 2). Item 1 opens the camera (request 1).
        // onActivityResult dispatches on these codes.
        final CharSequence[] items = {"相册", "拍照"};
        AlertDialog dlg = new AlertDialog.Builder(context).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent i = new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    startActivityForResult(i, 2);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String state = Environment.getExternalStorageState();
                    // The camera writes straight to a file, so storage has to be mounted first.
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        // The name ends with a yyyyMMddHHmmss timestamp (14 digits), so each
                        // capture gets a new file.
                        photoFile = new File(Environment.getExternalStorageDirectory(), "/DCIM/Camera/" + "aa" + formatCurrentTime("yyyyMMddHHmmss") + ".jpg");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).create();
        dlg.show();
    }

    /**
     * Steps of the avatar flow: codes 1 and 2 send the image to the cropper, and code 3 receives
     * the cropped bitmap to save and upload.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // Only a null intent is checked for the gallery, not resultCode. A pick with no data
            // does nothing.
            if (data != null) {
                cropImage(data.getData());
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // The captured file is read back from external storage, so it is checked for being
            // mounted again before cropping.
            String sdStatus = Environment.getExternalStorageState();
            if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                cropImage(Uri.fromFile(photoFile));
            } else {
                Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 3) {
            // The cropper returns the bitmap itself under "data", because cropImage asks for
            // return-data.
            if (data != null && data.getParcelableExtra("data") != null) {
                avatarBitmap = data.getParcelableExtra("data");
                // Every avatar is written to the same path, replacing the previous one.
                String imgPathName = Environment.getExternalStorageDirectory().getPath() + "/dcim/camera/SellerMyImgTX.jpg";
                saveBitmap(avatarBitmap, imgPathName);
                // uploadImage reads these fields, so they are set just before the call.
                uploadParams = new HttpRequester.Param[]{
                    new HttpRequester.Param("fileBucket", "userIcon"), new HttpRequester.Param("type", "3"), new HttpRequester.Param("source", "1")
                };
                // 上传头像
                uploadImage(imgPathName);
            }
            // After a crop result the camera file is no longer needed and is deleted. For gallery
            // picks photoFile may be null or absent, and nothing happens.
            try {
                if (photoFile != null && photoFile.exists()) {
                    //删除文件
                    photoFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Formats the current local time with the given pattern. It returns null if the formatting
     * throws, for example on an invalid pattern.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatCurrentTime(String format) {
        String result = null;
        try {
            Calendar now = new GregorianCalendar();
            SimpleDateFormat simpleDate = new SimpleDateFormat(format);
            result = simpleDate.format(now.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Asks a crop activity for a square 250×250 crop. With return-data set, the result comes back
     * as a bitmap extra under request code 3.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }
    /**
     * Writes the bitmap as JPEG at quality 100 to picName, replacing any existing file. It does
     * nothing but show a toast when storage is not mounted.
     */
    private void saveBitmap(Bitmap bm, String picName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(picName);
            f.delete();
            File file = new File(picName);
            try {
                // A failure to create the file is only logged. The stream opened next then reports
                // it, and that is caught as well.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(picName);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Flush and close run in finally, so the file handle is released even when
                // compress or opening fails.
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(context, "请插入内存卡。", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Uploads the file at path under the form key "file", together with uploadParams. On success
     * it stores the returned accessUrl in headers under "icon" and calls updateIcon.
     */
    public void uploadImage(String path) {
        File file;
        try {
            file = new File(path);
            HttpHelper.upload(context,
                "http://203.0.113.10:8181/worksafety/file/upload.htm", //地址
                new ErrorToastCallback<String>(context) {
                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            Log.d("wsdebug", "图片上传---" + response);
                            LeftBeanFhImg bean = (LeftBeanFhImg) AuthHelper.parseResponse(context, response, LeftBeanFhImg.class);
                            // The upload returns the stored file's URL, and updateIcon sends it as
                            // the new icon. The two calls must stay in this order.
                            if (bean.isSuccess()) {
                                headers.clear();
                                headers.put("icon", bean.getData().getAccessUrl());
                                updateIcon();
                            } else {
                                ToastUtil.show(context, bean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        super.onFailure(request, e);
                        // A failed upload also marks the user as logged out in AppGlobal.
                        AppGlobal.loggedIn = false;
                    }

                },
                file, "file",  // 上传的文件、文件key
                uploadParams);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改头像
     */
    public void updateIcon() {
        // Sends the icon URL that uploadImage put in the shared headers. Another request that
        // clears headers in the meantime would change what is sent.
        HttpHelper.getWithParams(context,

            "http://203.0.113.10:8181/worksafety/group/user/update_icon.htm", //地址

            headers,

            new ErrorToastCallback<String>(context) {
                @Override
                public void onStart(Request request) {
                    super.onStart(request);
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        Log.d("wsdebug", "修改头像---" + response);
                        final UpdateIconResult bean = (UpdateIconResult) AuthHelper.parseResponse(context, response, UpdateIconResult.class);
                        if (bean.isSuccess()) {
                            // The drawer shows the local cropped bitmap instead of reloading the
                            // uploaded URL.
                            leftAvatar.setImageBitmap(avatarBitmap);
                            ToastUtil.show(context, bean.getMsg());
                        } else {
                            ToastUtil.show(context, bean.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    super.onFailure(request, e);
                    // As with the upload, a failure marks the user as logged out in AppGlobal.
                    AppGlobal.loggedIn = false;
                }
            });
    }
}
