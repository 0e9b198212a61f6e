package com.zalberio.afcommonlibrary.slidingtab

import android.content.Context
import android.content.res.ColorStateList
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A horizontal strip of tabs for a [ViewPager], one per page, titled with the adapter's page
 * titles. Tapping a tab shows its page; the selected tab is underlined by an indicator that slides
 * along while the pager is swiped, and the strip scrolls to keep it in view. When the tabs are
 * narrower than the view they share out the spare width.
 *
 * Usage: set the pager's adapter, then [setViewPager]. The tabs follow later changes of the
 * adapter's pages (notifyDataSetChanged) and of the pager's adapter. Colours: [setTextColor] for
 * the titles (unselected titles are drawn a little fainter), [setSelectedIndicatorColors] and
 * [setDividerColors] for the indicator and for the thin lines between tabs; several colours are
 * used in turn, one per tab.
 */
class SlidingTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val strip = TabStrip(context)
    /**
     * This is 24 dp in pixels, for example 72 at density 3.
     */
    private val titleOffset = (TITLE_OFFSET_DIPS * density).toInt()

    private var viewPager: ViewPager? = null
    private var observedAdapter: PagerAdapter? = null
    private var textColor: Int? = null
    /**
     * Tracked so onPageSelected knows whether a swipe is already moving the indicator.
     */
    private var scrollState = ViewPager.SCROLL_STATE_IDLE

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // This guards against a pager with more pages than tabs, such as between an adapter
            // change and the rebuild.
            if (position < 0 || position >= strip.childCount) return
            strip.onPageScrolled(position, positionOffset)
            val tab = strip.getChildAt(position)
            // The scroll follows the swipe. Halfway (offset 0.5) across a 200 px tab scrolls 100
            // px past its left edge.
            scrollToTab(position, (positionOffset * tab.width).toInt())
        }

        override fun onPageSelected(position: Int) {
            // While dragging or settling, onPageScrolled already moves the indicator.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                // On a tap or setCurrentItem without a drag, this jumps straight to the tab.
                strip.onPageScrolled(position, 0f)
                scrollToTab(position, 0)
            }
            // This always runs, so the selected title gets full colour however the page changed.
            markSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            scrollState = state
        }
    }

    private val adapterObserver = object : DataSetObserver() {
        // Every tab is rebuilt on any change to the data.
        override fun onChanged() = populateTabs()
        override fun onInvalidated() = populateTabs()
    }

    private val adapterChangeListener = ViewPager.OnAdapterChangeListener { _, _, newAdapter ->
        observeAdapter(newAdapter)
        populateTabs()
    }

    init {
        isHorizontalScrollBarEnabled = false
        // Lets the strip be stretched to the view's width when its tabs are narrower.
        isFillViewport = true
        // The strip is the only child, as HorizontalScrollView allows just one.
        addView(strip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Colour of the tab titles (the selected one in full, the others fainter). */
    fun setTextColor(color: Int) {
        textColor = color
        for (i in 0 until strip.childCount) applyTextColor(strip.getChildAt(i) as TextView)
        strip.invalidate()
    }

    /** One colour for the selected-tab indicator. */
    fun setSelectedIndicatorColors(color: Int) = setSelectedIndicatorColors(intArrayOf(color))

    /** Indicator colours used in turn, the first for the first tab and so on; blended while swiping. */
    fun setSelectedIndicatorColors(colors: IntArray) {
        // The array is copied so a later change to the caller's array does not alter the tabs.
        strip.indicatorColors = colors.copyOf()
        strip.invalidate()
    }

    /** One colour for the lines between tabs. */
    fun setDividerColors(color: Int) = setDividerColors(intArrayOf(color))

    /** Divider colours used in turn, the first for the line after the first tab and so on. */
    fun setDividerColors(colors: IntArray) {
        strip.dividerColors = colors.copyOf()
        strip.invalidate()
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from now on. Calling it
     * again (with the same or another pager) starts over; null removes the tabs.
     */
    fun setViewPager(viewPager: ViewPager?) {
        // Detaching from the old pager first keeps it from moving this strip.
        this.viewPager?.let {
            it.removeOnPageChangeListener(pageChangeListener)
            it.removeOnAdapterChangeListener(adapterChangeListener)
        }
        this.viewPager = viewPager
        // A null pager also stops observation of the old adapter.
        observeAdapter(viewPager?.adapter)
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener)
            viewPager.addOnAdapterChangeListener(adapterChangeListener)
        }
        // The tabs are rebuilt even for the same pager, so calling again starts over.
        populateTabs()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This brings the current tab into view whenever the view is attached.
        viewPager?.let { scrollToTab(it.currentItem, 0) }
    }

    private fun observeAdapter(adapter: PagerAdapter?) {
        // For the same adapter the single registration stays; registering an observer twice
        // throws.
        if (adapter === observedAdapter) return
        observedAdapter?.unregisterDataSetObserver(adapterObserver)
        observedAdapter = adapter
        adapter?.registerDataSetObserver(adapterObserver)
    }

    private fun populateTabs() {
        // The strip is cleared first, so a null pager or adapter leaves no tabs.
        strip.removeAllViews()
        val pager = viewPager ?: return
        val adapter = pager.adapter ?: return
        for (position in 0 until adapter.count) {
            val tab = createTab(adapter.getPageTitle(position))
            tab.setOnClickListener { pager.currentItem = position }
            // Weight 1 with WRAP_CONTENT lets the tabs share the spare width when isFillViewport
            // stretches the strip. Wider tabs simply scroll.
            strip.addView(tab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        // currentItem may be out of range for the new pages. With no pages this is 0, and the
        // strip has no children.
        val selected = pager.currentItem.coerceIn(0, maxOf(0, adapter.count - 1))
        strip.onPageScrolled(selected, 0f)
        markSelected(selected)
        // This is posted because new tabs have no left position until they are laid out, and
        // scrollToTab uses it.
        post { scrollToTab(selected, 0) }
    }

    private fun createTab(title: CharSequence?): TextView {
        val tab = TextView(context)
        tab.text = title
        tab.gravity = Gravity.CENTER
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP)
        tab.typeface = Typeface.DEFAULT_BOLD
        tab.isAllCaps = true
        tab.maxLines = 1
        val padding = (TAB_PADDING_DIPS * density).toInt()
        tab.setPadding(padding, padding, padding, padding)
        val background = TypedValue()
        // The theme's touch highlight is used when it defines one; otherwise the tab has no
        // background.
        if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            tab.setBackgroundResource(background.resourceId)
        }
        applyTextColor(tab)
        return tab
    }

    private fun applyTextColor(tab: TextView) {
        // With no colour set, the tab keeps TextView's default colours.
        val color = textColor ?: return
        val faint = Color.argb(UNSELECTED_TEXT_ALPHA, Color.red(color), Color.green(color), Color.blue(color))
        // The first matching state wins: selected gets the full colour, and the empty set matches
        // every other state.
        tab.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(color, faint)))
    }

    private fun markSelected(position: Int) {
        // isSelected drives the colour state list in applyTextColor.
        for (i in 0 until strip.childCount) strip.getChildAt(i).isSelected = i == position
    }

    private fun scrollToTab(position: Int, offset: Int) {
        if (position < 0 || position >= strip.childCount) return
        var target = strip.getChildAt(position).left + offset
        // Leave part of the previous tab showing, so it is clear the strip can scroll back.
        if (position > 0 || offset > 0) target -= titleOffset
        scrollTo(target, 0)
    }

    /**
     * The row of tabs; it draws the indicator under the selected tab, the dividers between tabs and
     * a faint line along the bottom.
     */
    private inner class TabStrip(context: Context) : LinearLayout(context) {

        /**
         * The default is the theme's colorAccent, or DEFAULT_INDICATOR_COLOR when the theme has
         * none.
         */
        var indicatorColors: IntArray = intArrayOf(themeColor(android.R.attr.colorAccent, DEFAULT_INDICATOR_COLOR))
        /**
         * Null means the dividers use a faint version of the text colour.
         */
        var dividerColors: IntArray? = null

        private val indicatorThickness = (INDICATOR_THICKNESS_DIPS * density).toInt()
        private val borderThickness = (BORDER_THICKNESS_DIPS * density).toInt()
        private val paint = Paint()
        private val dividerPaint = Paint().apply { strokeWidth = DIVIDER_THICKNESS_DIPS * density }

        private var position = 0
        private var offset = 0f

        init {
            orientation = HORIZONTAL
            // LinearLayout skips onDraw unless this is cleared.
            setWillNotDraw(false)
        }

        fun onPageScrolled(position: Int, offset: Float) {
            this.position = position
            this.offset = offset
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // This is the text colour if set, else the theme's primary text colour, else black.
            val foreground = textColor ?: themeColor(android.R.attr.textColorPrimary, Color.BLACK)

            // Bottom line across the whole strip.
            paint.color = withAlpha(foreground, BORDER_ALPHA)
            canvas.drawRect(0f, (height - borderThickness).toFloat(), width.toFloat(), height.toFloat(), paint)

            // A stale position past the last tab draws no indicator.
            if (childCount > 0 && position < childCount) {
                val selected = getChildAt(position)
                var left = selected.left.toFloat()
                var right = selected.right.toFloat()
                var color = colorAt(indicatorColors, position)
                // On the last tab or at offset 0, the indicator covers one tab only.
                if (offset > 0f && position < childCount - 1) {
                    // Slide and resize towards the next tab while the pager is between pages.
                    val next = getChildAt(position + 1)
                    // For example, at offset 0.25 from a tab at 0–200 towards one at 200–500, left
                    // is 50 and right is 275.
                    left += offset * (next.left - left)
                    right += offset * (next.right - right)
                    val nextColor = colorAt(indicatorColors, position + 1)
                    // The weight grows with offset: at 0.25 the result is a quarter the next
                    // colour.
                    if (nextColor != color) color = blend(nextColor, color, offset)
                }
                paint.color = color
                canvas.drawRect(left, (height - indicatorThickness).toFloat(), right, height.toFloat(), paint)
            }

            // Dividers: half the strip's height, centred, after every tab but the last.
            val dividerHeight = height * DIVIDER_HEIGHT_RATIO
            val top = (height - dividerHeight) / 2f
            for (i in 0 until childCount - 1) {
                val child = getChildAt(i)
                dividerPaint.color = dividerColors?.let { colorAt(it, i) } ?: withAlpha(foreground, DIVIDER_ALPHA)
                canvas.drawLine(child.right.toFloat(), top, child.right.toFloat(), top + dividerHeight, dividerPaint)
            }
        }

        private fun colorAt(colors: IntArray, index: Int): Int =
            if (colors.isEmpty()) DEFAULT_INDICATOR_COLOR else colors[index % colors.size]
    }

    private fun themeColor(attr: Int, fallback: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return fallback
        return when {
            // This is a literal colour value in the theme.
            value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT -> value.data
            value.resourceId != 0 -> try {
                // This is a colour resource or selector, and its default colour is used.
                context.getColorStateList(value.resourceId).defaultColor
            } catch (e: Exception) {
                fallback
            }
            else -> fallback
        }
    }

    private companion object {
        const val TITLE_OFFSET_DIPS = 24
        const val TAB_PADDING_DIPS = 16
        const val TAB_TEXT_SIZE_SP = 12f
        const val UNSELECTED_TEXT_ALPHA = 0xB3
        const val INDICATOR_THICKNESS_DIPS = 3
        const val BORDER_THICKNESS_DIPS = 1
        /**
         * 0x26 is 38 of 255, about 15 % opacity.
         */
        const val BORDER_ALPHA = 0x26
        const val DIVIDER_THICKNESS_DIPS = 1f
        /**
         * 0x20 is 32 of 255, about 12.5 % opacity.
         */
        const val DIVIDER_ALPHA = 0x20
        const val DIVIDER_HEIGHT_RATIO = 0.5f
        const val DEFAULT_INDICATOR_COLOR = 0xFF33B5E5.toInt()

        /**
         * RGB is kept and the colour's own alpha is replaced.
         */
        fun withAlpha(color: Int, alpha: Int): Int = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))

        /** [ratio] of [color1] mixed with the rest of [color2]. */
        fun blend(color1: Int, color2: Int, ratio: Float): Int {
            // A ratio of 0 gives color2 unchanged. The result is always opaque.
            val inverse = 1f - ratio
            return Color.rgb(
                (Color.red(color1) * ratio + Color.red(color2) * inverse).toInt(),
                (Color.green(color1) * ratio + Color.green(color2) * inverse).toInt(),
                (Color.blue(color1) * ratio + Color.blue(color2) * inverse).toInt()
            )
        }
    }
}
