/*
 * Lists snapshot images for one camera in a grid and lets the user select and delete them.
 * LoadSnapTask scans the video directory off the UI thread and keeps .jpg files whose names
 * contain the uuid from the CameraUuid extra. It then refills the shared snaps list that
 * SnapAdapter draws. Selection lives in each Snap's stats string, "1" for selected and anything
 * else for not. refreshAllState and refreshSelectedCount derive the select-all icon, selectedCount
 * and the delete button colour from it, so they must run after every change to stats. The delete
 * confirmation removes each file from disk and from the list together.
 */
package norrira.com.norrira.worksafety.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.image.ImageLoader;
import norrira.com.norrira.worksafety.base.BaseActivity;
import norrira.com.norrira.worksafety.util.LogUtil;
import norrira.com.norrira.worksafety.util.ToastUtil;
import norrira.com.norrira.worksafety.modle.Snap;
import norrira.com.norrira.worksafety.tool.ImageFileUtils;
import norrira.com.norrira.worksafety.tool.ImageUtils;

import com.hikvision.sdk.utils.FileUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频抓拍记录
 */
public class LiveCaptureRecord extends BaseActivity {

    private LinearLayout backLayout;
    private TextView titleText;
    private GridView gridView;
    private SnapAdapter snapAdapter;
    /**
     * Kept so onDestroy can cancel the scan.
     */
    private LoadSnapTask loadTask;
    /**
     * loadSnaps uses this as a substring filter. If the extra is missing, indexOf(null) throws
     * inside the scan, and the catch turns that into result -1 and a load-failure toast.
     */
    private String cameraUuid;
    /**
     * Held in a field so the dialog's own button listeners can dismiss it; each showDeleteDialog
     * call replaces it.
     */
    private AlertDialog dialog;
    private LinearLayout rightOperationLayout;
    private TextView rightText;
    private LinearLayout deleteLayout;
    private TextView deleteButton;
    private ImageView allCheckIcon;
    private LinearLayout allLayout;

    /**
     * This one list instance is shared with SnapAdapter. LoadSnapTask fills it on the UI thread and
     * deletes shrink it.
     */
    private List<Snap> snaps = new ArrayList<Snap>();
    /**
     * When true, the grid shows check boxes and item taps toggle selection instead of opening
     * ImageActivity.
     */
    private boolean editMode = false;
    /**
     * True when every snap has stats "1". For an empty list refreshAllState leaves it true,
     * because its loop finds no unselected snap.
     */
    private boolean allSelected = false;
    /**
     * Number of snaps with stats "1", recomputed by refreshSelectedCount; the delete button does
     * nothing while it is 0.
     */
    private int selectedCount = 0;

    @Override
    protected void initView() {
        // The whole content view is replaced, so this layout itself supplies the back button,
        // title, edit toggle and delete bar looked up in initData.
        setContentView(R.layout.homesecurity_dahua_snap);

    }

    @Override
    protected void initData() {
        gridView = (GridView) findViewById(R.id.gridview);
        rightOperationLayout = (LinearLayout) findViewById(R.id.ll_right_operation);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setText("编辑");
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("抓拍记录");
        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
        allLayout = (LinearLayout) findViewById(R.id.ll_all);
        deleteButton = (TextView) findViewById(R.id.tx_go);
        allCheckIcon = (ImageView) findViewById(R.id.img_all);
        cameraUuid = getIntent().getStringExtra("CameraUuid");
    }


    @Override
    protected void bindEvents() {
        // The adapter must exist before the task starts, since handleResult calls
        // notifyDataSetChanged on it.
        initAdapter();
        loadTask = new LoadSnapTask();
        loadTask.execute(new Integer[]{0});
    }


    @Override
    protected void loadData() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleBack();
            }
        });
        // These three views route through this activity's onClick below.
        rightOperationLayout.setOnClickListener(this);
        allLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * super.onClick runs first for whatever the base class handles, then the edit toggle,
     * select-all and delete clicks are dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_right_operation:
                // Entering edit mode only redraws to show check boxes and slides the delete bar
                // in. Leaving goes through resetEditMode, which also clears every selection.
                if (editMode) {
                    resetEditMode();
                } else {
                    rightText.setText("取消");
                    editMode = true;
                    snapAdapter.notifyDataSetChanged();
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setAnimation(AnimationUtils.loadAnimation(
                            context, R.anim.homesecurity_push_up_in));
                }
                break;
            case R.id.ll_all:
                // Select-all toggles. If everything is already selected, all snaps are cleared to
                // "0"; otherwise all are set to "1". With three snaps and one selected,
                // allSelected is false, so all three become "1" and refreshAllState then reports 3
                // selected.
                String stats = "0";
                if (allSelected) {
                    stats = "0";
                } else {
                    stats = "1";
                }
                for (int i = 0; i < snaps.size(); i++) {
                    snaps.get(i).setStats(stats);
                }
                snapAdapter.notifyDataSetChanged();
                refreshAllState();
                break;
            case R.id.tx_go:
                // With nothing selected the click is ignored. The message differs when every snap
                // is selected: 5 of 5 asks to delete all, while 2 of 5 names the count 2.
                if (selectedCount > 0) {
                    if (selectedCount == snaps.size()) {
                        showDeleteDialog("是否删除所有的图片？");
                    } else {
                        showDeleteDialog("是否删除选中的" + selectedCount + "张图片？");
                    }
                }
                break;
        }
    }


    /**
     * The dialog is shown before its window content is set, so the custom layout replaces the one
     * AlertDialog installs when shown. The text and both buttons are then looked up from that
     * window.
     */
    private void showDeleteDialog(String content) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.homesecurity_activity_dahua_add_dialog1);
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Clearing these flags lets the dialog window take focus and bring up the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView textView = (TextView) dialog.getWindow().findViewById(R.id.dia_tx1);
        textView.setText(content);
        TextView sure = (TextView) dialog.getWindow().findViewById(R.id.dia_sure);
        TextView cancel = (TextView) dialog.getWindow().findViewById(R.id.dia_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                boolean result = true;
                // The index steps back after each removal, so the snap that slid into slot i is
                // checked too. A selected snap whose file no longer exists or cannot be deleted
                // stays in the list and marks the run as failed.
                for (int i = 0; i < snaps.size(); i++) {
                    Snap snap = snaps.get(i);
                    if ("1".equals(snap.getStats())) {
                        if (ImageFileUtils.fileExists(snap.getUrl()) && new File(snap.getUrl()).delete()) {
                            snaps.remove(i);
                            i--;
                        } else {
                            result = false;
                            ToastUtil.show(context, "图片删除失败！");
                        }
                    }
                }

                // The grid is refreshed even after a partial failure, so deleted items vanish
                // while the ones that failed stay in place and selected.
                snapAdapter.notifyDataSetChanged();
                // Only a fully successful run leaves edit mode; after any failure the user stays
                // in edit mode.
                if (result) {
                    ToastUtil.show(context, "图片删除成功！");
                    resetEditMode();
                }
            }
        });
    }

    /**
     * Restores the toggle label, hides the delete bar with its slide-out animation, unselects
     * every snap and recomputes the select-all icon and count. When editMode is already false,
     * only the selections and the derived state are reset.
     */
    private void resetEditMode() {
        rightText.setText("编辑");
        deleteLayout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
        deleteLayout.setVisibility(View.GONE);
        if (editMode) {
            editMode = false;
            snapAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < snaps.size(); i++) {
            snaps.get(i).setStats("0");
        }
        snapAdapter.notifyDataSetChanged();
        refreshAllState();
    }

    /**
     * Recomputes allSelected from the stats strings, swaps the select-all icon, then chains into
     * refreshSelectedCount, so one call updates all derived selection state.
     */
    private void refreshAllState() {
        allSelected = true;
        for (int i = 0; i < snaps.size(); i++) {
            if (!"1".equals(snaps.get(i).getStats())) {
                allSelected = false;
            }
        }
        if (allSelected) {
            allCheckIcon.setImageResource(R.drawable.zhxq_grzx_wdsc_check2);
        } else {
            allCheckIcon.setImageResource(R.drawable.zhxq_grzx_wdsc_normal);
        }
        refreshSelectedCount();
    }

    /**
     * Unlike the other checks, this calls equals on getStats() itself, so every snap's stats must
     * be non-null here. The grey background marks the delete button as idle when the count is 0.
     */
    private void refreshSelectedCount() {
        selectedCount = 0;
        for (int i = 0; i < snaps.size(); i++) {
            if (snaps.get(i).getStats().equals("1")) {
                selectedCount++;
            }
        }
        if (selectedCount > 0) {
            deleteButton.setBackgroundResource(R.color.main_top_bg);
        } else {
            deleteButton.setBackgroundResource(R.color.text_color_gray_ness);
        }
    }

    /**
     * The adapter is given the same list object as snaps. Clearing and refilling that list, rather
     * than reassigning it, keeps the grid in sync.
     */
    private void initAdapter() {
        snapAdapter = new SnapAdapter(this, snaps);
        gridView.setAdapter(snapAdapter);
    }

    /**
     * Cancelling the task means AsyncTask skips onPostExecute, so handleResult does not run
     * against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Only .jpg files are kept, matched case-insensitively with surrounding spaces ignored, and
     * only if the camera uuid appears after the first character. For uuid "abc", "x_abc.jpg"
     * matches but "abc.jpg" does not. Matches are appended to the given list.
     */
    private void loadSnaps(ArrayList<File> files, List<Snap> found) {
        for (File file : files) {
            LogUtil.log("file.name---------------->" + file.getName());
            // Directories in the list are skipped rather than descended into.
            if (!file.isDirectory()) {
                String name = file.getName();
                if (name.trim().toLowerCase().endsWith(".jpg")) {
                    if (name.indexOf(cameraUuid) > 0) {
                        String path = file.getAbsolutePath();
                        // Only the absolute path carries data; the other two constructor arguments
                        // are empty strings.
                        Snap snap = new Snap("", "", path);
                        found.add(snap);
                    }
                }
            }
        }
    }


    /**
     * Grid adapter over the activity's snaps list. It reads editMode and calls back into the outer
     * activity for selection changes, so it works only as an inner class of this activity.
     */
    class SnapAdapter extends BaseAdapter {
        private Context context;
        private List<Snap> snaps;
        private LayoutInflater inflater;
        private ImageLoader imageLoader;

        public SnapAdapter(Context context, List<Snap> snaps) {
            this.context = context;
            this.snaps = snaps;
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
        }


        @Override
        public int getCount() {
            return snaps.size();
        }

        @Override
        public Object getItem(int position) {
            return snaps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled through the ViewHolder tag, so each view property below is set on
            // both branches of its condition to overwrite what the previous row left.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.homesecurity_dahua_sanp_item, null);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_1);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Snap snap = snaps.get(position);
            holder.nameView.setText(snap.getName());
            holder.timeView.setText(snap.getTime());
            if ("1".equals(snaps.get(position).getStats())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            LogUtil.log("url--------------1----------->" + snap.getUrl());
            if (ImageFileUtils.fileExists(snap.getUrl())) {
                LogUtil.log("url------------2------------->" + snap.getUrl());
                ImageUtils.displayImage(ImageDownloader.Scheme.FILE.wrap(snap.getUrl()), holder.thumbView);
            } else {
                holder.thumbView.setImageResource(R.mipmap.ic_launcher);
            }
            // A new listener is attached on each bind, capturing this row's snap and position.
            // Outside edit mode a tap opens ImageActivity with the file path as the url extra;
            // inside it, the tap flips stats between "1" and "0" and refreshes the derived
            // selection state.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!editMode) {
                        Intent intent = new Intent(LiveCaptureRecord.this.context, ImageActivity.class);
                        intent.putExtra("url", snap.getUrl());
                        startActivity(intent);
                    } else {
                        if ("1".equals(snap.getStats())) {
                            snaps.get(position).setStats("0");
                            snapAdapter.notifyDataSetChanged();
                            refreshAllState();
                        } else {
                            snaps.get(position).setStats("1");
                            snapAdapter.notifyDataSetChanged();
                            refreshAllState();
                        }
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            ImageView thumbView;
            TextView nameView;
            TextView timeView;
            LinearLayout itemLayout;
            CheckBox checkBox;
        }
    }

    /**
     * Runs loadSnapFiles on a worker thread and handleResult on the UI thread. The raw AsyncTask
     * type means the result travels as Object and is cast back to Integer.
     */
    public class LoadSnapTask extends AsyncTask {
        // Filled by the scan in the background and handed to snaps on the UI thread.
        private final List<Snap> found = new ArrayList<Snap>();


        @Override
        protected Object doInBackground(Object[] params) {
            return loadSnapFiles((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Integer) result);
        }

        /**
         * Returns -1 when any exception is thrown. Otherwise it returns 0, including when the scan
         * is skipped because the SD card is unavailable or the directory is empty or unlistable.
         * Matches accumulate in found, which only the worker touches until handleResult.
         */
        protected Integer loadSnapFiles(Integer... params) {
            int result;
            try {
                if (ImageFileUtils.isSdCardAvailable()) {
                    // listFiles returns null when the path is missing or is not a directory, and
                    // the check below treats that the same as no files.
                    String path = FileUtils.getVideoDirPath().getAbsolutePath() + "/";
                    LogUtil.log("地址：" + path);
                    File file = new File(path);
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        ArrayList<File> list = ImageFileUtils.toFileList(files);
                        loadSnaps(list, found);
                    }
                }
                result = 0;
            } catch (Exception e) {
                result = -1;
                LogUtil.log("error----->" + e.toString());
            }
            return result;
        }

        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            // The list is replaced, so running the scan again does not duplicate entries.
            snaps.clear();
            snaps.addAll(found);
            // A failed scan only shows a toast, a non-empty result redraws the grid, and an empty
            // one shows a toast that there are no snapshots.
            if (result < 0) {
                ToastUtil.show(context, "加载列表失败！");
            } else if (snaps.size() > 0) {
                snapAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(context, "暂无抓拍图片！");
            }
        }
    }
}
