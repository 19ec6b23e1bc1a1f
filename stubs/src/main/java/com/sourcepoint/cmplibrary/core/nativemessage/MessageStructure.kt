// Stand-in for Sourcepoint's CMP library MessageStructure: only the members this project calls.
package com.sourcepoint.cmplibrary.core.nativemessage

/** A native message's content; this stand-in presents its messages as views, so it never hands one out. */
class MessageStructure
