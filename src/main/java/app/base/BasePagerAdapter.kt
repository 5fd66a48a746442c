package app.base

import androidx.viewpager.widget.PagerAdapter

/** The base of the home cards' pager adapters: each page is a view made in instantiateItem. */
abstract class BasePagerAdapter : PagerAdapter()
