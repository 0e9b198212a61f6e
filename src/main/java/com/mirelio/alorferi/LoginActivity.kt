package com.mirelio.alorferi

import android.os.Bundle
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.aflibrary.auth.AuthFragment

/**
 * The app's start: shows the log-in screen; after log-in the home screen opens.
 */
class LoginActivity : CommonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is put in the intent before super.onCreate, so it is already there when the base
        // activity sets itself up.
        intent.putExtra(fragmentClassKey, AuthFragment::class.java)
        super.onCreate(savedInstanceState)
    }
}
