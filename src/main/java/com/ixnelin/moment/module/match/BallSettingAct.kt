package com.ixnelin.moment.module.match

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.RadioGroup
import app.util2.PrefsUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/**
 * The score settings that MatchFragment opens (request 243): the language of the league and team
 * names and the display options of the score lists. Each change is saved under the key that
 * MatchFragment restores and is applied to score_ext at once; leaving returns RESULT_OK, so that
 * MatchFragment restarts its pages with them.
 */
class BallSettingAct : BaseAct() {

    override fun getLayoutId(): Int = R.layout.activity_ball_setting

    override fun initView() {
        val language = findViewById<RadioGroup>(R.id.rgLanguage)!!
        language.check(if (tabIndex == 1) R.id.rbTraditional else R.id.rbSimplified)
        language.setOnCheckedChangeListener { _, checkedId ->
            tabIndex = if (checkedId == R.id.rbTraditional) 1 else 0
            PrefsUtils.putInt(this, "match_language", tabIndex)
        }
        bindOption(R.id.cbCard, "match_card_enable", showNotStarted) { showNotStarted = it }
        bindOption(R.id.cbCorner, "match_corner_enable", showFinished) { showFinished = it }
        bindOption(R.id.cbRank, "match_rank_enable", showLive) { showLive = it }
        bindOption(R.id.cbAttention, "match_alert_attention", showFavorite) { showFavorite = it }
        bindOption(R.id.cbHomeAway, "match_basket_home_away", showAll) { showAll = it }
        findViewById<android.view.View>(R.id.rlBack)!!.setOnClickListener { finish() }
    }

    private fun bindOption(id: Int, key: String, value: Boolean, apply: (Boolean) -> Unit) {
        val box = findViewById<CheckBox>(id)!!
        box.isChecked = value
        box.setOnCheckedChangeListener { _, checked ->
            apply(checked)
            PrefsUtils.putBoolean(this, key, checked)
        }
    }

    override fun finish() {
        setResult(Activity.RESULT_OK, Intent())
        super.finish()
    }
}
