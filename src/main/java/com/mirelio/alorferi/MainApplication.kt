/*
 * Fills in the BaseApplication hooks with this app's values. The two drawer lists are built from
 * MenuListItem entries, each pairing a localized title with the fragment class it opens. The hooks
 * also supply the theme style, the API base URL, the stored user preferences, and the classes of
 * the log-in and home activities. Titles and the URL are read from string resources on every call,
 * not kept in fields.
 */
package com.mirelio.alorferi

import android.app.Activity
import android.content.Context
import com.zalberio.afcommonlibrary.BaseApplication
import com.zalberio.afcommonlibrary.models.Itemable
import com.zalberio.afcommonlibrary.models.MenuListItem
import com.zalberio.afcommonlibrary.models.UserPrefs
import com.zalberio.aflibrary.about.AppVersionFragment
import com.zalberio.aflibrary.auth.LanguageSettingsFragment
import com.zalberio.aflibrary.author.AuthorListFragment
import com.zalberio.aflibrary.library.LibraryListFragment
import com.zalberio.aflibrary.publisher.PublisherListFragment

/**
 * The app: its drawers' screens, theme, server and start screens.
 */
class MainApplication : BaseApplication() {

    /**
     * The three main entries pass true as their last argument, while the settings entries below
     * pass false.
     */
    override fun getMenuItems(context: Context?): List<Itemable> = listOf(
        MenuListItem(null, getString(R.string.menu_libraries), LibraryListFragment::class.java, null, true),
        MenuListItem(null, getString(R.string.menu_authors), AuthorListFragment::class.java, null, true),
        MenuListItem(null, getString(R.string.menu_publishers), PublisherListFragment::class.java, null, true)
    )

    override fun getSettingsItems(context: Context?): List<Itemable> = listOf(
        MenuListItem(null, getString(R.string.menu_language), LanguageSettingsFragment::class.java, null, false),
        MenuListItem(null, getString(R.string.menu_app_version), AppVersionFragment::class.java, null, false)
    )

    override fun getThemeResId(): Int = R.style.AppTheme

    override val baseUrl: String
        get() = getString(R.string.api_server_url)

    override val userPrefs: UserPrefs?
        get() = UserPrefs.Companion.get(this)

    override val appName: String
        get() = getString(R.string.app_name)

    override fun applyTheme(activity: Activity) {
        // Uses the same style id that getThemeResId returns, and must run before the activity sets
        // its content view.
        activity.setTheme(getThemeResId())
    }

    override val isDebugMode: Boolean = true

    override val loginActivityClass: Class<*> = LoginActivity::class.java

    override val homeActivityClass: Class<*> = MasterActivity::class.java
}
