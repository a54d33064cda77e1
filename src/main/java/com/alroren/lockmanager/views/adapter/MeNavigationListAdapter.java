/*
 * Backs an AdapterView list of Me menu entries with a row layout id chosen by the caller. getView
 * inflates a row only when no view is offered for reuse, keeps a ViewHolder in the view's tag, and
 * then fills in the text, icon, update dot and divider lines from the entry. ViewAnotationUtil
 * binds the ViewHolder fields from their @InjectView ids, so every annotated id must exist in the
 * row layout passed in.
 */
package com.alroren.lockmanager.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.lockmanager.R;
import com.alroren.lockmanager.model.entity.Me;
import com.alroren.lockmanager.views.activity.MyApplication;
import com.turing.framework.utils.annotate.InjectView;
import com.turing.framework.utils.annotate.ViewAnotationUtil;

import java.util.List;

public class MeNavigationListAdapter extends BaseAdapter {
    private int itemResourceId;
    /**
     * The list is held by reference and read on every getCount, getItem and getView call, so the
     * caller's later changes appear once notifyDataSetChanged runs.
     */
    private List<Me>data;
    private LayoutInflater inflater;
    private MyApplication application;
    private Context context;
    public MeNavigationListAdapter(Context context, int itemResourceId,List<Me>data, MyApplication application){
        this.itemResourceId = itemResourceId;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.application = application;
        this.context = context;
        createAnim(context);
    }

    public void setNoCount(Integer count){
        if(count == null)return;
        noCount = count;
        notifyDataSetChanged();
    }
    private void createAnim(Context context) {
    }
    public int noCount = 0;
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Me getItem(int position) {
        return data.get(position);
    }

    /**
     * Row ids are simply positions, so an id does not follow an entry if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reassigned on each getView call, so it refers to the holder of the row bound most recently,
     * not to any fixed row.
     */
    public ViewHolder holder = null;



    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if(v == null){
            // Inflating with a null parent leaves the view unattached and without layout params
            // from a parent. A reused view keeps the holder created on its first inflation.
            v = inflater.inflate(itemResourceId, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }else{
            holder = (ViewHolder) v.getTag();
        }
        Me me = data.get(position);
        holder.navigation_tv.setText(me.getNavigationText());
        holder.navigation_icon.setImageResource(me.getIcon());
        // line2 is hidden before the style check. The none style then hides both lines, normal
        // shows only line1 and bold shows only line2.
        holder.line2.setVisibility(View.GONE);
        showUpdateRedPoint(position, holder);
        if(me.getDividerLineStyle() == Me.STYLE_SHOW_LINE_NONE){
            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.GONE);
        }else if(me.getDividerLineStyle() == Me.STYLE_SHOW_LINE_NORMAL){
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.GONE);
        }else if(me.getDividerLineStyle() == Me.STYLE_SHOW_LINE_BOLD){
            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.VISIBLE);
        }
        return v;

    }

    /**
     * Shows the small update dot only when isShowCiclePoint is true. Both branches set a
     * visibility, so a reused row never keeps an earlier dot.
     */
    private void showUpdateRedPoint(int position,ViewHolder holder){
        Me me = data.get(position);
        //显示更新红色的小点
        if(me.isShowCiclePoint() == true){
            holder.me_cicle_img.setVisibility(View.VISIBLE);
        }else{
            holder.me_cicle_img.setVisibility(View.GONE);
        }
    }


    final static class ViewHolder {
        @InjectView(id = R.id.navigation_tv)
        TextView navigation_tv;
        @InjectView(id = R.id.navigation_icon)
        ImageView navigation_icon;
        @InjectView(id = R.id.line1)
        View line1;
        @InjectView(id = R.id.line2)
        View line2;

        @InjectView(id = R.id.me_cicle_img)
        ImageView me_cicle_img;




        public ViewHolder(View v){
            ViewAnotationUtil.autoInjectAllField(this, v);
        }
    }



}
