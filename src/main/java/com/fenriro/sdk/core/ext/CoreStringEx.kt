/*
 * Validates URL-like text and extracts its host for display, rejecting it as null unless its
 * scheme, host and path pass the character patterns.
 */
package com.fenriro.sdk.core.ext

import java.net.MalformedURLException
import java.net.URL
import java.util.regex.Pattern

private val hostPattern = Pattern.compile("^[a-zA-Z0-9.-]+$")
private val pathPattern = Pattern.compile("^[a-zA-Z0-9-._~/]+$")

fun String.extractTextLink(): String? = try {
    val url = URL(this.trim())
    when {
        url.host.let {
            // Matches both "http" and "https".
            url.protocol?.startsWith("http") == true
                && isValidHost(it)
                && isValidPath(url.path)
        } -> url.host.removePrefix("www.").takeIf { it.isNotEmpty() }

        else -> null
    }
} catch (e: MalformedURLException) {
    null
}

private fun isValidHost(host: String): Boolean = hostPattern.matcher(host).matches()

private fun isValidPath(path: String): Boolean = path.isBlank() || pathPattern.matcher(path).matches()
