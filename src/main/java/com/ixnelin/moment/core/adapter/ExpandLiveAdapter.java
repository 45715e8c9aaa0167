/*
 * Backs an expandable list in which each group is a match day and its children are that day's
 * matches, inflating and binding every row. The group list is held as passed to the constructor,
 * not copied. Child rows show the league, team names, Glide-loaded logos, and either the score or
 * the start time, with a status text chosen from the tournament type and state. Each row also gets
 * one LiveUserView per anchor, and tapping a row with anchors opens LiveActivity. A day with no
 * matches, or a lookup that fails, yields one placeholder child that shows the empty layout.
 */
package com.ixnelin.moment.core.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.live.LiveListData;
import com.ixnelin.moment.entity.live.TVUser;
import com.ixnelin.moment.module.live.LiveActivity;
import com.ixnelin.moment.utils.BallTool;
import com.ixnelin.moment.widget.LiveUserView;

import java.util.List;

public class ExpandLiveAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Match-day groups, each holding its own list of matches; a null list counts as zero groups.
     */
    private List<LiveListData.LiveMatchEntity> data;

    public ExpandLiveAdapter(Context context, List<LiveListData.LiveMatchEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        if (data == null){
            return 0;
        }
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty match list still reports 1 child so the group shows a placeholder row. A null
        // list, null data or bad position throws, is caught, and also gives 1. Example: a day with
        // 0 matches reports 1 child; getChild(g, 0) then fails and returns null, and getChildView
        // draws the empty row.
        try {
            if (data.get(groupPosition).getList().size() == 0) {
                return 1;
            } else {
                return data.get(groupPosition).getList().size();
            }
        } catch (Exception e) {

        }

        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null instead of throwing when data is null or the position is out of range.
        try {
            return data.get(groupPosition);
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A null from any failed lookup is what getChildView uses to choose the empty placeholder.
        try {
            return data.get(groupPosition).getList().get(childPosition);
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not follow items when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Look up the child views once for a newly inflated row; a recycled row carries its holder
        // in the tag.
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent_live,parent,false);
            holder = new ViewHolder();
            holder.ivExpand = convertView.findViewById(R.id.ivExpand);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The arrow sits at 0 degrees when the group is expanded and is turned 180 degrees when
        // collapsed.
        holder.ivExpand.setRotation(isExpanded ? 0 : 180);
        LiveListData.LiveMatchEntity entity = (LiveListData.LiveMatchEntity) getGroup(groupPosition);
        // getGroup may return null, so the failure is caught and a recycled row keeps its previous
        // date text.
        try {
            holder.tvDate.setText(entity.getDate());
        }catch (Exception e){

        }


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_details,parent,false);
            holder = new ViewHolder();
            holder.child = convertView.findViewById(R.id.child);
            holder.empty = convertView.findViewById(R.id.empty);
            holder.container = convertView.findViewById(R.id.container);
            holder.tvTime = convertView.findViewById(R.id.tvLiveTime);
            holder.tvTypeName = convertView.findViewById(R.id.tvTypeName);
            holder.ivLiveTypeAvatar = convertView.findViewById(R.id.ivLiveTypeAvatar);
            holder.tvHomeName = convertView.findViewById(R.id.tvHomeName);
            holder.ivHomeAvatar = convertView.findViewById(R.id.ivHomeAvatar);
            holder.tvLiveStatus = convertView.findViewById(R.id.tvLiveStatus);
            holder.ivOtherAvatar = convertView.findViewById(R.id.ivOtherAvatar);
            holder.tvOtherName = convertView.findViewById(R.id.tvOtherName);
            holder.colorDividing = convertView.findViewById(R.id.viewDividing);
            holder.viewBlueLine = convertView.findViewById(R.id.viewBlueLine);
            holder.viewBottomLine = convertView.findViewById(R.id.viewBottomLine);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        LiveListData.LiveBean bean = (LiveListData.LiveBean) getChild(groupPosition,childPosition);
        // The first child of a group hides the divider and blue line, and later children show
        // them. Both branches set visibility because rows are reused.
        if(childPosition == 0){
            holder.colorDividing.setVisibility(View.GONE);
            holder.viewBlueLine.setVisibility(View.GONE);
        }else {
            holder.viewBlueLine.setVisibility(View.VISIBLE);
            holder.colorDividing.setVisibility(View.VISIBLE);
        }
        // With no match at this position, show the empty layout and drop any click listener left
        // on a recycled row.
        if (bean == null) {
            holder.empty.setVisibility(View.VISIBLE);
            holder.child.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
            holder.viewBottomLine.setVisibility(View.GONE);
        } else {
            holder.viewBottomLine.setVisibility(View.VISIBLE);
            // Tournament type "1" picks the football icon, "2" the basketball icon, and any other
            // value the generic icon. The same split picks the logo placeholders below.
            if (bean.getTournament_type().equals("1")) {
                holder.ivLiveTypeAvatar.setImageResource(R.mipmap.icon_football);
            } else if (bean.getTournament_type().equals("2")) {
                holder.ivLiveTypeAvatar.setImageResource(R.mipmap.icon_basketball);
            } else {
                holder.ivLiveTypeAvatar.setImageResource(R.mipmap.icon_live_other_game);
            }
            holder.empty.setVisibility(View.GONE);
            holder.child.setVisibility(View.VISIBLE);
            // While loading, Glide shows the drawable chosen for this type, and it shows the same
            // drawable if the logo fails to load.
            Glide.with(context).load(bean.getHome_logo())
                    .apply(new RequestOptions()
                            .error(bean.getTournament_type().equals("1") ? R.mipmap.icon_no_img_football : bean.getTournament_type().equals("2") ? R.mipmap.icon_no_img_basketball : R.drawable.shape_r_21_gray)
                            .placeholder(bean.getTournament_type().equals("1") ? R.mipmap.icon_no_img_football : bean.getTournament_type().equals("2") ? R.mipmap.icon_no_img_basketball : R.drawable.shape_r_21_gray))
                    .into(holder.ivHomeAvatar);

            Glide.with(context).load(bean.getAway_logo())
                    .apply(new RequestOptions()
                            .error(bean.getTournament_type().equals("1") ? R.mipmap.icon_no_img_football : bean.getTournament_type().equals("2") ? R.mipmap.icon_no_img_basketball : R.drawable.shape_r_21_gray)
                            .placeholder(bean.getTournament_type().equals("1") ? R.mipmap.icon_no_img_football : bean.getTournament_type().equals("2") ? R.mipmap.icon_no_img_basketball : R.drawable.shape_r_21_gray))
                    .into(holder.ivOtherAvatar);
            holder.tvTypeName.setText(bean.getLeague_name_zh());
            holder.tvHomeName.setText(bean.getHome_team_zh());
            holder.tvOtherName.setText(bean.getAway_team_zh());
            // A state of 0 takes the else branch, which shows the start time. Any other state
            // shows a score and a status text.
            if (bean.getState() != 0) {
                holder.tvLiveStatus.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                // For types other than "1" and "2", the score is fixed at "0:0" and the time text
                // reads "直播中" in grey.
                if (!bean.getTournament_type().equals("1") && !bean.getTournament_type().equals("2")) {
                    holder.tvLiveStatus.setTextColor(0xFF999999);
                    holder.tvTime.setTextColor(0xFF8B8B8B);
                    holder.tvLiveStatus.setText("0:0");
                    holder.tvTime.setText("直播中");
                } else {
                    holder.tvLiveStatus.setText(bean.getHome_score() + ":" + bean.getAway_score());
                    // && binds tighter than ||, so this reads (state 2 and type "1") or (type "2"
                    // and state 50). Those cases get blue text; every other started match gets
                    // dark red.
                    if (bean.getState() == 2 && bean.getTournament_type().equals("1") || (bean.getTournament_type().equals("2") && bean.getState() == 50)) {
                        holder.tvLiveStatus.setTextColor(0xFF2677EF);
                        holder.tvTime.setTextColor(0xFF2677EF);
                    } else {
                        holder.tvTime.setTextColor(0xFF9F1E1E);
                        holder.tvLiveStatus.setTextColor(0xFF9F1E1E);
                    }
                    if (bean.getTournament_type().equals("1")) {
                        // Football states 1 and 3 show the running minute, so an on-time of "23"
                        // becomes "23’". The text "中场" is shown as "46’" instead. Other states
                        // take their text from BallTool.
                        if (bean.getState() == 1 || bean.getState() == 3) {
                            if ("中场".equals(bean.getOn_time())) {
                                holder.tvTime.setText("46’");
                            } else {
                                holder.tvTime.setText(bean.getOn_time() + "’");
                            }
                        } else {

                            holder.tvTime.setText(BallTool.isFootBallState(bean.getState()));
                        }
                    } else {
                        // Basketball and its state 50 show "中场" before any league-specific rule is
                        // checked.
                        if (bean.getState() == 50) {
                            holder.tvTime.setText("中场");
                        } else if ((bean.getState() == 1 || bean.getState() == 2 || bean.getState() == 3 || bean.getState() == 4) && "8".equals(bean.getLeague_id())) {
                            holder.tvTime.setText((bean.getState() != 1 && bean.getState() != 2 ? "下半场" : "上半场") + " " + bean.getOn_time() + "’");
                        } else if (bean.getState() == -1) {
                            holder.tvTime.setText(BallTool.isBasketBallState(bean.getState()));
                        } else {
                            holder.tvTime.setText(BallTool.isBasketBallState(bean.getState()) + " " + bean.getOn_time() + "’");
                        }
                    }
                }
            } else {
                // Colour, typeface and text are all reset here because a recycled row may still
                // carry a started match's bold, coloured score.
                holder.tvTime.setTextColor(0xFF8B8B8B);
                holder.tvTime.setText("未开始");
                holder.tvLiveStatus.setText(bean.getStart_time());
                holder.tvLiveStatus.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                holder.tvLiveStatus.setTextColor(0xFF333333);
            }

            // Clear anchor views left from this row's previous bind, or they would pile up on
            // recycled rows.
            holder.container.removeAllViews();
            // With no anchors, one LiveUserView is built with a null user, so the row still shows
            // a single entry.
            if (bean.getAnchor() == null || bean.getAnchor().size() <= 0) {
                LiveUserView liveUserView = new LiveUserView(context,null,bean);
                holder.container.addView(liveUserView);
            } else {
                for (int j = 0; j < bean.getAnchor().size(); j++) {
                    LiveUserView liveUserView = new LiveUserView(context, (TVUser) bean.getAnchor().get(j), bean);
                    holder.container.addView(liveUserView);
                }
            }

            // A new listener is set on every bind and captures this row's bean and group position.
            convertView.setOnClickListener(v -> {
                // Anchors are checked again at click time, and the "暂无直播" toast is shown when
                // there are none.
                if (bean.getAnchor() == null || bean.getAnchor().size() <= 0) {
                    showToast();
                    return;
                }
                LiveListData.LiveMatchEntity entity = (LiveListData.LiveMatchEntity) getGroup(groupPosition);
                // The click also stops with the toast when the group's match list is null or
                // empty.
                if (entity.getList() == null || entity.getList().size() <= 0) {
                    showToast();
                    return;
                }
                // Passes the type, tournament id, state and first anchor, cast to Parcelable, to
                // LiveActivity.
                context.startActivity(new Intent(context, LiveActivity.class)
                        .putExtra("type", bean.getTournament_type())
                        .putExtra("id", bean.getTournament_id())
                        .putExtra("state", bean.getState())
                        .putExtra("data", (Parcelable) bean.getAnchor().get(0)));
            });
        }

        return convertView;
    }

    private void showToast() {
        try {
            // Builds the toast from a custom layout on the application context. Any exception
            // while inflating or showing it is caught, and no toast appears.
            Toast toast = new Toast(context.getApplicationContext());
            View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_sb_toast, null);
            TextView tvTVToast = view.findViewById(R.id.tvToast);
            tvTVToast.setText("暂无直播");
            toast.setView(view);
            toast.show();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable; taps are handled by the listener set on the row
        // itself in getChildView.
        return false;
    }

    /**
     * One holder type serves both row kinds: group rows fill only ivExpand and tvDate, and child
     * rows fill only the remaining fields.
     */
    private class ViewHolder{
        View ivExpand;
        TextView tvDate;

        /**
         * child is the match layout and empty is the placeholder; getChildView makes exactly one
         * of them visible on each bind.
         */
        View child, empty;
        LinearLayout container;
        TextView tvTime, tvTypeName,
                tvHomeName, tvLiveStatus,
                tvOtherName;
        ImageView ivLiveTypeAvatar, ivHomeAvatar, ivOtherAvatar;
        View colorDividing;
        View viewBlueLine;
        View viewBottomLine;
    }
}
