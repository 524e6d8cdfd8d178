package com.dornerel.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dornerel.utilmodule.WeChatModule

/**
 * WeChat answers the app through this activity: its intent goes to the WeChat modules, then it
 * closes.
 */
class WXEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatModule.dispatchIntent(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        WeChatModule.dispatchIntent(intent)
        finish()
    }
}
