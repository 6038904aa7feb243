// Stand-in for the IDE: project service lookup. Not the real implementation.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.WeakHashMap

@PublishedApi internal val projectServices = WeakHashMap<Project, MutableMap<Class<*>, Any>>()

/**
 * The project's instance of service T. The first call per project creates it with its (Project)
 * constructor, and a Disposable one is disposed with the project; later calls return the same one.
 */
inline fun <reified T : Any> Project.service(): T = projectService(this, T::class.java)

@PublishedApi internal fun <T : Any> projectService(project: Project, clazz: Class<T>): T =
  synchronized(projectServices) {
    clazz.cast(projectServices.getOrPut(project) { HashMap() }.getOrPut(clazz) {
      clazz.getConstructor(Project::class.java).newInstance(project).also {
        if (it is Disposable) Disposer.register(project, it)
      }
    })
  }
