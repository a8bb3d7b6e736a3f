@file:JvmName("PrivacyDialogQuickSpecialKt")

package com.dralatec.gamesdk.common.utils_ui.dialog

/**
 * Shared hook run by every PrivacyDialogQuickSpecial on agree, before its own onAgree.
 */
var onAgreeCallBackQuickSpecial:()-> Unit = {}
