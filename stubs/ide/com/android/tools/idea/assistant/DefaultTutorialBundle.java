// Stand-in for the IDE: the assistant panel's bundle types (only Image is used). Not the real implementation.
package com.android.tools.idea.assistant;

public final class DefaultTutorialBundle {
  private DefaultTutorialBundle() {}

  /** An image of a step: a resource path, its description, and its size in pixels. */
  public static class Image {
    private final String source;
    private final String description;
    private final int height;
    private final int width;

    public Image(String source, String description, int height, int width) {
      this.source = source;
      this.description = description;
      this.height = height;
      this.width = width;
    }

    public String getSource() {
      return source;
    }

    public String getDescription() {
      return description;
    }

    public int getHeight() {
      return height;
    }

    public int getWidth() {
      return width;
    }
  }
}
