// Stand-in for the IDE: opening an Android project folder. Its Java and Kotlin sources, with the
// stand-in Android SDK, go into a KotlinCoreEnvironment (IntelliJ's core PSI plus Kotlin
// resolution). Not the real implementation.
package standin

import com.intellij.core.CoreFileTypeRegistry
import com.intellij.ide.highlighter.XmlFileType
import com.intellij.mock.MockProject
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.StandardFileSystems
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiManagerEx
import com.intellij.psi.search.GlobalSearchScope
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.Collections
import java.util.IdentityHashMap
import kotlin.io.path.isDirectory
import kotlin.io.path.pathString
import org.jetbrains.android.facet.AndroidFacet
import org.jetbrains.kotlin.cli.common.config.addKotlinSourceRoot
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.cli.jvm.compiler.EnvironmentConfigFiles
import org.jetbrains.kotlin.cli.jvm.compiler.KotlinCoreEnvironment
import org.jetbrains.kotlin.cli.jvm.compiler.NoScopeRecordCliBindingTrace
import org.jetbrains.kotlin.cli.jvm.compiler.TopDownAnalyzerFacadeForJVM
import org.jetbrains.kotlin.cli.jvm.config.addJavaSourceRoot
import org.jetbrains.kotlin.cli.jvm.config.addJvmClasspathRoot
import org.jetbrains.kotlin.cli.jvm.config.configureJdkClasspathRoots
import org.jetbrains.kotlin.config.ApiVersion
import org.jetbrains.kotlin.config.CommonConfigurationKeys
import org.jetbrains.kotlin.config.CompilerConfiguration
import org.jetbrains.kotlin.config.JVMConfigurationKeys
import org.jetbrains.kotlin.config.LanguageVersion
import org.jetbrains.kotlin.config.LanguageVersionSettingsImpl
import org.jetbrains.kotlin.config.languageVersionSettings
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.resolve.BindingContext

object StandInIde {
  /** By identity, so that any Project (a Proxy in tests, say) can be looked up. */
  private val openProjects = Collections.synchronizedMap(IdentityHashMap<Project, OpenProject>())

  /**
   * The stand-in Android SDK: system property standin.androidSdk, else stubs/android-sdk in the
   * working directory. Beside it, android-libraries holds the library classes the filters name.
   */
  private val androidSdk: Path
    get() = Path.of(System.getProperty("standin.androidSdk", "stubs/android-sdk")).toRealPath()

  /**
   * Opens dir: its modules are the folders holding src/main/AndroidManifest.xml, with sources under
   * src/main/java and src/main/kotlin. Kotlin is analysed (K1) before anything looks up a class.
   */
  fun open(dir: Path): Project {
    val base = dir.toRealPath()
    val moduleDirs = Files.walk(base).use { paths ->
      paths.filter { it.endsWith("src/main/AndroidManifest.xml") }.map { it.parent.parent.parent }.sorted().toList()
    }
    val sourceRoots = moduleDirs.associateWith { module ->
      listOf("src/main/java", "src/main/kotlin").map(module::resolve).filter { it.isDirectory() }
    }
    val configuration = CompilerConfiguration().apply {
      put(CommonConfigurationKeys.MODULE_NAME, base.fileName.toString())
      put(CommonConfigurationKeys.MESSAGE_COLLECTOR_KEY, MessageCollector.NONE)
      put(JVMConfigurationKeys.JDK_HOME, File(System.getProperty("java.home")))
      languageVersionSettings = LanguageVersionSettingsImpl(LanguageVersion.KOTLIN_1_9, ApiVersion.KOTLIN_1_9)
      addJavaSourceRoot(androidSdk.toFile())
      (listOf(androidSdk.resolveSibling("android-libraries")) + sourceRoots.values.flatten()).forEach {
        addJavaSourceRoot(it.toFile())
        addKotlinSourceRoot(it.pathString)
      }
      configureJdkClasspathRoots()
      // kotlin-stdlib, for Kotlin's own library calls
      addJvmClasspathRoot(File(KotlinVersion::class.java.protectionDomain.codeSource.location.toURI()))
    }
    val environment = KotlinCoreEnvironment.createForProduction(
      Disposer.newDisposable("StandInIde $base"), configuration, EnvironmentConfigFiles.JVM_CONFIG_FILES
    )
    val project = environment.project as MockProject
    project.basePath = base.pathString

    registerXmlFileType()
    val fileSystem = VirtualFileManager.getInstance().getFileSystem(StandardFileSystems.FILE_PROTOCOL)
    val modules = moduleDirs.map { module ->
      val sources = sourceRoots.getValue(module).flatMap { root ->
        Files.walk(root).use { paths -> paths.filter { it.toString().endsWith(".java") || it.toString().endsWith(".kt") }.sorted().toList() }
      }.map { fileSystem.findFileByPath(it.pathString)!! }
      StandInModule(project, base.relativize(module).pathString, module, sources)
    }
    openProjects[project] = OpenProject(project, environment, configuration, modules)
    return project
  }

  /** The opened project behind project; null for a project StandInIde did not open. */
  fun of(project: Project?): OpenProject? = project?.let { openProjects[it] }

  /** A module manifest's current XmlFile, else what the PSI manager has for file. */
  fun findPsiFile(project: Project, file: VirtualFile): PsiFile? =
    of(project)?.modules?.firstOrNull { it.manifestFile == file }?.manifestPsi ?: PsiManager.getInstance(project).findFile(file)

  /** Lets documents and PSI read .xml files as text (IntelliJ's core knows no XML file type). */
  private fun registerXmlFileType() = synchronized(this) {
    val registry = FileTypeRegistry.getInstance() as CoreFileTypeRegistry
    if (registry.getFileTypeByExtension("xml") != XmlFileType.INSTANCE) registry.registerFileType(XmlFileType.INSTANCE, "xml")
  }
}

/** What StandInIde keeps of an opened project. */
class OpenProject(
  val project: MockProject,
  private val environment: KotlinCoreEnvironment,
  private val configuration: CompilerConfiguration,
  val modules: List<StandInModule>,
) {
  val androidFacets = modules.map(::AndroidFacet)

  /** The project's own files: module manifests and sources. */
  val scope: GlobalSearchScope = GlobalSearchScope.filesScope(project, modules.flatMap { it.files })

  private val psiManager = PsiManagerEx.getInstanceEx(project)

  /** The Java and Kotlin files of the modules as last read, each with the time stamp its file had then. */
  @Volatile private var read: List<Pair<PsiFile, Long>> = modules.flatMap { it.files }.mapNotNull(::read)

  /** The Java and Kotlin files of the modules, which the searches look through. */
  val sourceFiles: List<PsiFile>
    get() = read.map { it.first }

  /** The Kotlin analysis of the files as last read. */
  @Volatile var bindingContext: BindingContext = analyze()
    private set

  /**
   * Reads again the Java and Kotlin files changed on disk since they were read, each with a fresh
   * VirtualFile (and so a fresh document), drops what was resolved and analyses Kotlin again, as
   * the IDE's file watcher and indexing do before smart mode. The PSI of the old text is invalid.
   */
  @Synchronized
  fun update() {
    if (read.all { (file, stamp) -> file.virtualFile.timeStamp == stamp }) return
    val fileSystem = VirtualFileManager.getInstance().getFileSystem(StandardFileSystems.FILE_PROTOCOL)
    read = read.map { (file, stamp) ->
      if (file.virtualFile.timeStamp == stamp) file to stamp
      else fileSystem.findFileByPath(file.virtualFile.path)!!.let { psiManager.fileManager.setViewProvider(it, null); read(it)!! }
    }
    psiManager.dropResolveCaches()
    bindingContext = analyze()
  }

  private fun read(file: VirtualFile): Pair<PsiFile, Long>? {
    val stamp = file.timeStamp
    return psiManager.findFile(file)?.takeIf { it is PsiJavaFile || it is KtFile }?.let { it to stamp }
  }

  /** K1 analysis of every Kotlin file the environment holds, each as its PSI now stands. */
  private fun analyze(): BindingContext = TopDownAnalyzerFacadeForJVM.analyzeFilesWithJavaIntegration(
    project, environment.getSourceFiles().map { psiManager.findFile(it.virtualFile) as KtFile },
    NoScopeRecordCliBindingTrace(project), configuration, environment::createPackagePartProvider
  ).bindingContext
}
