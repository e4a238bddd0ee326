/*
 * Throwable carrying the raw server text that failed JSON parsing.
 */
package com.welderia.library.net

class ApiException : Throwable {
    private val data: String

    constructor(data: String) {
        this.data = data
    }

    fun getData(): String {
        return data
    }
}
