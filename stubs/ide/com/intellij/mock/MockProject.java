// Stand-in for the IDE: the project object of IntelliJ's core (same as the bundled
// com.intellij.mock.MockProject, which it shadows), plus a base path that StandInIde sets to the
// opened folder. Not the real implementation.
package com.intellij.mock;

import com.intellij.diagnostic.ActivityCategory;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.GlobalScope;
import org.picocontainer.PicoContainer;

public class MockProject extends MockComponentManager implements Project {
  private String basePath;

  public MockProject(PicoContainer parent, Disposable parentDisposable) {
    super(parent, parentDisposable);
  }

  @Override
  public Condition<?> getDisposed() {
    return o -> isDisposed();
  }

  @Override
  public boolean isOpen() {
    return false;
  }

  @Override
  public boolean isInitialized() {
    return true;
  }

  @Override
  public CoroutineScope getCoroutineScope() {
    return GlobalScope.INSTANCE;
  }

  @Override
  public ComponentManager getActualComponentManager() {
    return this;
  }

  @Override
  public VirtualFile getProjectFile() {
    return null;
  }

  @Override
  public String getName() {
    return "";
  }

  @Override
  public String getLocationHash() {
    return "mock";
  }

  @Override
  public String getProjectFilePath() {
    return null;
  }

  @Override
  public VirtualFile getWorkspaceFile() {
    return null;
  }

  @Override
  public VirtualFile getBaseDir() {
    return null;
  }

  /** The opened folder; null until StandInIde sets it. */
  @Override
  public String getBasePath() {
    return basePath;
  }

  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  @Override
  public void save() {
  }

  @Override
  public final ActivityCategory getActivityCategory(boolean isExtension) {
    return isExtension ? ActivityCategory.PROJECT_EXTENSION : ActivityCategory.PROJECT_SERVICE;
  }
}
