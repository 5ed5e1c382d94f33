/*
 * List adapter for the region picker. Each row of a MainRegionBean shows its city name, with a
 * separator line under every row except the last. Views are recycled through a RegionViewHolder
 * tag, and bindView fills them from getRow. The bean is read on every call, so its row list must
 * be non-null.
 */
package norrira.com.norrira.worksafety.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.modle.MainRegionBean;

/**
 * 弹窗选择区域适配器
 */
public class RegionAdapter extends BaseAdapter {
    private MainRegionBean regionBean;
    private LayoutInflater inflater;


    public RegionAdapter(Context context, MainRegionBean regionBean) {
        this.regionBean = regionBean;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return regionBean.getRows().size();
    }

    public MainRegionBean.RowsBean getRow(int position) {
        return regionBean.getRows().get(position);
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
        RegionViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_dialog_region, null);
            holder = new RegionViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The tag is read back on both paths, so new and recycled views are handled alike.
        holder = (RegionViewHolder) convertView.getTag();
        bindView(getRow(position), holder, position);
        return convertView;
    }

    private void bindView(MainRegionBean.RowsBean bean, RegionViewHolder holder, int position) {
        holder.nameView.setText(bean.getCityName());
        // Visibility is set on both branches because a recycled view may have been the last row
        // before. With 3 rows, positions 0 and 1 show the line and position 2 hides it.
        if (position != getCount() - 1) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.GONE);

        }
    }


    private class RegionViewHolder {
        private TextView nameView;
        private ImageView lineView;

        RegionViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.item_region_name);
            lineView = (ImageView) convertView.findViewById(R.id.item_region_line);
        }
    }
}
