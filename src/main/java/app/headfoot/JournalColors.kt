/*
 * Maps journal symbol numbers to color resource ids; for example, 0, 7 or -1 all give
 * journal_symbol0.
 */
package app.headfoot

import xxx.imrock.wq.com.base.R

/**
 * @param symbol 标记序号 1..6, 其它值取默认色
 * @return 对应的颜色资源
 */
fun journalColorRes(symbol: Int) = when (symbol) {
    1 -> R.color.journal_symbol1
    2 -> R.color.journal_symbol2
    3 -> R.color.journal_symbol3
    4 -> R.color.journal_symbol4
    5 -> R.color.journal_symbol5
    6 -> R.color.journal_symbol6
    else -> {
        R.color.journal_symbol0
    }
}
