package com.taltadex.eyenakClient.utils

/**
 * The sign-in form rules.
 */
object RegExp {
    private val SUBDOMAIN = Regex("^[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?$")
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")
    // At least 8 characters with a lower and an upper case letter, a digit and another sign.
    private val PASSWORD = Regex("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^A-Za-z\\d\\s]).{8,}$")

    fun chkEmpty(value: String): Boolean = value.trim().isEmpty()

    fun isValidSUBDOMAIN(value: String): Boolean = SUBDOMAIN.matches(value)

    fun isValidEmail(value: String): Boolean = EMAIL.matches(value)

    fun isValidPASSWORD(value: String): Boolean = PASSWORD.matches(value)
}
