/*
 * Renders a football match timeline: two team logos, a row of event icons for each side and a
 * progress layer whose width shows elapsed play. setData rebuilds everything from a FootDataBase:
 * it clears both icon containers, re-adds icons through addEventIcon and resizes progressLayer.
 * addLiveEvent appends one icon without clearing, and setProgressWidth resizes the layer directly.
 * All positions and widths come from progressContainer's measured width, which is 0 until that
 * container has been measured.
 */
package com.ixnelin.moment.widget.ball;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.FootBallLiveData;
import com.ixnelin.moment.widget.CustomRoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FootballLiveStatusView extends ConstraintLayout {
    /**
     * Id-to-child cache shared by every method and filled on first lookup.
     */
    public Map<Integer, View> views;
    public FootballLiveStatusView(Context context) {
        this(context, null, 0);
    }

    public FootballLiveStatusView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FootballLiveStatusView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.views = new LinkedHashMap();
        LayoutInflater.from(context).inflate(R.layout.layout_foot_live_status, this);
    }

    /**
     * A null argument leaves the view untouched.
     */
    public final void setData(FootBallLiveData.FootDataBase footData) {
        FootBallLiveData.FootDataBase footDataBase = footData;
        if (footDataBase != null) {
            // Glide loads each logo asynchronously, and a failed load shows icon_no_img_football.
            Glide.with(getContext()).load(footDataBase.getHome_logo()).apply(new RequestOptions().error(R.mipmap.icon_no_img_football)).into((CustomRoundImageView) findCachedView(R.id.homeLogoImage));
            Glide.with(getContext()).load(footDataBase.getAway_logo()).apply(new RequestOptions().error(R.mipmap.icon_no_img_football)).into((CustomRoundImageView) findCachedView(R.id.awayLogoImage));
            ((FrameLayout) findCachedView(R.id.linearHomeContainer)).removeAllViews();
            ((FrameLayout) findCachedView(R.id.linearAwayContainer)).removeAllViews();
            // Width used when the state is positive but on_time is neither numeric nor the label
            // checked below; it collapses the layer to zero.
            int fallbackWidth = 0;
            // Home icons come from the even list and away icons from the tlive list, and each list
            // is also filtered by is_home.
            Iterable even = footDataBase.getEven();
            if (even != null) {
                ArrayList<FootBallLiveData.TLiveData> homeEvents = new ArrayList<>();
                for (Object item : even) {
                    FootBallLiveData.TLiveData liveData = (FootBallLiveData.TLiveData) item;
                    // home events of kind 1, 2, 3 or 16
                    if (liveData.getIs_home() == 1 && (liveData.getKind() == 1 || liveData.getKind() == 2 || liveData.getKind() == 3 || liveData.getKind() == 16)) {
                        homeEvents.add(liveData);
                    }
                }
                // A time that fails to parse keeps minute at -1 and the event is skipped. A
                // literal "-1" time is skipped the same way, because it equals the sentinel.
                for (FootBallLiveData.TLiveData live : homeEvents) {
                    int minute = -1;
                    try {
                        String time = live.getTime();
                        minute = Integer.parseInt(time);
                    } catch (Exception e) {
                    }
                    if (minute != -1) {
                        FrameLayout homeContainer = (FrameLayout) findCachedView(R.id.linearHomeContainer);
                        addEventIcon(homeContainer, live, minute);
                    }
                }
            }

            // The away pass mirrors the home pass, using is_home 0 and the away container.
            Iterable tlive = footDataBase.getTlive();
            if (tlive != null) {
                ArrayList<FootBallLiveData.TLiveData> awayEvents = new ArrayList<>();
                for (Object item : tlive) {
                    FootBallLiveData.TLiveData liveData = (FootBallLiveData.TLiveData) item;
                    // away events of kind 1, 2, 3 or 16
                    if (liveData.getIs_home() == 0 && (liveData.getKind() == 1 || liveData.getKind() == 2 || liveData.getKind() == 3 || liveData.getKind() == 16)) {
                        awayEvents.add(liveData);
                    }
                }
                for (FootBallLiveData.TLiveData live : awayEvents) {
                    int minute = -1;
                    try {
                        String time = live.getTime();
                        minute = Integer.parseInt(time);
                    } catch (Exception e) {
                    }
                    if (minute != -1) {
                        FrameLayout awayContainer = (FrameLayout) findCachedView(R.id.linearAwayContainer);
                        addEventIcon(awayContainer, live, minute);
                    }
                }
            }
            // Only positive states and -1 change the layer; state 0 or anything below -1 keeps the
            // previous width.
            if (footDataBase.getState() > 0 || footDataBase.getState() == -1) {
                ViewGroup.LayoutParams layoutParams = ((ViewFootLayer) findCachedView(R.id.progressLayer)).getLayoutParams();
                int width;
                switch (footDataBase.getState()) {
                    case -1:
                        // State -1 fills the whole container.
                        width = ((ConstraintLayout) findCachedView(R.id.progressContainer)).getMeasuredWidth();
                        break;
                    case 2:
                        // State 2 fixes the layer at 45% of the container width.
                        width = (int) (((float) ((ConstraintLayout) findCachedView(R.id.progressContainer)).getMeasuredWidth()) * 0.45f);
                        break;
                    default:
                        try {
                            String on_time = footDataBase.getOn_time();
                            // Other positive states read on_time as minutes out of 100: "60" on a
                            // 500 px container gives 300 px.
                            width = (int) ((Integer.parseInt(on_time) / 100.0f) * ((float) ((ConstraintLayout) findCachedView(R.id.progressContainer)).getMeasuredWidth()));
                        } catch (Exception e) {
                            // a non-numeric time: the half-time label stops the bar at 45%
                            width = "中场".equals(footDataBase.getOn_time()) ? (int) (((float) ((ConstraintLayout) findCachedView(R.id.progressContainer)).getMeasuredWidth()) * 0.45f) : fallbackWidth;
                        }
                        break;
                }
                // setLayoutParams requests a new layout; changing the width field alone would not.
                layoutParams.width = width;
                ((ViewFootLayer) findCachedView(R.id.progressLayer)).setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Builds one 14dp square icon for an event and adds it to the given container at a horizontal
     * offset derived from minute.
     */
    public final void addEventIcon(ViewGroup view, FootBallLiveData.TLiveData live, int minute) {
        ImageView imageView = new ImageView(getContext());
        int kind = live.getKind();
        // Kind 2 shows the red icon, 3 yellow, 16 corner, and any other kind shows
        // icon_football_in; among calls from setData, only kind 1 reaches that default.
        if (kind != 2) {
            switch (kind) {
                case 3:
                    imageView.setImageResource(R.mipmap.icon_football_yellow);
                    break;
                case 16:
                    imageView.setImageResource(R.mipmap.icon_football_corner);
                    break;
                default:
                    imageView.setImageResource(R.mipmap.icon_football_in);
                    break;
            }
        } else {
            imageView.setImageResource(R.mipmap.icon_football_red);
        }
        // Width and height are both 14dp in pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (getContext().getResources().getDisplayMetrics().density * 14), (int) (getContext().getResources().getDisplayMetrics().density * 14));
        // the icon is centred on the minute's position along the bar, kept inside its bounds
        int marginStart = (int) (minute / 100.0f * ((float) ((ConstraintLayout) findCachedView(R.id.progressContainer)).getMeasuredWidth()) - getContext().getResources().getDisplayMetrics().density * 7);
        // 16 is Gravity.CENTER_VERTICAL, which centres the icon in the container's height.
        layoutParams.gravity = 16;
        // With a 400 px container and density 2: minute 50 gives 200 - 14 = 186; minute 3 gives 12
        // - 14 = -2, raised to 0; minute 120 gives 466, lowered to 400 - 14 = 386.
        if (marginStart < 0) {
            marginStart = 0;
        } else if (marginStart > ((ConstraintLayout) findCachedView(R.id.progressContainer)).getMeasuredWidth() - getContext().getResources().getDisplayMetrics().density * 7) {
            marginStart = (int) (((ConstraintLayout) findCachedView(R.id.progressContainer)).getMeasuredWidth() - getContext().getResources().getDisplayMetrics().density * 7);
        }
        layoutParams.setMarginStart(marginStart);
        view.addView(imageView, layoutParams);
    }

    /**
     * width is a percentage of progressContainer, so 30 on a 600 px container sets the layer to
     * 180 px.
     */
    public final void setProgressWidth(int width, Integer minute) {
        ViewGroup.LayoutParams layoutParams = ((ViewFootLayer) findCachedView(R.id.progressLayer)).getLayoutParams();
        layoutParams.width = (int) ((((float) width) / 100.0f) * ((float) ((ConstraintLayout) findCachedView(R.id.progressContainer)).getMeasuredWidth()));
        ((ViewFootLayer) findCachedView(R.id.progressLayer)).setLayoutParams(layoutParams);
    }

    // Bit 2 of mask drops the minute.
    public static void setProgressWidth$default(FootballLiveStatusView footballLiveStatusView, int width, Integer minute, int mask, Object marker) {
        if ((mask & 2) != 0) {
            minute = null;
        }
        footballLiveStatusView.setProgressWidth(width, minute);
    }

    /**
     * Adds one event icon to the side named by is_home, without clearing earlier icons or
     * filtering by kind. is_home values other than 0 and 1 add nothing.
     */
    public final void addLiveEvent(FootBallLiveData.TLiveData child) {
        if (child.getIs_home() == 0) {
            int minute = -1;
            // An unparsable time leaves minute at -1 and no icon is added.
            try {
                String time = child.getTime();
                minute = Integer.parseInt(time);
            } catch (Exception e) {
            }
            if (minute != -1) {
                FrameLayout awayContainer = (FrameLayout) findCachedView(R.id.linearAwayContainer);
                String eventTime = child.getTime();
                addEventIcon(awayContainer, child, Integer.parseInt(eventTime));
            }
        } else if (child.getIs_home() == 1) {
            int minute2 = -1;
            try {
                String time = child.getTime();
                minute2 = Integer.parseInt(time);
            } catch (Exception e) {
            }
            if (minute2 != -1) {
                FrameLayout homeContainer = (FrameLayout) findCachedView(R.id.linearHomeContainer);
                String eventTime = child.getTime();
                addEventIcon(homeContainer, child, Integer.parseInt(eventTime));
            }
        }
    }


    /**
     * Returns the cached view, or caches a successful findViewById. A missing id returns null
     * every time and is searched again on the next call.
     */
    public View findCachedView(int id) {
        Map map = this.views;
        View view = (View) map.get(Integer.valueOf(id));
        if (view == null) {
            View findViewById = findViewById(id);
            if (findViewById == null) {
                return null;
            }
            map.put(Integer.valueOf(id), findViewById);
            return findViewById;
        }
        return view;
    }

}
