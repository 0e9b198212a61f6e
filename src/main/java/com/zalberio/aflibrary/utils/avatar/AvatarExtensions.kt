package com.zalberio.aflibrary.utils.avatar

import android.widget.ImageView
import com.squareup.picasso.Callback
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.aflibrary.views.helpers.AvatarBinder

/**
 * Kotlin form of [AvatarBinder.loadUserPhoto]: shows the user's photo, or the avatar of the
 * user's gender while loading and on failure; a null user shows the male avatar.
 */
fun ImageView.bind(user: User?, circular: Boolean = false, callback: Callback? = null) =
    AvatarBinder.loadUserPhoto(this, user, circular, callback)
