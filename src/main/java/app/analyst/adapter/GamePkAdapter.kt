/*
 * Binds GamePkBean rows, each a named head-to-head stat, to a title, a home value, an away value
 * and a PKProgressView2 bar. convert chooses the text formatting and the bar inputs by the item's
 * name. The per-minute stats are normalised to shares that sum to 1, and unknown names are shown
 * as percentages. trimDecimal shortens the numeric text for every branch except duration and
 * record. refreshData replaces the backing list and redraws all rows.
 */
package app.analyst.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html

import com.ixnelin.moment.R
import com.ixnelin.moment.entity.GamePkBean
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.widget.PKProgressView2

import app.news.adapter.SparseViewHolder
import app.news.adapter.BaseHeaderQuickAdapter
import app.util2.TimeUtils

/**
 * 对阵Adapter
 *
 */
class GamePkAdapter(context: Context, data: List<GamePkBean>?, @JvmField var isFootBall: Boolean) :
    BaseHeaderQuickAdapter<GamePkBean>(context, R.layout.item_game_line_pk, data) {
    /**
     * Branches match item.name exactly. Any name not listed is treated as a 0–1 ratio and shown as
     * a percentage.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(helper: SparseViewHolder, item: GamePkBean?) {
        val tvName = helper.getTextView(R.id.tv_title)
        val tvHome = helper.getTextView(R.id.tv_home_value)
        val tvAway = helper.getTextView(R.id.tv_away_value)
        val bar = helper.getView(R.id.pk_bar) as PKProgressView2
        // A null item throws here.
        tvName.text = item!!.name
        var away: Double
        var home: Double
        when (item.name) {
            "分均经济" -> {
                // Negative values are clamped to 0 only for the bar; the text below still shows
                // the raw values.
                home = if (item.homeValue < 0) 0.0 else item.homeValue
                away = if (item.awayValue < 0) 0.0 else item.awayValue
                // 按双方占比分配进度；客队为 0 时主队占满（主队也为 0 时为空）
                if (away != 0.0) {
                    // Example: home 1500 and away 500 give 0.75 and 0.25. Home 0 with away 0 gives
                    // 0 and 0, an empty bar.
                    home = home / (away + home)
                    away = 1 - home
                } else {
                    home = if (home == 0.0) 0.0 else 1.0
                    away = 0.0
                }
                tvHome.text = trimDecimal(item.homeValue.toString())
                tvAway.text = trimDecimal(item.awayValue.toString())
                bar.setProgress(true, home, away)
            }

            "分均补刀" -> {
                // Uses the same clamping and share calculation as the per-minute economy branch.
                home = if (item.homeValue < 0) 0.0 else item.homeValue
                away = if (item.awayValue < 0) 0.0 else item.awayValue
                // 按双方占比分配进度；客队为 0 时主队占满（主队也为 0 时为空）
                if (away != 0.0) {
                    home = home / (away + home)
                    away = 1 - home
                } else {
                    home = if (home == 0.0) 0.0 else 1.0
                    away = 0.0
                }
                tvHome.text = trimDecimal(item.homeValue.toString())
                tvAway.text = trimDecimal(item.awayValue.toString())
                bar.setProgress(true, home, away)
            }

            "场均击杀" -> {
                tvHome.text = trimDecimal(item.homeValue.toString())
                tvAway.text = trimDecimal(item.awayValue.toString())
                // Kill values go to the bar as they are, not as shares.
                bar.setProgress(false, item.homeValue, item.awayValue)
            }

            "场均时长" -> {
                // toLong drops any fractional part before TimeUtils.formatDuration formats the
                // value.
                tvHome.text = TimeUtils.formatDuration(item.homeValue.toLong())
                tvAway.text = TimeUtils.formatDuration(item.awayValue.toLong())
                bar.setProgress(
                    false,
                    item.homeValue,
                    item.awayValue
                )
            }

            "战绩" -> {
                // isAtLeastN selects the flagged Html.fromHtml overload. Below that level, the
                // single-argument form is used. Null win or loss names are formatted as empty
                // strings.
                tvHome.text =
                    if (isAtLeastN()) Html.fromHtml(
                        String.format(
                            context.getString(R.string.string_game_match_win_lse),
                            item.homeStandbyName ?: "",
                            item.homeStandbyNameLose ?: ""
                        ),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                    else Html.fromHtml(
                        String.format(
                            context.getString(R.string.string_game_match_win_lse),
                            item.homeStandbyName ?: "",
                            item.homeStandbyNameLose ?: ""
                        )
                    )
                tvAway.text =
                    if (isAtLeastN()) Html.fromHtml(
                        String.format(
                            context.getString(R.string.string_game_match_win_lse),
                            item.awayStandbyName ?: "",
                            item.awayStandbyNameLose ?: ""
                        ),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                    else Html.fromHtml(
                        String.format(
                            context.getString(R.string.string_game_match_win_lse),
                            item.awayStandbyName ?: "",
                            item.awayStandbyNameLose ?: ""
                        )
                    )
                bar.setProgress(
                    true,
                    item.homeValue.toDouble(),
                    item.awayValue.toDouble()
                )
            }

            else -> {
                // Rounds to one decimal percentage. Example: 0.4567 → round(456.7) = 457 → 45.7 →
                // "45.7%"; 0.5 → 50.0 → "50%".
                tvHome.text = "${trimDecimal((Math.round(item.homeValue * 1000) / 10.0).toString())}%"
                tvAway.text = "${trimDecimal((Math.round(item.awayValue * 1000) / 10.0).toString())}%"
                // This is the only branch where isFootBall reaches the bar.
                bar.setProgress(isFootBall, item.homeValue, item.awayValue)
            }
        }

    }

    /**
     * Returns null for null input and leaves integer strings unchanged. It drops a trailing ".0"
     * and otherwise cuts to one decimal place without rounding, so "3.46" becomes "3.4".
     */
    fun trimDecimal(input: String?): String? {
        if (input == null) {
            return null
        }

        val dotIndex: Int = input.indexOf(".")
        if (dotIndex == -1) {
            // 如果没有小数点，直接返回原字符串
            return input
        }

        var result = input
        if (input.endsWith(".0")) {
            // 如果以.0结尾，去掉小数点及后面的0
            result = input.substring(0, dotIndex)
        } else {
            // 否则，保留小数点后一位
            if (input.length >= dotIndex + 2) {
                // The length check above keeps substring in range. Input such as "5." is too short
                // and is returned unchanged.
                result = input.substring(0, dotIndex + 2)
            }
        }

        return result
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshData(data: List<GamePkBean>?) {
        // Any exception from clear or addAll is caught and ignored. A null list leaves the adapter
        // empty, and notifyDataSetChanged still runs either way.
        try {
            this.data.clear()
            if (data != null) {
                this.data.addAll(data)
            }
        } catch (e: Exception) {

        }
        notifyDataSetChanged()
    }

}
