/*
 * Reports whether the device looks like an emulator by checking whether any of a fixed list of
 * file paths exists, caching the first answer so later calls skip the file checks.
 */
package com.cytalin

import java.io.File

object CheckSimulator {
    private var isCheck = false
    private var isSimulator = false
    fun isSimulator(): Boolean {
        if (isCheck) return isSimulator
        // The flag is set before the probe, so if the probe throws, every later call returns the
        // still-false cached value.
        isCheck = true
        return try {
            val paths =
                arrayOf("/system/bin/nemuVM-prop", "/system/bin/androVM-prop", "/system/bin/ttVM-prop", "/system/bin/3btrans", "/system/bin/droid4x-prop", "/ueventd.nox.rc", "/init.nox.rc")
            for (path in paths) if (File(path).exists()) {
                isSimulator = true
                return isSimulator
            }
            return isSimulator
        } catch (ignored: Throwable) {
            false
        }
    }
}
