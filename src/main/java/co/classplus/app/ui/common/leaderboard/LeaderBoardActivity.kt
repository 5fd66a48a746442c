/*
 * Shows the leaderboard title, with the PARAM_TYPE string extra as its only content; the test id
 * extras are not read.
 */
package co.classplus.app.ui.common.leaderboard

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.rios.vmkev.R

/**
 * Plain screen: a test's leaderboard (PARAM_BATCH_TEST_ID, PARAM_TEST_ID; PARAM_TYPE TYPE_BOTH or
 * TYPE_BATCH_ONLY).
 */
class LeaderBoardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        setTitle(R.string.leaderboard)
        // A missing PARAM_TYPE extra leaves the text empty.
        findViewById<TextView>(R.id.tv_content).text = intent.getStringExtra("PARAM_TYPE")
    }
}
