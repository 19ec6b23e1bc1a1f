// Stand-in for Sourcepoint's CMP library NativeMessageController: only the members this project calls.
package com.sourcepoint.cmplibrary

/** Controls a native message; this stand-in presents its messages as views, so it never hands one out. */
class NativeMessageController
