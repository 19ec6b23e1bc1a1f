// Stand-in for Sourcepoint's CMP library PMTab: only the members this project calls.
package com.sourcepoint.cmplibrary.model

enum class PMTab {
    DEFAULT
}
