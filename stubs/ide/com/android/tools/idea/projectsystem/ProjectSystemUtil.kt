// Stand-in for the IDE: the Android project system of a project and its modules. Not the real
// implementation.
package com.android.tools.idea.projectsystem

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import standin.StandInIde
import standin.StandInModule

object ProjectSystemUtil {
  @JvmStatic fun getModuleSystem(module: Module) = AndroidModuleSystem(module)
}

/** Every module of an opened project is a production (src/main) Android module. */
class AndroidModuleSystem(module: Module) {
  val isProductionAndroidModule = module is StandInModule
}

fun Project.getProjectSystem() = AndroidProjectSystem()

class AndroidProjectSystem {
  /** Each module's application id (build file's applicationId, else manifest package), in module order. */
  fun getKnownApplicationIds(project: Project): Set<String> =
    StandInIde.of(project)?.modules.orEmpty().mapNotNull { it.applicationId }.toSet()
}
