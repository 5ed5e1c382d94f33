/*
 * List adapter for the site picker. Each row of a MainParentIdBean shows its work-safety name,
 * with a separator under every row but the last. setSiteBean swaps the data source so the same
 * adapter can show another site list. Because the bean is read on every call, a swap shows up on
 * the next notifyDataSetChanged.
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
import norrira.com.norrira.worksafety.modle.MainParentIdBean;

/**
 * 项目主页弹窗选择网点适配器
 */
public class SiteAdapter extends BaseAdapter {
    private MainParentIdBean siteBean;
    private LayoutInflater inflater;


    public SiteAdapter(Context context, MainParentIdBean siteBean) {
        this.siteBean = siteBean;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify, so callers must call notifyDataSetChanged after swapping. The new bean's
     * row list must be non-null.
     */
    public void setSiteBean(MainParentIdBean siteBean) {
        this.siteBean = siteBean;
    }

    @Override
    public int getCount() {
        return siteBean.getRows().size();
    }

    public MainParentIdBean.RowsBean getRow(int position) {
        return siteBean.getRows().get(position);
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
        SiteViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_dialog_site, null);
            holder = new SiteViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder = (SiteViewHolder) convertView.getTag();
        bindView(getRow(position), holder, position);
        return convertView;
    }

    private void bindView(MainParentIdBean.RowsBean bean, SiteViewHolder holder, int position) {
        holder.nameView.setText(bean.getWorkSafetyName());
        // Set on both branches since recycled views keep their old visibility. For a single row,
        // position 0 is also the last, so no line shows.
        if (position != getCount() - 1) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.GONE);

        }
    }


    private class SiteViewHolder {
        private TextView nameView;
        private ImageView lineView;

        SiteViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.item_site_name);
            lineView = (ImageView) convertView.findViewById(R.id.item_site_line);
        }
    }


}
