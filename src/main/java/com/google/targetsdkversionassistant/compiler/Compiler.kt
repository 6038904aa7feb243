/*
 * Flattens an Ordering tree into the linear list of tutorial steps and decides, for each filtered
 * step, whether to keep it. Seq and Par compile the same way: children are compiled depth first
 * and joined in declaration order. Filtered steps are checked against the filter names and
 * precomputed results given to the constructor.
 */
package com.google.targetsdkversionassistant.compiler

import com.android.tools.idea.assistant.DefaultTutorialBundle
import com.android.tools.idea.assistant.datamodel.StepData
import com.android.tools.idea.assistant.datamodel.StepElementData
import com.android.tools.idea.assistant.datamodel.StepElementType
import com.google.targetsdkversionassistant.dsl.Code
import com.google.targetsdkversionassistant.dsl.Element
import com.google.targetsdkversionassistant.dsl.Filtered
import com.google.targetsdkversionassistant.dsl.FilteredStep
import com.google.targetsdkversionassistant.dsl.Image
import com.google.targetsdkversionassistant.dsl.Java
import com.google.targetsdkversionassistant.dsl.Kotlin
import com.google.targetsdkversionassistant.dsl.Lift
import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.dsl.Par
import com.google.targetsdkversionassistant.dsl.Raw
import com.google.targetsdkversionassistant.dsl.RelevanceOnly
import com.google.targetsdkversionassistant.dsl.Seq
import com.google.targetsdkversionassistant.dsl.Shell
import com.google.targetsdkversionassistant.dsl.Step
import com.google.targetsdkversionassistant.dsl.Text
import com.google.targetsdkversionassistant.dsl.Xml
import com.google.targetsdkversionassistant.filter.FilterService
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.ide.highlighter.XmlFileType
import com.intellij.openapi.fileTypes.FileTypes
import org.jetbrains.kotlin.idea.KotlinFileType

/**
 * A compiler from the [Ordering] DSL to the existing [StepData] datamodel the IntelliJ plugin
 * framework understands.
 */
class Compiler(private val knownFilters: Set<String> = setOf(),
               private val filterResults: Map<String, FilterService.FilterResult> = mapOf(),
               private val throwOnMissingFilter: Boolean = false) {

  /**
   * A Lift whose step compiles to null adds an empty list, which is how dropped steps vanish. For
   * example, Seq(Lift(a), Par(Lift(b), Lift(c))) yields [a, b, c] when all three are kept.
   */
  fun compileOrdering(o: Ordering): List<StepData> {
    return when (o) {
      is Seq -> o.kids.flatMap { compileOrdering(it) }
      is Par -> o.kids.flatMap { compileOrdering(it) }
      is Lift -> compileStep(o.step)?.let { listOf(it) } ?: listOf()
    }
  }

  /**
   * Raw steps never consult filters and always compile; only filtered steps can yield null.
   */
  fun compileStep(step: Step): StepData? {
    return when (step) {
      is Raw -> CompiledStep(step.label, step.elements.map(this::compileElement))
      is FilteredStep -> compileFilteredStep(step)
    }
  }

  private fun compileFilteredStep(step: FilteredStep): StepData? {
    // An unknown filter name is either an error or, by default, ignored, and then the step is
    // shown without a verify action.
    if (step.filter !in knownFilters) {
      if (throwOnMissingFilter) throw FilterService.UnknownFilterException(step.filter)
      return CompiledStep(step.label, step.elements.map(this::compileElement))
    }

    // A known filter with no entry in filterResults does not equal Irrelevant, so its step is
    // kept; only an explicit Irrelevant result drops it.
    if (filterResults[step.filter] == FilterService.FilterResult.Irrelevant) {
      return null
    }

    // Filtered appends its filter's verify action after the authored elements, while RelevanceOnly
    // uses the filter only for the keep-or-drop check above.
    val elements: List<StepElementData> = when (step) {
      is Filtered -> {
        step.elements.map(this::compileElement) + verifyAction(step.filter)
      }
      is RelevanceOnly -> {
        step.elements.map(this::compileElement)
      }
    }

    return CompiledStep(step.label, elements)
  }

  fun compileElement(element: Element): StepElementData =
      when (element) {
        is Text -> {
          StepElement(
              StepElementType.SECTION,
              null, null, element.body)
        }

        is Image -> {
          StepElement(
              StepElementType.IMAGE,
              null, null, null, null,
              DefaultTutorialBundle.Image(
                  element.source, element.description, element.height, element.width))
        }

        is Code -> {
          // This when has no else branch, so every new Code subtype needs a branch here; Shell
          // snippets get plain text with no language highlighting.
          val fileType = when (element) {
            is Java -> JavaFileType.INSTANCE
            is Kotlin -> KotlinFileType.INSTANCE
            is Shell -> FileTypes.PLAIN_TEXT
            is Xml -> XmlFileType.INSTANCE
          }
          StepElement(
              StepElementType.CODE,
              element.body, fileType)
        }
      }
}
