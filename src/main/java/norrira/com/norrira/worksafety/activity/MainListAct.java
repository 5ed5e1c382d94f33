/*
 * Draws a recorded movement track on a Baidu map and replays it. A camera id and a start and end
 * time are read from the launching intent and sent as query parameters; a non-empty reply is drawn
 * as start and end markers and a red polyline, and the camera is zoomed to fit. An arrow marker is
 * then animated along the track: a background thread walks each segment in small latitude steps
 * and posts every position to the main looper. The volatile playing flag is shared between that
 * thread and the activity, and onDestroy clears it.
 */
package norrira.com.norrira.worksafety.activity;

import okhttp3.Request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.api.HttpHelper;
import norrira.com.norrira.worksafety.base.BaseActivity;
import norrira.com.norrira.worksafety.util.ToastUtil;
import norrira.com.norrira.worksafety.http.AuthHelper;
import norrira.com.norrira.worksafety.http.ErrorToastCallback;
import norrira.com.norrira.worksafety.modle.MainListBean;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MainListAct extends BaseActivity {

    /**
     * Both are set in initData; the lifecycle overrides below call mapView directly, so they rely
     * on initData having run first.
     */
    MapView mapView;
    BaiduMap baiduMap;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_main_list);
        getTitleBar().setTitleText("单兵轨迹");
        bindLogoClick();
    }

    @Override
    protected void initData() {
        cameraUuid = getIntent().getStringExtra("cameraUuid");
        // The default passed is the field's current value, so a missing extra leaves the time at
        // 0.
        endTime =getIntent().getLongExtra("endTime",endTime);
        startTime =getIntent().getLongExtra("startTime",startTime);
        Log.d("worksafety",endTime+"---"+startTime);
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void bindEvents() {

    }

    private long startTime;
    private long endTime;
    private String cameraUuid;

    @Override
    protected void loadData() {
        // headers is an inherited map reused across requests, so it is cleared first so that no
        // keys from an earlier query are sent; ConcurrentHashMap rejects null values, so the
        // cameraUuid extra must be present.
        headers.clear();
        headers.put("startTime",startTime+"");
        headers.put("endTime",endTime+"");
        headers.put("cameraUuid",cameraUuid);
        queryTrackRecord(headers);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Only this id is handled here; every other click goes only to the superclass.
            case R.id.main_personal:
                handleBack();
                break;
        }
    }
    /**
     * Asynchronous GET; onStart and onFailure only delegate to ErrorToastCallback, and all
     * handling of the reply is in onSuccess.
     */
    public void queryTrackRecord(ConcurrentHashMap<String, String> map) {
        HttpHelper.getWithParams(context, "http://203.0.113.10:8181/worksafety/hikvision/get_Track_Record.htm", map, new ErrorToastCallback<String>(context) {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);
                try {
                    Log.d("worksafety","获取轨迹记录---"+strResult);
                    // Any exception from parsing or drawing is caught below and only printed, so
                    // the user sees no message in that case.
                    MainListBean listBean = (MainListBean) AuthHelper.parseResponse(context, strResult, MainListBean.class);
                    if (listBean.isSuccess()) {
                        // drawTrack reads the first and last rows, so it is reached only with at
                        // least one row.
                        if(listBean.getRows().size()>0){
                            drawTrack(listBean.getRows());
                        }else{
                            ToastUtil.show(context,"该时间段无轨迹记录");
                        }
                    } else {
                        ToastUtil.show(context, listBean.getMsg() + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
            }
        });

    }


    /**
     * Created in drawTrack and then moved only by runnables posted to the main looper.
     */
    private Marker carMarker;

    /**
     * Rebuilt on each drawTrack and read by the playback thread.
     */
    private List<LatLng> trackPoints;
    /**
     * 绘制轨迹
     * @param rowList 轨迹记录
     */
    private void drawTrack(List<MainListBean.RowsBean> rowList) {
        List<OverlayOptions> overlayList = new ArrayList<>();
        //轨迹点
        trackPoints = new ArrayList<>();
        for (int i = 0; i < rowList.size(); i++) {
            //添加经纬度到轨迹
            LatLng latLng = new LatLng(rowList.get(i).getPositionY()+0.0021801111, rowList.get(i).getPositionX()+0.0121496667);
            trackPoints.add(latLng);
        }


        // The same offsets as in the loop are applied to the first and last rows; the map centre
        // is their midpoint, e.g. latitudes 39.0 and 39.2 give 39.1.
        double x1=0.0121496667 +rowList.get(0).getPositionX();
        double y1=0.0021801111+rowList.get(0).getPositionY();
        double x2=0.0121496667 +rowList.get(rowList.size()-1).getPositionX();
        double y2=0.0021801111+rowList.get(rowList.size()-1).getPositionY();
        LatLng centerPoint = new LatLng((y1+y2)/2,(x1+x2)/2);
        LatLng startPoint= new LatLng(y1, x1);
        LatLng endPoint= new LatLng(y2,x2);

        BitmapDescriptor startIcon = BitmapDescriptorFactory.fromResource(R.mipmap.mlist_start);
        LatLng startPo = new LatLng( y1, x1);
        OverlayOptions option1 = new MarkerOptions()
                .position(startPo)
                .icon(startIcon)
                .zIndex(15);
        overlayList.add(option1);
        BitmapDescriptor endIcon = BitmapDescriptorFactory.fromResource(R.mipmap.mlist_end);
        LatLng endPo = new LatLng( y2, x2);
        OverlayOptions option2 = new MarkerOptions()
                .position(endPo)
                .icon(endIcon)
                .zIndex(15);
        overlayList.add(option2);
        //添加Marker
        baiduMap.addOverlays(overlayList);
        //地图缩放等级
        int zoomLevel;
        //地图缩放级别范围
        int level[] = {2000000,1000000,500000,200000,100000,50000,25000,20000,10000,5000,2000,1000,500,100,50,20,0};
        //获取在两点距离
        int distance = (int) DistanceUtil.getDistance(startPoint, endPoint);
        // Finds the first threshold below the straight-line distance in metres; e.g. 3000 m passes
        // 5000 at index 9 and breaks at 2000 (index 10). A distance of 0 never breaks and leaves
        // the index at 17.
        for(zoomLevel=0;zoomLevel<17;zoomLevel++){
            if(level[zoomLevel]<distance){
                break;
            }
        }
        // Gives zoom levels from 5 (distance over 2,000,000 m) to 22 (distance 0); the 3000 m
        // example gives 15.
        zoomLevel = zoomLevel+5;

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(centerPoint, zoomLevel);
        baiduMap.animateMapStatus(mapStatusUpdate);
        //构建一个轨迹覆盖物
        OverlayOptions polylineOptions = new PolylineOptions()
                .color(0xAAFF0000)      //设置颜色
                .width(10)              //设置宽度
                .points(trackPoints);   //设置经纬度集合
        //添加轨迹到地图
        baiduMap.addOverlay(polylineOptions);

        //添加小车图标位置
        OverlayOptions markerOverLay = new MarkerOptions()
                .flat(true)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.arrow02))
                .position(trackPoints.get(0));
        // addOverlay returns a general Overlay; the cast holds because the options are
        // MarkerOptions.
        carMarker = (Marker) baiduMap.addOverlay(markerOverLay);

        // Must exist before startPlayback, because the playback thread posts every marker move to
        // it.
        handler = new Handler(Looper.getMainLooper());//在主线程刷新UI
        startPlayback();//开始回放
    }

    private Handler handler;
    /**
     * Starts true and is set false when there are fewer than two points, after the last segment,
     * or in onDestroy; nothing sets it back to true.
     */
    private volatile boolean playing = true;//开关

    /**
     * 回放方法
     */
    public void startPlayback() {
        // Runs on a background thread so the sleeps do not block the UI. Marker moves are posted to
        // the main looper.
        new Thread() {
            @Override
            public void run() {
                // The for loop below clears playing on its last segment, so this loop normally
                // runs once.
                while (playing) {
                    //轨迹点不足两个时无法回放
                    if (trackPoints.size() < 2) {
                        playing = false;
                        break;
                    }

                    for (int i = 0; i < trackPoints.size() - 1; i++) {

                        LatLng point1 = trackPoints.get(i);
                        LatLng point2 = trackPoints.get(i + 1);
                        // Snaps the marker to the segment start before the stepped moves.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                carMarker.setPosition(point1);
                            }
                        });

                        // Slope is latitude change per longitude change; a vertical segment gives
                        // the Double.MAX_VALUE sentinel.
                        double k = lineSlope(point1, point2);

                        boolean descending = false;
                        if (point1.latitude > point2.latitude) {
                            descending = true;
                        }
                        double intercept = lineIntercept(k, point1);
                        double step = 0;
                        // A descending segment gets a positive step and an ascending one a
                        // negative step, because the step is subtracted from latitude below.
                        if (descending) {
                            step = latitudeStep(k);
                        } else {
                            step = -1 * latitudeStep(k);
                        }
                        // Starting at 0 lets the first pass run unless the start latitude is
                        // exactly 0.
                        double lastLatitude = 0;
                        double latitude = point1.latitude;
                        double longitude;
                        //判断步进方向是否超过点2并且直到上次latitude和这次latitude相等就结束
                        while (descending ^ (latitude > point2.latitude) == false && lastLatitude != latitude) {
                            lastLatitude = latitude;
                            //将latitude代入 x = (y - b) / k 求经度
                            if (k == Double.MAX_VALUE) {
                                longitude = point1.longitude;
                            } else {
                                // Solves y = kx + b for x; a vertical segment keeps point1's
                                // longitude instead.
                                longitude = (latitude - intercept) / k;
                            }
                            //创建一个动态的点
                            final LatLng point = new LatLng(latitude, longitude);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (mapView != null) {
                                        //设置图标位置
                                        carMarker.setPosition(point);
                                    }
                                }
                            });
                            try {
                                Thread.sleep(20);//每一次步进暂停0.02秒
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Each step is the latitude part of a 0.00005-degree move along the
                            // line, e.g. k = 1 gives about 0.0000354.
                            latitude -= step;//计算下一个点的纬度，沿直线逐步步进

                        }

                        // Leaves the for loop once onDestroy has cleared the flag; the outer while
                        // then ends as well. The check comes only after a whole segment has been
                        // played.
                        if(!playing){
                            break;
                        }
                        // Index size - 2 is the last segment, so playback ends here and the finish
                        // toast is posted.
                        if (i == trackPoints.size() - 2) {
                            playing = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(context,"轨迹回放完毕");
                                }
                            });
                        }

                    }
                }
            }
        }.start();
    }

    /**
     * 按直线斜率计算每次步进的纬度差
     * @param k 直线斜率
     * @return latitudeStep
     */
    private double latitudeStep(double k) {
        double latitudeStep = 0;
        if (k == Double.MAX_VALUE) {
            latitudeStep = 0.00005;
        } else {
            // Equals 0.00005 times |sin| of the line angle, so steps shrink as the segment
            // flattens and reach 0 when it is horizontal.
            latitudeStep = Math.abs(0.00005 * k / (Math.sqrt(1 + k * k)));
        }
        return latitudeStep;
    }

    /**
     * 直线y=kx+b的 斜率k
     * @param point1
     * @param point2
     * @return 该直线斜率k
     */
    private double lineSlope(LatLng point1, LatLng point2) {
        double k = 0;
        // Equal longitudes would divide by zero, so the MAX_VALUE sentinel marks a vertical
        // segment instead.
        if (point2.longitude == point1.longitude) {
            k = Double.MAX_VALUE;
        } else {
            k = (point2.latitude - point1.latitude) / (point2.longitude - point1.longitude);
        }
        return k;
    }

    /**
     * 直线y=kx+b的 截距b
     * @param k   斜率
     * @param point1
     * @return b截距
     */
    private double lineIntercept(double k, LatLng point1) {
        // b = y - kx at point1; with the vertical sentinel the value is never used, because
        // longitude is then taken from point1.
        return point1.latitude - k * point1.longitude;
    }


    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView. onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        baiduMap.clear();
        // The playback thread sees this flag only between segments, so it may finish its current
        // segment before it exits.
        playing = false;
    }

}
