package common

import java.security.MessageDigest

/** The SHA-256 digest of these bytes. */
fun ByteArray.hash(): ByteArray = MessageDigest.getInstance("SHA-256").digest(this)

/** These bytes as lowercase hexadecimal, two digits a byte. */
fun ByteArray.hex(): String = joinToString("") { "%02x".format(it) }
