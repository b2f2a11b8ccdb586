// Stand-in for MobSDK, which Maven Central does not serve: it only keeps the user's answer to the
// privacy policy.
package com.mob

object MobSDK {
    var policyGranted = false

    @JvmStatic
    fun submitPolicyGrantResult(granted: Boolean, callback: Any?) {
        policyGranted = granted
    }
}
