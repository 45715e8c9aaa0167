/*
 * Binds each tournament match to a list row: kick-off time, status text and colour, team names and
 * logos, and either a coloured score or "VS". convert runs once per row. Only adapter position 0
 * shows the llTop header. The team names come from getHomeName and getAwayName, which choose a
 * name variant from the global tab index. The state value drives the rest: -1 is finished, 0 or
 * below -1 is not started, and positive values show the on_time minute.
 */
package app.league.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.ixnelin.moment.R;
import com.ixnelin.moment.core.adapter.BaseQuickAdapter;
import com.ixnelin.moment.entity.league.LeagueData.TournamentEntity;
import com.ixnelin.moment.module.match.Score_extKt;

import app.news.adapter.SparseViewHolder;
import app.util2.TimeUtils;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TournamentAdapter extends BaseQuickAdapter<TournamentEntity, SparseViewHolder> {
    /**
     * Used for colour lookups and for Glide image loading.
     */
    public final Context context2;

    public TournamentAdapter(Context context, List<TournamentEntity> list, View view) {
        super(context, R.layout.item_tournamnet, list, null, view);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(view, "footView");
        this.context2 = context;
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void convert(SparseViewHolder sparseViewHolder, TournamentEntity tournamentEntity) {
        String str;
        boolean finished;
        int i;
        Intrinsics.checkNotNullParameter(sparseViewHolder, "helper");
        Intrinsics.checkNotNullParameter(tournamentEntity, "item");
        int adapterPosition = sparseViewHolder.getAdapterPosition();
        boolean firstRow = true;
        // Only state -1 counts as finished here.
        if (tournamentEntity.getState() == -1) {
            finished = true;
        } else {
            finished = false;
        }
        View view = sparseViewHolder.getView(R.id.llTop);
        Intrinsics.checkNotNullExpressionValue(view, "helper.getView(R.id.llTop)");
        if (adapterPosition != 0) {
            firstRow = false;
        }
        view.setVisibility(firstRow ? View.VISIBLE : View.GONE);
        TextView textView2 = sparseViewHolder.getTextView(R.id.tvTime);
        if (textView2 != null) {
            // match_time_int is narrowed to int before it is formatted.
            textView2.setText(TimeUtils.INSTANCE.formatMonthDayTime((int) tournamentEntity.getMatch_time_int()));
        }
        TextView textView3 = sparseViewHolder.getTextView(R.id.tvStatus);
        if (textView3 != null) {
            // This text and colour are provisional: tvStatus is set again further down for every
            // state, and those later values are what the row shows.
            if (finished) {
                str = "完场";
            } else {
                str = "未开";
            }
            textView3.setText(str);
        }
        TextView textView4 = sparseViewHolder.getTextView(R.id.tvStatus);
        if (finished) {
            i = R.color.color_e64545;
        } else {
            i = R.color.colorGrayText;
        }
        // textView4 is not null-checked, unlike the neighbouring views.
        textView4.setTextColor(ContextCompat.getColor(this.context2, i));
        TextView textView5 = sparseViewHolder.getTextView(R.id.tvHomeTeam);
        if (textView5 != null) {
            textView5.setText(getHomeName(tournamentEntity));
        }
        TextView textView6 = sparseViewHolder.getTextView(R.id.tvAwayTeam);
        if (textView6 != null) {
            textView6.setText(getAwayName(tournamentEntity));
        }
        Glide.with(this.context2).load(tournamentEntity.getHome_logo()).into(sparseViewHolder.getImageView(R.id.ivHomeTeam));
        Glide.with(this.context2).load(tournamentEntity.getAway_logo()).into(sparseViewHolder.getImageView(R.id.ivAwayTeam));
        // Grey for not started (state 0 or below -1); finished and positive states both use the
        // FF433B colour.
        int color = ContextCompat.getColor(this.context2, (tournamentEntity.getState() < -1 || tournamentEntity.getState() == 0) ? R.color.colorGrayText : R.color.colorFF433B);
        // Three outcomes: the not-started label, the finished label, or on_time with a minute
        // mark, e.g. on_time 67 shows 67'.
        sparseViewHolder.getTextView(R.id.tvStatus).setText((tournamentEntity.getState() < -1 || tournamentEntity.getState() == 0) ? "未开" : tournamentEntity.getState() == -1 ? "完场" : tournamentEntity.getOn_time() + '\'');
        sparseViewHolder.getTextView(R.id.tvStatus).setTextColor(color);
        // Scores appear only for positive or finished states; every other state falls through to
        // "VS".
        if (tournamentEntity.getState() > 0 || tournamentEntity.getState() == -1) {
            String mainScore = tournamentEntity.getHome_score() + ":" + tournamentEntity.getAway_score();
            String upScore = "(" + tournamentEntity.getHome_score_up() + ":" + tournamentEntity.getAway_score_up() + ")";
            SpannableStringBuilder spannableStringBuilder = null;
            // The bracketed second score is appended only when the match is finished or state is 3
            // or more; states 1 and 2 show only the main score. E.g. 2:1 with 1:0 gives
            // "2:1(1:0)", the main span covering characters 0 to 3 and the bracket span 3 to 8.
            if (tournamentEntity.getState() == -1 || tournamentEntity.getState() >= 3) {
                String fullScore = mainScore + upScore;
                SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(fullScore);
                // fullScore starts with mainScore, so this span covers 0 to mainScore.length.
                spannableStringBuilder2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context2, tournamentEntity.getState() == -1 ? R.color.colorFF433B : R.color.color_329900)), StringsKt.indexOf(fullScore, mainScore, 0, false), mainScore.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // indexOf finds the bracketed part; it cannot match earlier in the string because
                // mainScore has no parentheses.
                spannableStringBuilder2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context2, R.color.color_3364e5)), StringsKt.indexOf(fullScore, upScore, 0, false), StringsKt.indexOf(fullScore, upScore, 0, false) + upScore.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder = spannableStringBuilder2;
            } else {
                spannableStringBuilder = new SpannableStringBuilder(mainScore);
                // The whole main score is green for states 1 and 2.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context2, R.color.color_329900)), StringsKt.indexOf(mainScore, mainScore, 0, false), mainScore.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            sparseViewHolder.getTextView(R.id.tvScore).setText(spannableStringBuilder);
            // Returning here keeps the later "VS" from overwriting the score.
            return;
        }
        TextView textView7 = sparseViewHolder.getTextView(R.id.tvScore);
        if (textView7 != null) {
            textView7.setText("VS");
        }
    }

    /**
     * Tab 1 uses the _sb name when it is non-empty, otherwise falls through to _zh, since the
     * tab-2 check then fails. Tab 2 uses _zht, and any other tab uses _zh.
     */
    public final String getAwayName(TournamentEntity tournamentEntity) {
        if (Score_extKt.getTabIndex() == 1) {
            CharSequence away_name_sb = tournamentEntity.getAway_name_sb();
            boolean z = true;
            if (away_name_sb == null || away_name_sb.length() == 0) {
                z = false;
            }
            if (z) {
                return tournamentEntity.getAway_name_sb();
            }
        }
        if (Score_extKt.getTabIndex() == 2) {
            return tournamentEntity.getAway_name_zht();
        }
        return tournamentEntity.getAway_name_zh();
    }

    /**
     * Same choice as getAwayName, applied to the home team fields.
     */
    public final String getHomeName(TournamentEntity tournamentEntity) {
        if (Score_extKt.getTabIndex() == 1) {
            CharSequence home_name_sb = tournamentEntity.getHome_name_sb();
            boolean z = true;
            if (home_name_sb == null || home_name_sb.length() == 0) {
                z = false;
            }
            if (z) {
                return tournamentEntity.getHome_name_sb();
            }
        }
        if (Score_extKt.getTabIndex() == 2) {
            return tournamentEntity.getHome_name_zht();
        }
        return tournamentEntity.getHome_name_zh();
    }
}
