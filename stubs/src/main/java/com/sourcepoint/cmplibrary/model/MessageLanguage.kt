// Stand-in for Sourcepoint's CMP library MessageLanguage: only the members this project calls.
package com.sourcepoint.cmplibrary.model

enum class MessageLanguage(val value: String) {
    ENGLISH("EN")
}
