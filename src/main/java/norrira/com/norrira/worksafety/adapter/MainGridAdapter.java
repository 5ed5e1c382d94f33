/*
 * Grid adapter that shows each row of a MainParentIdBean as an image and a name. getView inflates
 * item_main_grid only for new views, keeps their child views in a GridViewHolder tag, and has
 * bindView fill them from getRow. The bean is read on every call, so its row list must be
 * non-null, and any change to it needs notifyDataSetChanged to reach the grid.
 */
package norrira.com.norrira.worksafety.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.modle.MainParentIdBean;
import norrira.com.norrira.worksafety.tool.ImageUtils;

/**
 * 项目主页适配器
 */
public class MainGridAdapter extends BaseAdapter {
    private Context context;
    private MainParentIdBean parentBean;
    private LayoutInflater inflater;

    public MainGridAdapter(Context context, MainParentIdBean parentBean) {
        this.context = context;
        this.parentBean = parentBean;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return parentBean.getRows().size();
    }

    /**
     * Used by getItem and bindView; position must lie within the row list.
     */
    public MainParentIdBean.RowsBean getRow(int position) {
        return parentBean.getRows().get(position);
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_grid, null);
            holder = new GridViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The tag is read back on both paths, so a freshly inflated view and a recycled one are
        // handled the same way.
        holder = (GridViewHolder) convertView.getTag();
        bindView(getRow(position), holder);
        return convertView;
    }

    private void bindView(MainParentIdBean.RowsBean bean, GridViewHolder holder) {
        // The parameter is passed to ImageUtils as the image source. An empty value clears the
        // picture that a recycled view still shows from the previous row.
        if (!TextUtils.isEmpty(bean.getParameter())) {
            ImageUtils.displayImage(bean.getParameter(), holder.image);
        } else {
            ImageUtils.displayImage(null, holder.image);
        }
        holder.name.setText(bean.getWorkSafetyName());
    }


    /**
     * Caches the two child views so findViewById runs only when a view is first inflated.
     */
    private class GridViewHolder {
        private ImageView image;
        private TextView name;

        GridViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.item_grid_img);
            name = (TextView) convertView.findViewById(R.id.item_grid_name);
        }
    }
}
