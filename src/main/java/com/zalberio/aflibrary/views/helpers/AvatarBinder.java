/*
 * Loads a user's photo into an ImageView, with gendered avatar drawables used when there is no
 * user or as the image passed alongside the placeholder.
 */
package com.zalberio.aflibrary.views.helpers;

import android.widget.ImageView;

import com.zalberio.afcommonlibrary.models.Gender;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.extensions.ImageViewExtensionsKt;
import com.zalberio.aflibrary.DrawableIds;

public final class AvatarBinder {
    /**
     * Bit 2 of the mask sets circular to false and bit 4 sets callback to null.
     */
    public static void loadUserPhoto$default(ImageView imageView, User user, boolean circular, com.squareup.picasso.Callback callback, int i, Object obj) {
        if ((i & 2) != 0) {
            circular = false;
        }
        loadUserPhoto(imageView, user, circular, (i & 4) != 0 ? null : callback);
    }

    public static final void loadUserPhoto(ImageView imageView, User user, boolean circular, com.squareup.picasso.Callback callback) {
        // Clearing first keeps a previous photo from staying on screen in a reused view while the
        // new one loads.
        imageView.setImageResource(android.R.color.transparent);
        if (user == null) {
            imageView.setImageResource(DrawableIds.avatarMale);
            return;
        }
        // Any gender other than Male, including null, picks the female avatar.
        ImageViewExtensionsKt.loadImage(imageView, user.getPhoto_url(), DrawableIds.avatarPlaceholder, user.getGender() == Gender.Male ? DrawableIds.avatarMale : DrawableIds.avatarFemale, circular, callback);
    }
}
