/*
 * Shows a list of CameraOrder plans with name, content and price, marking one row as selected and
 * graying plans that are bought or invalid. The selection is an index into the list, set directly
 * or by matching a plan id, and -1 means none; getCurrentOrder turns it back into an order. Bought
 * plan ids arrive as strings through setBuyedStrategyToGray and are matched against each order's
 * int id on every bind. Every setter calls notifyDataSetChanged so the rows redraw with the new
 * state.
 */
package com.mm.android.hsy.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.webservice.entity.CameraOrder;

import java.util.List;

public class CameraOrderAdapter extends BaseAdapter {

    private Context context;

    private List<CameraOrder> list;

    private int currentSelector = -1;// 当前选中的item,默认为-1,代表没有任何选中的item

    /**
     * Ids of bought plans from setBuyedStrategyToGray; while null, no row is grayed for being
     * bought.
     */
    private String[] BuyedStrategys = null;// 当前选中的已经购买的策略

    /**
     * Counts bought plans found while binding; it does not limit graying.
     * It is reset only in setCurrentSelector.
     */
    private int buyedCount;// 已经购买的策略的计数器

    public CameraOrderAdapter(Context context, List<CameraOrder> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0, so setCurrentOrderId and setBuyedStrategyToGray do nothing
        // until items exist.
        return (list == null || list.isEmpty()) ? 0 : list.size();
    }

    @Override
    public CameraOrder getItem(int position) {
        // A negative position, such as -1 for no selection, yields a new empty CameraOrder instead
        // of indexing the list.
        return position < 0 ? new CameraOrder() : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CameraOrder obj = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_order_list,
                    null);
            holder = new ViewHolder();
            holder.txt_content = (TextView) convertView
                    .findViewById(R.id.txt_orderContent);
            holder.txt_name = (TextView) convertView
                    .findViewById(R.id.txt_orderName);
            holder.txt_price = (TextView) convertView
                    .findViewById(R.id.txt_orderPrice);
            // The price's original colors are saved once per inflated row so a recycled row can be
            // restored after it was grayed.
            holder.price_colors = holder.txt_price.getTextColors();
            holder.view_marker = (ImageView) convertView
                    .findViewById(R.id.img_orderMarker);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // Only the row at currentSelector shows the selected marker; every other row gets the
        // plain one.
        holder.view_marker
                .setImageResource(position == currentSelector ? R.drawable.list_order_item_select
                        : R.drawable.list_order_item);
        if (obj != null) {
            holder.txt_name.setText(obj.getName());
            // Name and price colors are reset on every bind before the graying checks, so a
            // recycled row does not keep gray from an earlier item.
            holder.txt_name.setTextColor(context.getResources().getColor(
                    R.color.mobile_blue));
            holder.txt_price.setTextColor(holder.price_colors);
            holder.txt_content.setText(obj.getContent());
            // An exact price of 0.0 shows the free label; any other price shows the number
            // followed by the oder_price string, e.g. 10.0 followed by that suffix.
            if (0.0 == obj.getPrice()) {
                holder.txt_price.setText("免费");
            } else {
                holder.txt_price.setText(obj.getPrice()
                        + context.getResources().getString(R.string.oder_price));
            }

            // Every bought id is grayed on each bind; matches are counted since the last reset.
            if (BuyedStrategys != null
                    && isContain(
                            BuyedStrategys,
                            obj.getId())) {
                buyedCount++;

                holder.txt_name.setTextColor(context.getResources().getColor(
                        R.color.bg_gray));
            }
            // An order with isValid 0 grays both name and price, while the bought check above
            // grays only the name.
            if (list.get(position).getIsValid() == 0) {
                holder.txt_name.setTextColor(context.getResources().getColor(R.color.bg_gray));
                holder.txt_price.setTextColor(context.getResources().getColor(R.color.bg_gray));
            }
        }
        return convertView;
    }

    /**
     * 设置当前选中的item
     * 
     * @param position 所选租的item的位置
     */
    public void setCurrentSelector(int position) {
        // buyedCount starts again from zero before the redraw that notifyDataSetChanged triggers.
        buyedCount = 0;
        currentSelector = position;
        this.notifyDataSetChanged();
    }

    public CameraOrder getCurrentOrder() {
        // Gives the new empty CameraOrder from getItem while nothing is selected.
        return getItem(currentSelector);
    }

    /**
     * 通过云平台返回的当前设备的实际租用的云策略id来设置当前的选中项
     * 
     * @param id 设备当前租用的云策略,如果没有选择,值为-1
     */
    public void setCurrentOrderId(int id) {
        if (getCount() == 0)
            return;
        // Selects the first order whose id matches; if none matches, the current selection stays
        // as it is.
        for (int position = 0; position < getCount(); position++) {
            if (getItem(position).getId() == id) {
                setCurrentSelector(position);
                return;
            }
        }
    }

    private class ViewHolder {

        private TextView txt_content;

        private TextView txt_name;

        private TextView txt_price;

        private ColorStateList price_colors;

        private ImageView view_marker;
    }

    /**
     * 将云平台返回的已少的云策略,置灰
     * 
     * @param BuyedStrategy 传入云平台所有已经购买的云策略的id
     */
    public void setBuyedStrategyToGray(String[] BuyedStrategy) {
        // Ids passed while the list is empty are not stored, so a list filled later needs this
        // call again to gray its bought plans.
        if (getCount() == 0)
            return;
        BuyedStrategys = BuyedStrategy;
        this.notifyDataSetChanged();
    }

    /**
     * 检测id 是否在云平台返回的已少的云策略id列表中存在
     * 
     * @param BuyedStrategy 已购买的云策略id列表
     * @param id 当前待比较的云策略id
     * @return true:包含, false:不包含
     */
    public boolean isContain(String[] BuyedStrategy, int id) {

        if (BuyedStrategy != null) {
            for (String temp : BuyedStrategy) {
                // Each entry is compared with the decimal text of id, ignoring case; e.g. id 12
                // matches "12". A null array gives false.
                if (temp.equalsIgnoreCase(id + "")) {
                    return true;
                }
            }
        }
        return false;
    }
}
