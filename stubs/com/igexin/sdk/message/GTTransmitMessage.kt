// Stand-in for the Getui push SDK's message: the payload a push carries.
package com.igexin.sdk.message

class GTTransmitMessage(val payload: ByteArray)
