package livingroom.stub

import java.security.SecureRandom
import java.util.Locale

/**
 * Stand-in for the real service's mail delivery of sign-in codes: each code is printed to stdout
 * instead of being mailed, and the last one per email is kept so tests can read it back.
 */
class SignInCodes {
    private val random = SecureRandom()
    private val lastByEmail = mutableMapOf<String, String>()

    /** Issues a fresh 6-digit code for [email] and "mails" it. */
    @Synchronized
    fun issue(email: String): String {
        val code = String.format(Locale.US, "%06d", random.nextInt(1_000_000))
        val key = normalizeEmail(email)
        lastByEmail[key] = code
        println("[stub mail] sign-in code for $key: $code")
        return code
    }

    @Synchronized
    fun last(email: String): String? = lastByEmail[normalizeEmail(email)]
}

internal fun normalizeEmail(email: String): String = email.trim().lowercase(Locale.US)
