/*
 * Builds the rows of a lazy settings column. The constructor captures every value and callback the
 * rows show, and invoke appends one item per row in a fixed top-to-bottom order. Rows with no
 * captured data come from prebuilt SettingRowKt lambdas. The rest wrap a PlaybackSettingsPaneItem
 * class in a ComposableLambdaImpl. Each value/callback pair feeds exactly one row, while text2,
 * focus3, onClick5 and onChange6 go to every wrapped row and act as state shared across the list.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester

// Fills the interface settings list with its section headers and setting rows.
class `InterfaceSettingsPaneKt$$ExternalSyntheticLambda18`(
    val text0: String,
    val onClick1: Function0<*>,
    val text2: String,
    val focus3: FocusRequester,
    val focus4: FocusRequester,
    val onClick5: Function0<*>,
    val onChange6: Function1<*, *>,
    val flag7: Boolean,
    val onChange8: Function1<*, *>,
    val flag9: Boolean,
    val onChange10: Function1<*, *>,
    val flag11: Boolean,
    val onChange12: Function1<*, *>,
    val flag13: Boolean,
    val onChange14: Function1<*, *>,
    val flag15: Boolean,
    val onChange16: Function1<*, *>,
    val text17: String,
    val onClick18: Function0<*>,
    val text19: String,
    val onClick20: Function0<*>,
    val flag21: Boolean,
    val onChange22: Function1<*, *>,
    val flag23: Boolean,
    val onChange24: Function1<*, *>,
    val flag25: Boolean,
    val onChange26: Function1<*, *>,
    val flag27: Boolean,
    val onChange28: Function1<*, *>,
    val flag29: Boolean,
    val onChange30: Function1<*, *>,
    val flag31: Boolean,
    val onChange32: Function1<*, *>,
    val flag33: Boolean,
    val onChange34: Function1<*, *>,
    val flag35: Boolean,
    val onChange36: Function1<*, *>,
    val flag37: Boolean,
    val onChange38: Function1<*, *>,
    val value39: Int,
    val onChange40: Function1<*, *>,
    val value41: Int,
    val onChange42: Function1<*, *>,
    val flag43: Boolean,
    val onChange44: Function1<*, *>,
    val text45: String,
    val onClick46: Function0<*>,
    val text47: String,
    val onClick48: Function0<*>,
    val flag49: Boolean,
    val onChange50: Function1<*, *>,
    val flag51: Boolean,
    val onChange52: Function1<*, *>,
    val flag53: Boolean,
    val onChange54: Function1<*, *>,
    val flag55: Boolean,
    val onChange56: Function1<*, *>,
    val text57: String,
    val onClick58: Function0<*>,
) : Function1<LazyListIntervalContent, Unit> {
    // LazyColumn calls this with its content scope. Because item is called without a key, rows are
    // identified by position, so inserting or removing a call shifts the identity of every later
    // row. The call order is the on-screen order.
    override fun invoke(`$this$LazyColumn`: LazyListIntervalContent) {
        // These three static rows take no constructor values, so the same SettingRowKt objects are
        // reused on every invocation and look the same each time.
        `$this$LazyColumn`.item(content = SettingRowKt.`lambda$1676993668`)
        `$this$LazyColumn`.item(content = SettingRowKt.`_lambda$_1371223621`)
        `$this$LazyColumn`.item(content = SettingRowKt.`lambda$848875452`)
        // This first wrapped row is the only one given both focus requesters, focus3 and focus4,
        // along with its own text0 and onClick1. The first ComposableLambdaImpl argument is the
        // group key and the second marks the lambda as tracked; each wrapper in this list has its
        // own key.
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-1225992771, true, PlaybackSettingsPaneItem44(this.text0, this.onClick1, this.text2, this.focus3, this.focus4, this.onClick5, this.onChange6)))
        // Boolean rows pair one flag with the callback after it, for example flag7 with onChange8.
        // Rows built from PlaybackSettingsPaneItem46 differ only in that pair and the trailing
        // integer, which is 9 here and 14 to 17 in the next four rows.
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(994106302, true, PlaybackSettingsPaneItem46(this.flag7, this.onChange8, this.text2, this.focus3, this.onClick5, this.onChange6, 9)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-1080761921, true, PlaybackSettingsPaneItem46(this.flag9, this.onChange10, this.text2, this.focus3, this.onClick5, this.onChange6, 14)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1139337152, true, PlaybackSettingsPaneItem46(this.flag11, this.onChange12, this.text2, this.focus3, this.onClick5, this.onChange6, 15)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-935531071, true, PlaybackSettingsPaneItem46(this.flag13, this.onChange14, this.text2, this.focus3, this.onClick5, this.onChange6, 16)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1284568002, true, PlaybackSettingsPaneItem46(this.flag15, this.onChange16, this.text2, this.focus3, this.onClick5, this.onChange6, 17)))
        // Static items like this pair come before each later group of wrapped rows, so moving a
        // group means moving the static items above it as well.
        `$this$LazyColumn`.item(content = SettingRowKt.`_lambda$_790300221`)
        `$this$LazyColumn`.item(content = SettingRowKt.`_lambda$_941389059`)
        // Text rows pass a text value with its click callback, for example text17 with onClick18,
        // in place of a flag pair.
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1278710014, true, PlaybackSettingsPaneItem52(this.text17, this.onClick18, this.text2, this.focus3, this.onClick5, this.onChange6, 4)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-796158209, true, PlaybackSettingsPaneItem52(this.text19, this.onClick20, this.text2, this.focus3, this.onClick5, this.onChange6, 5)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1423940864, true, PlaybackSettingsPaneItem46(this.flag21, this.onChange22, this.text2, this.focus3, this.onClick5, this.onChange6, 18)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-650927359, true, PlaybackSettingsPaneItem46(this.flag23, this.onChange24, this.text2, this.focus3, this.onClick5, this.onChange6, 19)))
        // The trailing integers restart here at 1 and run up to 7 over the following boolean rows,
        // apart from the row built with a different constructor.
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1569171714, true, PlaybackSettingsPaneItem46(this.flag25, this.onChange26, this.text2, this.focus3, this.onClick5, this.onChange6, 1)))
        `$this$LazyColumn`.item(content = SettingRowKt.`_lambda$_505696509`)
        `$this$LazyColumn`.item(content = SettingRowKt.`lambda$1714402564`)
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-360465659, true, PlaybackSettingsPaneItem46(this.flag27, this.onChange28, this.text2, this.focus3, this.onClick5, this.onChange6, 2)))
        `$this$LazyColumn`.item(content = SettingRowKt.`lambda$1859633414`)
        `$this$LazyColumn`.item(content = SettingRowKt.`_lambda$_837794532`)
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1382304541, true, PlaybackSettingsPaneItem46(this.flag29, this.onChange30, this.text2, this.focus3, this.onClick5, this.onChange6, 3)))
        // This row uses a different PlaybackSettingsPaneItem46 constructor. The shared text2 and
        // focus3 come first, the flag31/onChange32 pair third and fourth, and no trailing integer
        // is passed.
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-692563682, true, PlaybackSettingsPaneItem46(this.text2, this.focus3, this.flag31, this.onChange32, this.onClick5, this.onChange6)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1527535391, true, PlaybackSettingsPaneItem46(this.flag33, this.onChange34, this.text2, this.focus3, this.onClick5, this.onChange6, 5)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-547332832, true, PlaybackSettingsPaneItem46(this.flag35, this.onChange36, this.text2, this.focus3, this.onClick5, this.onChange6, 6)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1672766241, true, PlaybackSettingsPaneItem46(this.flag37, this.onChange38, this.text2, this.focus3, this.onClick5, this.onChange6, 7)))
        // Integer rows pass value39 and then value41, each with its own onChange callback, and are
        // distinguished by the trailing 1 and 2.
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-402101982, true, PlaybackSettingsPaneItem45(this.text2, this.focus3, this.value39, this.onChange40, this.onClick5, this.onChange6, 1)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1817997091, true, PlaybackSettingsPaneItem45(this.text2, this.focus3, this.value41, this.onChange42, this.onClick5, this.onChange6, 2)))
        `$this$LazyColumn`.item(content = SettingRowKt.`_lambda$_256871132`)
        `$this$LazyColumn`.item(content = SettingRowKt.`lambda$1963227941`)
        // flag43 gets its own single-row boolean group, followed by two text rows numbered 1 and
        // 2.
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-734200005, true, PlaybackSettingsPaneItem46(this.flag43, this.onChange44, this.text2, this.focus3, this.onClick5, this.onChange6, 8)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1485899068, true, PlaybackSettingsPaneItem52(this.text45, this.onClick46, this.text2, this.focus3, this.onClick5, this.onChange6, 1)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-588969155, true, PlaybackSettingsPaneItem52(this.text47, this.onClick48, this.text2, this.focus3, this.onClick5, this.onChange6, 2)))
        `$this$LazyColumn`.item(content = SettingRowKt.`lambda$1631129918`)
        `$this$LazyColumn`.item(content = SettingRowKt.`_lambda$_443738305`)
        // The four boolean rows in this group continue the trailing numbering from 10 to 13.
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1776360768, true, PlaybackSettingsPaneItem46(this.flag49, this.onChange50, this.text2, this.focus3, this.onClick5, this.onChange6, 10)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-298507455, true, PlaybackSettingsPaneItem46(this.flag51, this.onChange52, this.text2, this.focus3, this.onClick5, this.onChange6, 11)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1921591618, true, PlaybackSettingsPaneItem46(this.flag53, this.onChange54, this.text2, this.focus3, this.onClick5, this.onChange6, 12)))
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(-153276605, true, PlaybackSettingsPaneItem46(this.flag55, this.onChange56, this.text2, this.focus3, this.onClick5, this.onChange6, 13)))
        `$this$LazyColumn`.item(content = SettingRowKt.`lambda$2066822468`)
        `$this$LazyColumn`.item(content = SettingRowKt.`_lambda$_630605478`)
        // The list ends with a text row that pairs text57 with onClick58 and again passes the four
        // shared values.
        `$this$LazyColumn`.item(content = ComposableLambdaImpl(1589493595, true, PlaybackSettingsPaneItem52(this.text57, this.onClick58, this.text2, this.focus3, this.onClick5, this.onChange6, 3)))
    }
}
