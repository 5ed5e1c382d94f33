/*
 * Lists this camera's .mp4 recordings in a grid with video thumbnails, and lets the user select
 * recordings and delete their files. loadData first builds VideoAdapter over radioList, then
 * starts LoadVideosTask, which scans the video directory on a background thread and refills
 * radioList on the UI thread. Selection is kept as a "1"/"0" stats string on each Radio. The edit
 * button, the select-all row and row taps change those strings and then call updateSelectAll,
 * which recomputes allSelected, the select-all icon and selectedCount. selectedCount decides
 * whether the delete button opens the confirmation dialog, and the dialog's confirm button deletes
 * each selected file and drops it from radioList.
 */
package norrira.com.norrira.worksafety.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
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
import norrira.com.norrira.worksafety.base.BaseActivity;
import norrira.com.norrira.worksafety.modle.Radio;
import norrira.com.norrira.worksafety.tool.ImageFileUtils;
import norrira.com.norrira.worksafety.util.LogUtil;
import norrira.com.norrira.worksafety.util.ToastUtil;
import norrira.com.norrira.worksafety.image.ImageLoader;

import com.hikvision.sdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveVideotapeRecord extends BaseActivity {

    private GridView gridView;
    private VideoAdapter adapter;
    private TextView titleText, rightText;
    private LinearLayout backLayout;

    /**
     * The same list object is handed to VideoAdapter, and LoadVideosTask refills it in place, so
     * the adapter always reads the current entries.
     */
    private List<Radio> radioList = new ArrayList<>();
    private LinearLayout deleteLayout;
    private LinearLayout selectAllLayout;
    private TextView deleteButton;
    private AlertDialog alertDialog;

    /**
     * True while the delete bar is shown; the adapter reads it to show checkboxes and to make a
     * row tap toggle selection instead of opening the player.
     */
    private boolean editMode = false;
    private ImageView selectAllImage;
    /**
     * Recomputed by updateSelectAll; the select-all click reads it to choose between selecting
     * every row and clearing every row.
     */
    private boolean allSelected = false;
    /**
     * Number of entries whose stats is "1", recomputed by updateSelectedCount; the delete button
     * does nothing while it is 0.
     */
    private int selectedCount = 0;

    private LoadVideosTask loadTask;
    /**
     * Only files whose name contains this value are listed, and it is passed on to
     * VideotapeActivity when a row is tapped outside edit mode.
     */
    private String cameraUuid;


    @Override
    protected void initView() {
        setContentView(R.layout.homesecurity_dahua_snap);
    }

    @Override
    protected void initData() {
        cameraUuid = getIntent().getStringExtra("CameraUuid");
        gridView = (GridView) findViewById(R.id.gridview);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setText("编辑");
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("录像记录");
        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);

        selectAllLayout = (LinearLayout) findViewById(R.id.ll_all);
        deleteButton = (TextView) findViewById(R.id.tx_go);
        selectAllImage = (ImageView) findViewById(R.id.img_all);

    }

    @Override
    protected void bindEvents() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });


        // These three views are handled in onClick below, which branches on the view id.
        rightText.setOnClickListener(this);

        selectAllLayout.setOnClickListener(this);

        deleteButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_right:
                // The same button toggles edit mode: entering shows checkboxes and slides the
                // delete bar up, and leaving is done by exitEditMode.
                if (editMode) {
                    exitEditMode();
                } else {
                    rightText.setText("取消");
                    editMode = true;
                    // Redrawing the grid makes getView show the checkboxes now that editMode is
                    // true.
                    adapter.notifyDataSetChanged();
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.homesecurity_push_up_in));

                }

                break;
            case R.id.ll_all:
                String selected;
                // Toggles every row at once, for example with 2 of 3 rows selected allSelected is
                // false, so all 3 become "1"; a second click then sets all 3 to "0".
                if (allSelected) {
                    selected = "0";
                } else {
                    selected = "1";
                }
                for (int i = 0; i < radioList.size(); i++) {
                    radioList.get(i).setStats(selected);
                }
                adapter.notifyDataSetChanged();
                // Recomputes the flag, the icon and selectedCount from the new stats values.
                updateSelectAll();
                break;
            case R.id.tx_go:
                // The message depends on how much is selected: 3 of 3 selected shows the
                // delete-all question, 2 of 3 shows the count 2.
                if (selectedCount > 0) {
                    if (selectedCount == radioList.size()) {
                        showConfirmDialog("是否删除所有的录像？");

                    } else {
                        showConfirmDialog("是否删除选中的" + selectedCount + "个录像？");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        // The adapter must exist before the task finishes, because onPostExecute calls
        // notifyDataSetChanged on it.
        initAdapter();
        loadTask = new LoadVideosTask();
        loadTask.execute(0);
    }

    private void showConfirmDialog(String text) {

        // The custom layout is set on the dialog's window after show(), and the text and both
        // buttons are then looked up in that window.
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.homesecurity_activity_dahua_add_dialog1);

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setGravity(Gravity.CENTER);


        // Clearing these flags makes the dialog window focusable and able to take input-method
        // focus, and the soft-input mode asks for the keyboard to be visible.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        TextView tv = (TextView) alertDialog.getWindow().findViewById(R.id.dia_tx1);
        tv.setText(text);
        TextView sure = (TextView) alertDialog.getWindow().findViewById(R.id.dia_sure);
        TextView cancel = (TextView) alertDialog.getWindow().findViewById(R.id.dia_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {

                                          alertDialog.dismiss();
                                      }
                                  }
        );
        sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Deletion runs on the UI thread after the dialog closes;
                                        // every failing entry shows its own toast and clears
                                        // isSuccess.
                                        alertDialog.dismiss();
                                        boolean isSuccess = true;
                                        for (int i = 0; i < radioList.size(); i++) {
                                            Radio radio = radioList.get(i);
                                            if ("1".equals(radio.getStats())) {
                                                if (ImageFileUtils.isNotEmpty(radio.getRadioUrl())) {
                                                    File file = new File(radio.getRadioUrl());
                                                    if (file.isFile() && file.exists()) {
                                                        if (file.delete()) {
                                                            // After a removal the next entry shifts into index
                                                            // i, so i is stepped back to check it: with [a,b]
                                                            // both selected, a is removed at i=0, i becomes -1,
                                                            // then the loop increment returns to 0 and checks b.
                                                            radioList.remove(i);
                                                            i--;
                                                        } else {
                                                            ToastUtil.show(context, "录像删除失败！");
                                                            isSuccess = false;
                                                        }
                                                    } else {
                                                        ToastUtil.show(context, "录像删除失败！找不到路径！");
                                                        isSuccess = false;
                                                    }
                                                } else {
                                                    ToastUtil.show(context, "录像删除失败！地址错误！");
                                                    isSuccess = false;
                                                }
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        // Edit mode is left only when every selected file was
                                        // deleted; after any failure the user stays in edit mode.
                                        if (isSuccess) {
                                            ToastUtil.show(context, "录像删除成功！");
                                            exitEditMode();
                                        }
                                    }

                                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used when a row opens VideotapeActivity; on RESULT_OK the grid
        // is redrawn from the current list without rescanning the directory.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the scan when the screen closes, and a cancelled AsyncTask does not run
        // onPostExecute, so the destroyed views are not touched.
        if (loadTask != null)
            loadTask.cancel(true);
    }

    private void updateSelectAll() {
        // The flag starts true and any unselected entry clears it, so an empty list counts as all
        // selected and shows the checked icon.
        allSelected = true;
        for (int i = 0; i < radioList.size(); i++) {
            if (!"1".equals(radioList.get(i).getStats())) {
                allSelected = false;
            }
        }
        if (allSelected) {
            selectAllImage.setImageResource(R.drawable.zhxq_grzx_wdsc_check2);
        } else {
            selectAllImage.setImageResource(R.drawable.zhxq_grzx_wdsc_normal);
        }
        // The count is refreshed on every path that changes selection, because every such path
        // ends here.
        updateSelectedCount();
    }

    private void updateSelectedCount() {
        selectedCount = 0;
        for (int i = 0; i < radioList.size(); i++) {
            if (radioList.get(i).getStats().equals("1"))
                selectedCount++;
        }
        if (selectedCount > 0) {
            // The delete button's background shows whether deleting is possible: the highlight
            // colour for one or more selected, gray for none.
            deleteButton.setBackgroundResource(R.color.main_top_bg);
        } else {
            deleteButton.setBackgroundResource(R.color.text_color_gray_ness);
        }
    }

    /**
     * Leaves edit mode: swaps the label back, slides the delete bar out, sets every entry to "0"
     * and recomputes the select-all state and count.
     */
    private void exitEditMode() {
        rightText.setText("编辑");
        // The exit animation is attached before the bar is hidden, so the slide plays as it
        // disappears.
        deleteLayout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
        deleteLayout.setVisibility(View.GONE);
        if (editMode) {
            editMode = false;
            adapter.notifyDataSetChanged();
        }
        for (int i = 0; i < radioList.size(); i++) {
            radioList.get(i).setStats("0");
        }
        adapter.notifyDataSetChanged();
        updateSelectAll();
    }

    /**
     * Adapter over the activity's radioList; it reads editMode and calls updateSelectAll on the
     * outer activity, so it works only as an inner class of this screen.
     */
    class VideoAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<Radio> radios;
        private ImageLoader imageLoader;
        private Context context;

        public VideoAdapter(Context context, List<Radio> list) {
            this.context = context;
            this.radios = list;
            this.layoutInflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
        }

        @Override
        public int getCount() {
            return this.radios.size();
        }

        @Override
        public Object getItem(int position) {
            return this.radios.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and its thumbnail is decoded from the video
            // file each time the row is built.
            ViewHolder viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.homesecurity_dahua_sanp_item, null);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_1);

            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_delete);

            convertView.setTag(viewHolder);
            final Radio radio = this.radios.get(position);

            viewHolder.nameText.setText(radio.getName());
            viewHolder.timeText.setText(radio.getTime());

            // The checkbox mirrors the entry's stats string; "1" is checked and any other value is
            // unchecked.
            if ("1".equals(this.radios.get(position).getStats())) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            if (editMode) {
                cb.setVisibility(View.VISIBLE);
            } else {
                cb.setVisibility(View.GONE);
            }
            // Rows with an empty path get a fixed drawable instead of a decoded frame.
            if (ImageFileUtils.isNotEmpty(radio.getRadioUrl())) {
                Bitmap bitmap = getVideoThumbnail(radio.getRadioUrl(), 600, 600,
                        MediaStore.Images.Thumbnails.MICRO_KIND);
                viewHolder.thumbnail.setImageBitmap(bitmap);
            } else {
                viewHolder.thumbnail.setImageResource(R.drawable.icon_return);
            }

            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        // Toggles this entry's stats and sets the checkbox directly without
                        // redrawing the grid; updateSelectAll then refreshes the icon and the
                        // delete button.
                        if ("1".equals(radio.getStats())) {
                            radios.get(position).setStats("0");
                            cb.setChecked(false);
                            updateSelectAll();
                        } else {
                            radios.get(position).setStats("1");
                            cb.setChecked(true);
                            updateSelectAll();
                        }

                    } else {
                        // Outside edit mode the intent carries only the camera id, not the tapped
                        // file's path.
                        Intent intent = new Intent(LiveVideotapeRecord.this.context, VideotapeActivity.class);
                        intent.putExtra("CameraUuid", cameraUuid);
                        startActivityForResult(intent, 1001);
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder {
            ImageView thumbnail;
            TextView nameText;
            TextView timeText;
            LinearLayout itemLayout;
        }
    }

    /**
     * Scans the video directory off the UI thread; the result is 0 when the scan finishes and -1
     * when an exception is thrown.
     */
    private class LoadVideosTask extends AsyncTask<Integer, Integer, Integer> {
        // Filled by the scan in the background and handed to radioList on the UI thread.
        private final List<Radio> found = new ArrayList<>();

        @Override
        protected Integer doInBackground(Integer... params) {
            int result = 0;
            try {
                // With no SD card nothing is scanned, so the result stays 0 and onPostExecute
                // shows the "no recordings" toast.
                if (ImageFileUtils.hasSdCard()) {
                    String dir = FileUtils.getVideoDirPath().getAbsolutePath() + "/";
                    LogUtil.log("地址：" + dir);
                    File[] files = new File(dir).listFiles();
                    // listFiles returns null when the path is not a readable directory, and that
                    // case is skipped like an empty directory.
                    if (files != null && files.length > 0) {
                        ArrayList<File> fileList = ImageFileUtils.toFileList(files);
                        addVideoFiles(fileList, found);
                    }
                }
            } catch (Exception e) {
                result = -1;
                LogUtil.log("error----->" + e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The contents are replaced in place on the UI thread, so the adapter keeps its
            // reference; entries found before an exception are still shown alongside the failure
            // toast.
            radioList.clear();
            radioList.addAll(found);
            if (result < 0) {
                ToastUtil.show(context, "加载列表失败！");
            } else {
                if (radioList.size() > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(context, "暂无手机录像！");
                }
            }
        }
    }

    /**
     * Adds one Radio per plain file whose trimmed name ends in ".mp4" in any letter case and
     * contains cameraUuid; for example "x_cam7.MP4" with cameraUuid "cam7" is kept, and "cam7.avi"
     * or a directory is not.
     */
    private void addVideoFiles(ArrayList<File> list, List<Radio> found) {
        Radio radio;

        for (File file : list) {
            LogUtil.log("file.name---------------->" + file.getName());
            if (!file.isDirectory()) {
                String fileName = file.getName();
                // only .mp4 recordings whose name contains this camera's id
                if (fileName.trim().toLowerCase().endsWith(".mp4") && fileName.indexOf(cameraUuid) >= 0) {
                    String filePath = file.getAbsolutePath();
                    // Only the absolute path is filled in; the three other constructor arguments
                    // are empty strings.
                    radio = new Radio("", "", "", filePath);
                    found.add(radio);
                }
            }
        }
    }

    private void initAdapter() {
        adapter = new VideoAdapter(this, radioList);
        gridView.setAdapter(adapter);
    }

    /**
     * Grabs a frame of the given kind from the video, then scales and crops it to width by height;
     * OPTIONS_RECYCLE_INPUT recycles the first bitmap after the crop.
     */
    public Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                    int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
}
