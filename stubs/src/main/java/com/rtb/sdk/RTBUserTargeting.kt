// Stand-in for the Gravite RTB SDK's RTBUserTargeting: only the members this project calls.
package com.rtb.sdk

class RTBUserTargeting(
    var userId: String? = null,
    var gender: RTBGender? = null,
    var keywords: List<String>? = null,
    var yearOfBirth: Int? = null,
) {
    var utiqAdtechpass: String? = null
}
