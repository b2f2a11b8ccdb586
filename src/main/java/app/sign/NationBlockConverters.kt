package app.sign

import xxx.imrock.wq.app.sign.ApiNationBlock

/** The server's country blocks as the picker shows them. */
internal fun List<ApiNationBlock>.toNationBlocks(): List<NationBlock> = map { it.convert() }
