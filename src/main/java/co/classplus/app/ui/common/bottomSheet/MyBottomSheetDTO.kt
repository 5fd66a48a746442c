package co.classplus.app.ui.common.bottomSheet

/** One option of a bottom sheet: its text, icon and id. */
class MyBottomSheetDTO(val text: String, val drawableRes: Int?, val id: Int)
