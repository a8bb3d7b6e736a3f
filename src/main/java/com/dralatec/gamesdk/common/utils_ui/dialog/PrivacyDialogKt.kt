@file:JvmName("PrivacyDialogKt")

package com.dralatec.gamesdk.common.utils_ui.dialog

/**
 * Shared hook run by every PrivacyDialog on agree, before its own onAgree.
 */
var onAgreeCallBack:()-> Unit = {}
