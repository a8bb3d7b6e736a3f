/*
 * Keeps one process-wide registry of Project objects by name. init must run before getInstance
 * returns non-null, and loadAllProjects must run before getProject finds anything; until then
 * getProject returns null.
 */
package com.dralatec.gamesdk.common.utils_base.parse.project

import android.content.Context
import com.dralatec.gamesdk.common.utils_base.parse.channel.ChannelLoader

/**
 * 模块管理：持有 SDKAPI 调用的 Project
 */
class ProjectManager private constructor(private val context: Context) {

    private val projects = HashMap<String, Project>()

    companion object {
        private var instance: ProjectManager? = null

        @JvmStatic
        fun init(context: Context): ProjectManager? {
            if (instance == null) {
                // Later init calls return the first instance and ignore their context.
                instance = ProjectManager(context.applicationContext)
            }
            return instance
        }

        @JvmStatic
        fun getInstance(): ProjectManager? = instance
    }

    fun loadAllProjects() {
        projects["project"] = Project(ChannelLoader.get(context).channel)
    }

    fun getProject(name: String): Project? = projects[name]
}
