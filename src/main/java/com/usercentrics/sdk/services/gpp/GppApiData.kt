/*
 * Holds one immutable snapshot of GPP API state, defaulting to a hidden, loaded CMP whose signal
 * is not yet ready, with no sections or string.
 */
package com.usercentrics.sdk.services.gpp

/**
 * All fields are val, so updated state is made with copy().
 */
internal data class GppApiData(
    val cmpId: Int = CMP_ID,
    val cmpDisplayStatus: CmpDisplayStatus = CmpDisplayStatus.HIDDEN,
    val cmpStatus: CmpStatus = CmpStatus.LOADED,
    val signalStatus: SignalStatus = SignalStatus.NOT_READY,
    val supportedAPIs: Map<Int, String> = SUPPORTED_APIS,
    val applicableSections: List<Int> = listOf(),
    val gppString: String = "",
    val parsedSections: Map<String, Map<String, Any>> = mapOf()
) {
    companion object {
        const val CMP_ID = 5
        /**
         * Default for supportedAPIs.
         */
        val SUPPORTED_APIS: Map<Int, String> = mapOf(
            7 to "usnat",
            13 to "usfl"
        )
    }
}
