/*
 * Feeds an ExpandableListView with a two-level schedule: each group is a dated LiveMatchEntity,
 * and its children are the LiveBean matches in its list. Group rows show the date and an arrow
 * turned by expansion state. Child rows show the league, team logos and names, a time/status pair,
 * and a strip of LiveUserView anchor cells whose width is fixed once in the constructor. A group
 * with an empty or unreadable list still reports one child; getChild returns null for it and
 * getChildView draws the empty placeholder. Tapping a filled child opens LiveActivity with its
 * first anchor, or shows a custom "no live" toast.
 */
package app.news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import app.util2.MatchTextUtils;
import app.util2.TimeUtils;
import app.util2.Utils;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.live.LiveListData;
import com.ixnelin.moment.module.live.LiveActivity;
import com.ixnelin.moment.widget.LiveUserView;

import androidx.core.content.ContextCompat;

import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class LiveScheduleAdapter extends BaseExpandableListAdapter {

    public Context context;
    /**
     * The caller's list is kept as passed. A null list counts as zero groups in getGroupCount; the
     * other accessors fall back on their catch blocks.
     */
    public List<LiveListData.LiveMatchEntity> groups;


    /**
     * Width in pixels of one anchor cell: the screen width from Utils minus 67dp, divided by 5.5,
     * so five and a half cells span that width. For example, a 1080px screen where dpToPx(67)
     * gives 201 yields (1080 - 201) / 5.5 ≈ 159.8, truncated to 159.
     */
    public int itemWidth;

    public LiveScheduleAdapter(Context context, List<LiveListData.LiveMatchEntity> groups) {
        this.context = context;
        itemWidth = (int) ((Utils.Companion.getScreenWidth(context) - Utils.Companion.dpToPx(context, 67)) / (5.5));
        this.groups = groups;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions (see getGroupId and getChildId), so they are not stable when the
        // data changes.
        return false;
    }

    @Override
    public int getGroupCount() {
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // An empty list still reports one child so that the group can show the empty
            // placeholder. A null list or an out-of-range group throws into the catch, which also
            // returns 1.
            if (groups.get(groupPosition).getList().size() == 0) {
                return 1;
            } else {
                return groups.get(groupPosition).getList().size();
            }
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        try {
            // Returns null on any failure. getGroupView and onChildClick receive that null.
            return groups.get(groupPosition);
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        try {
            // Returns null for the placeholder child of an empty group, because get(0) on an empty
            // list throws. getChildView uses that null to pick the empty layout.
            return groups.get(groupPosition).getList().get(childPosition);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so children in different groups share ids.
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable. Taps are handled by the click listener that getChildView sets
        // on the row view.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LiveViewHolder holder;
        // The holder is stored in the view's tag so a recycled row skips the findViewById calls.
        // Group rows fill only tvDate and ivExpand.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent_live, parent, false);
            holder = new LiveViewHolder();
            holder.ivExpand = convertView.findViewById(R.id.ivExpand);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            //缓存
            convertView.setTag(holder);
        } else {
            holder = (LiveViewHolder) convertView.getTag();
        }

        //切换箭头方向
        holder.ivExpand.setRotation(isExpanded ? 0 : 180f);

        LiveListData.LiveMatchEntity group = (LiveListData.LiveMatchEntity) getGroup(groupPosition);


        // A null group makes getDate throw; the exception is swallowed and the date text is left
        // as it was.
        try {
            holder.tvDate.setText(group.getDate());
        } catch (Exception e) {
        }

        return convertView;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LiveViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_details, parent, false);
            holder = new LiveViewHolder();
            holder.linearContent = convertView.findViewById(R.id.linearContent);
            holder.tvEmpty = convertView.findViewById(R.id.tvEmpty);
            holder.linearContainer = convertView.findViewById(R.id.linearContainer);
            holder.tvLiveTime = convertView.findViewById(R.id.tvLiveTime);
            holder.tvTypeName = convertView.findViewById(R.id.tvTypeName);
            holder.ivLiveTypeAvatar = convertView.findViewById(R.id.ivLiveTypeAvatar);
            holder.tvHomeName = convertView.findViewById(R.id.tvHomeName);
            holder.ivHomeAvatar = convertView.findViewById(R.id.ivHomeAvatar);
            holder.tvLiveStatus = convertView.findViewById(R.id.tvLiveStatus);
            holder.ivOtherAvatar = convertView.findViewById(R.id.ivOtherAvatar);
            holder.tvOtherName = convertView.findViewById(R.id.tvOtherName);
            holder.viewDividing = convertView.findViewById(R.id.viewDividing);
            holder.viewBlueLine = convertView.findViewById(R.id.viewBlueLine);
            holder.viewBottomLine = convertView.findViewById(R.id.viewBottomLine);
            holder.tvBo = convertView.findViewById(R.id.tvBo);
            //缓存
            convertView.setTag(holder);
        } else {
            holder = (LiveViewHolder) convertView.getTag();
        }


        // Null means this is the placeholder row of an empty or unreadable group.
        LiveListData.LiveBean child = (LiveListData.LiveBean) getChild(groupPosition, childPosition);

        // Both visibilities are set in every bind because rows are recycled. The first child hides
        // the divider and blue line; later children show them.
        if (childPosition == 0) {
            holder.viewDividing.setVisibility(View.GONE);
            holder.viewBlueLine.setVisibility(View.GONE);
        } else {
            holder.viewBlueLine.setVisibility(View.VISIBLE);
            holder.viewDividing.setVisibility(View.VISIBLE);
        }

        if (child == null) {
            holder.tvEmpty.setVisibility(View.VISIBLE);
            holder.linearContent.setVisibility(View.GONE);
            // Clears the listener so a recycled row that once showed a match no longer opens it.
            convertView.setOnClickListener(null);
        } else {


            try {
                // The league colour string comes from the data. If it is missing or cannot be
                // parsed, the text falls back to colorPrimeText.
                holder.tvTypeName.setTextColor(Color.parseColor(child.getColor()));
            } catch (Exception e) {
                holder.tvTypeName.setTextColor(ContextCompat.getColor(context, R.color.colorPrimeText));
            }

            // Type "1" and "2" get the football and basketball icons. Game matches (is_game == 1)
            // with type "8" to "11" each get their own logo resource. Every other case gets the
            // generic live icon.
            if (child.getTournament_type().equals("1")) {
                holder.ivLiveTypeAvatar.setImageResource(R.mipmap.icon_football);
            } else if (child.getTournament_type().equals("2")) {
                holder.ivLiveTypeAvatar.setImageResource(R.mipmap.icon_basketball);
            } else {
                if (child.getIs_game() == 1) {
                    if (child.getTournament_type().equals("8")) {
                        holder.ivLiveTypeAvatar.setImageResource(R.mipmap.icon_game_lol_logo);
                    } else if (child.getTournament_type().equals("9")) {
                        holder.ivLiveTypeAvatar.setImageResource(R.mipmap.icon_game_kog_logo);
                    } else if (child.getTournament_type().equals("10")) {
                        holder.ivLiveTypeAvatar.setImageResource(R.mipmap.icon_game_dota2_logo);
                    } else if (child.getTournament_type().equals("11")) {
                        holder.ivLiveTypeAvatar.setImageResource(R.mipmap.icon_game_csgo_logo);
                    } else {
                        holder.ivLiveTypeAvatar.setImageResource(R.mipmap.icon_live_other_game);
                    }
                } else {
                    holder.ivLiveTypeAvatar.setImageResource(R.mipmap.icon_live_other_game);
                }
            }


            holder.tvEmpty.setVisibility(View.GONE);
            holder.linearContent.setVisibility(View.VISIBLE);
            // The placeholder and error images follow the tournament type: the football or
            // basketball no-image icon for "1" or "2", a shared game default logo for "8" to "11"
            // whatever is_game says, and the generic icon otherwise. The same choice is repeated
            // for the away logo.
            Glide.with(context).load(child.getHome_logo()).apply(new RequestOptions()
                    .error(child.getTournament_type().equals("1") ? R.mipmap.icon_no_img_football : child.getTournament_type().equals("2") ? R.mipmap.icon_no_img_basketball : (child.getTournament_type().equals("8") || child.getTournament_type().equals("9") || child.getTournament_type().equals("10") || child.getTournament_type().equals("11") ? R.mipmap.icon_game_default_logo : R.mipmap.icon_live_other_game))
                    .placeholder(child.getTournament_type().equals("1") ? R.mipmap.icon_no_img_football : child.getTournament_type().equals("2") ? R.mipmap.icon_no_img_basketball : (child.getTournament_type().equals("8") || child.getTournament_type().equals("9") || child.getTournament_type().equals("10") || child.getTournament_type().equals("11") ? R.mipmap.icon_game_default_logo : R.mipmap.icon_live_other_game))
            ).into(holder.ivHomeAvatar);
            Glide.with(context).load(child.getAway_logo()).apply(new RequestOptions()
                    .error(child.getTournament_type().equals("1") ? R.mipmap.icon_no_img_football : child.getTournament_type().equals("2") ? R.mipmap.icon_no_img_basketball : (child.getTournament_type().equals("8") || child.getTournament_type().equals("9") || child.getTournament_type().equals("10") || child.getTournament_type().equals("11") ? R.mipmap.icon_game_default_logo : R.mipmap.icon_live_other_game))
                    .placeholder(child.getTournament_type().equals("1") ? R.mipmap.icon_no_img_football : child.getTournament_type().equals("2") ? R.mipmap.icon_no_img_basketball : (child.getTournament_type().equals("8") || child.getTournament_type().equals("9") || child.getTournament_type().equals("10") || child.getTournament_type().equals("11") ? R.mipmap.icon_game_default_logo : R.mipmap.icon_live_other_game))
            ).into(holder.ivOtherAvatar);

            holder.tvTypeName.setText(child.getLeague_name_zh());
            holder.tvHomeName.setText(child.getHome_team_zh());
            holder.tvOtherName.setText(child.getAway_team_zh());

            // Only game matches show the "Bo" count. Other matches clear the text so a recycled
            // row does not keep an old value.
            if (child.getIs_game() == 1) {
                holder.tvBo.setText("Bo" + child.getBo());
            } else {
                holder.tvBo.setText("");
            }


            // Not-started test: non-game matches count as not started at state 0, game matches at
            // state 1. Such rows show the "not started" label in grey and the formatted start time
            // in normal weight.
            if ((child.getIs_game() != 1 && child.getState() == 0) || (child.getIs_game() == 1 && child.getState() == 1)) {
                holder.tvLiveTime.setTextColor(0xFF5B5E68);
                holder.tvLiveTime.setText("未开始");
                holder.tvLiveStatus.setText(TimeUtils.formatTime(child.getStart_time_int()));
                holder.tvLiveStatus.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                holder.tvLiveStatus.setTextColor(0xFF1E1E20);
            } else {
                // Started or finished rows show the status in bold. The branches below set both
                // colour and text, since recycled rows carry the previous ones.
                holder.tvLiveStatus.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                if (child.getTournament_type().equals("1") || child.getTournament_type().equals("2")) {
                    holder.tvLiveStatus.setText(child.getHome_score() + ":" + child.getAway_score());
                    // The score turns blue for football at state 2 or basketball at state 50, and
                    // red for all other states of these two sports.
                    if ((child.getState() == 2 && child.getTournament_type().equals("1")) || (child.getTournament_type().equals("2") && child.getState() == 50)) {
                        holder.tvLiveStatus.setTextColor(0xFF2677EF);
                        holder.tvLiveTime.setTextColor(0xFF2677EF);
                    } else {
                        holder.tvLiveTime.setTextColor(0xFFE73636);
                        holder.tvLiveStatus.setTextColor(0xFFE73636);
                    }
                    if (child.getTournament_type().equals("1")) {
                        // Football at states 1 and 3 shows the on-time minute with a prime mark.
                        // When on_time is the half-time text, 46’ is shown instead. Other states
                        // take their label from MatchTextUtils.getStatusLabel.
                        if (child.getState() == 1 || child.getState() == 3) {
                            if ("中场".equals(child.getOn_time())) {
                                holder.tvLiveTime.setText("46’");
                            } else {
                                holder.tvLiveTime.setText(child.getOn_time() + "’");
                            }

                        } else {
                            holder.tvLiveTime.setText(MatchTextUtils.getStatusLabel(child.getState()));
                        }
                    } else {
                        // Basketball at state 50 shows the half-time text. With league id "8",
                        // states 1 to 4 show the first-half label for 1 and 2 and the second-half
                        // label for 3 and 4, followed by the minute. State -1 shows only its
                        // period label; any other state shows the period label plus on_time.
                        if (child.getState() == 50) {
                            holder.tvLiveTime.setText("中场");
                        } else {
                            if ((child.getState() == 1 || child.getState() == 2 || child.getState() == 3 || child.getState() == 4) && "8".equals(child.getLeague_id())) {
                                holder.tvLiveTime.setText(((child.getState() == 1 || child.getState() == 2) ? "上半场 " : "下半场 ") + child.getOn_time() + "’");
                            } else if (child.getState() == -1) {
                                holder.tvLiveTime.setText(MatchTextUtils.getPeriodLabel(child.getState()));
                            } else {
                                holder.tvLiveTime.setText(MatchTextUtils.getPeriodLabel(child.getState()) + " " + child.getOn_time() + "’");
                            }
                        }
                    }
                } else {
                    // Other game matches show the score in red, with the finished label at state 3
                    // and the raw on_time otherwise. Non-game matches show a fixed grey 0:0 and
                    // the "live now" label.
                    if (child.getIs_game() == 1) {
                        holder.tvLiveStatus.setText(child.getHome_score() + ":" + child.getAway_score());
                        holder.tvLiveStatus.setTextColor(0xFFE73636);
                        holder.tvLiveTime.setTextColor(0xFFE73636);
                        if (child.getState() == 3) {
                            holder.tvLiveTime.setText("完赛");
                        } else {
                            holder.tvLiveTime.setText(child.getOn_time());
                        }
                    } else {
                        holder.tvLiveStatus.setTextColor(0xFF5B5E68);
                        holder.tvLiveTime.setTextColor(0xFF5B5E68);
                        holder.tvLiveStatus.setText("0:0");
                        holder.tvLiveTime.setText("直播中");
                    }
                }
            }

            // The anchor strip is rebuilt on every bind. Each cell is itemWidth wide and matches
            // the parent height.
            holder.linearContainer.removeAllViews();
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);

            if (child.getAnchor() != null && child.getAnchor().size() > 0) {
                for (int j = 0; j < child.getAnchor().size(); j++) {
                    LiveUserView liveUserView = new LiveUserView(context, child.getAnchor().get(j), child);
                    holder.linearContainer.addView(liveUserView, layoutParams1);
                }

            } else {
                // With no anchors, one LiveUserView with a null anchor still fills the strip.
                LiveUserView liveUserView = new LiveUserView(context, null, child);
                holder.linearContainer.addView(liveUserView, layoutParams1);
            }
            // The lambda captures this bind's child and group position, and the next bind replaces
            // it.
            convertView.setOnClickListener(view -> onChildClick(child, groupPosition, view));
        }
        return convertView;
    }


    /**
     * Without any anchor the toast is shown. Otherwise LiveActivity starts with the match's type,
     * id and state, plus the first anchor cast to Parcelable under "data"; that cast throws if the
     * anchor type is not Parcelable.
     */
    private void onChildClick(LiveListData.LiveBean bean, int groupPosition, View view) {
        if (bean.getAnchor() == null || bean.getAnchor().size() <= 0) {
            showNoLiveToast();
        } else {
            // getGroup can return null, in which case the getList call below throws.
            LiveListData.LiveMatchEntity group = (LiveListData.LiveMatchEntity) getGroup(groupPosition);
            if (group.getList() == null || group.getList().size() <= 0) {
                showNoLiveToast();
            } else {
                context.startActivity(new Intent(context, LiveActivity.class).putExtra("type", bean.getTournament_type()).putExtra("id", bean.getTournament_id()).putExtra("state", bean.getState()).putExtra("data", (Parcelable) bean.getAnchor().get(0)));
            }
        }
    }

    /**
     * Inflates layout_sb_toast with no parent on the application context and shows it with the "no
     * live" text. Any failure is swallowed, so the tap then has no visible effect.
     */
    public final void showNoLiveToast() {
        try {
            Toast toast = new Toast(context.getApplicationContext());
            View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_sb_toast, null);
            TextView v = view.findViewById(R.id.tvToast);
            v.setText("暂无直播");
            toast.setView(view);
            toast.show();
        } catch (Exception e) {
        }
    }


    /**
     * One holder class serves both row kinds: group rows set the first two fields, child rows the
     * rest. It is an inner class, so each holder keeps a reference to its adapter.
     */
    public class LiveViewHolder {


        public TextView tvDate;
        public View ivExpand;


        public View linearContent;
        public View tvEmpty;
        public LinearLayout linearContainer;
        public TextView tvLiveTime;
        public TextView tvTypeName;
        public ImageView ivLiveTypeAvatar;
        public TextView tvHomeName;
        public ImageView ivHomeAvatar;
        public TextView tvLiveStatus;
        public ImageView ivOtherAvatar;
        public TextView tvOtherName;
        public View viewDividing;
        public View viewBlueLine;
        public View viewBottomLine;
        public TextView tvBo;
    }
}
