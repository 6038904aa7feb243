// Stand-in for the IDE: a module of an opened Android project, i.e. a folder holding
// src/main/AndroidManifest.xml, with its sources and build file. Not the real implementation.
package standin

import com.intellij.mock.MockComponentManager
import com.intellij.mock.MockProject
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.StandardFileSystems
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.SingleRootFileViewProvider
import com.intellij.psi.impl.PsiManagerEx
import com.intellij.psi.search.GlobalSearchScope
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.pathString
import kotlin.io.path.readText

class StandInModule(
  private val project: MockProject,
  private val name: String,
  dir: Path,
  /** The Java and Kotlin files under the source roots. */
  sourceFiles: List<VirtualFile>,
) : MockComponentManager(project.picoContainer, project), Module {
  private val manifestPath = dir.resolve("src/main/AndroidManifest.xml").pathString

  /** Held here so that the PSI manager keeps it. */
  private var manifest = loadManifest()

  /**
   * The PSI of src/main/AndroidManifest.xml (an XmlFile). Once the file changed on disk it is read
   * again, with a fresh document, as the IDE's file watcher would have it.
   */
  val manifestPsi: ManifestXmlFile
    get() = synchronized(this) {
      if (manifest.virtualFile.timeStamp != manifest.loadedTimeStamp) manifest = loadManifest()
      manifest
    }

  val manifestFile: VirtualFile
    get() = manifestPsi.virtualFile

  /** The manifest and the Java and Kotlin files under the source roots. */
  val files: List<VirtualFile> = listOf(manifest.virtualFile) + sourceFiles

  private val buildFileText =
    listOf("build.gradle", "build.gradle.kts").map(dir::resolve).firstOrNull { it.exists() }?.readText().orEmpty()

  /** The build file applies the Android application plugin (by id or version-catalog alias). */
  val isAppProject = Regex("""android\.application\b""").containsMatchIn(buildFileText)

  /** The build file's applicationId, else the manifest's package; none when the manifest does not parse. */
  val applicationId: String?
    get() = Regex("""applicationId\s*=?\s*["']([^"']+)["']""").find(buildFileText)?.groupValues?.get(1)
      ?: ManifestXml.parseOrNull(manifestText)?.documentElement?.getAttribute("package")?.ifEmpty { null }

  /** The manifest's text as its PSI and document hold it (line separators normalized). */
  val manifestText: String
    get() = manifestPsi.text

  val moduleContentScope: GlobalSearchScope = GlobalSearchScope.filesScope(project, files)

  override fun getProject() = project

  override fun getName() = name

  override fun getModuleScope() = moduleContentScope

  override fun getModuleWithLibrariesScope() = GlobalSearchScope.allScope(project)

  override fun getModuleWithDependenciesScope() = GlobalSearchScope.allScope(project)

  override fun getModuleWithDependenciesAndLibrariesScope(includeTests: Boolean) = GlobalSearchScope.allScope(project)

  override fun getModuleWithDependentsScope() = GlobalSearchScope.allScope(project)

  override fun getModuleTestsWithDependentsScope() = GlobalSearchScope.allScope(project)

  override fun getModuleRuntimeScope(includeTests: Boolean) = GlobalSearchScope.allScope(project)

  /** A new VirtualFile instance comes with a new document, and its view provider replaces the old one. */
  private fun loadManifest(): ManifestXmlFile {
    val file = VirtualFileManager.getInstance().getFileSystem(StandardFileSystems.FILE_PROTOCOL).findFileByPath(manifestPath)!!
    val psiManager = PsiManagerEx.getInstanceEx(project)
    return SingleRootFileViewProvider(psiManager, file, true, PlainTextFileType.INSTANCE).let {
      ManifestXmlFile(it).also { manifest ->
        it.forceCachedPsi(manifest)
        psiManager.fileManager.setViewProvider(file, it)
      }
    }
  }
}
