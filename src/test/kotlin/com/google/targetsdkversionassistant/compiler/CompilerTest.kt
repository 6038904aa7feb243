/*
 * Checks that Compiler flattens an Ordering plan into tutorial steps. The parallel group and the
 * raw step come out in declared order, and steps whose filter result is Irrelevant are dropped.
 * Only filtered steps whose key is a registered filter end with an action that carries that key.
 * The tests also cover the file types of code blocks, the image source, the exception for a
 * missing filter and the step count of the Api35 plan.
 */
package com.google.targetsdkversionassistant.compiler

import com.android.tools.idea.assistant.datamodel.StepData
import com.android.tools.idea.assistant.datamodel.StepElementType
import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.filter.FilterService
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult
import com.google.targetsdkversionassistant.plan.Api35
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.ide.highlighter.XmlFileType
import com.intellij.openapi.fileTypes.FileTypes
import org.jetbrains.kotlin.idea.KotlinFileType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class CompilerTest {
  /**
   * The four keys cover each case: found, irrelevant and relevant have results below, while
   * unknown has none and is left out of the registered keys given to the Compiler.
   */
  private val plan = Ordering.seq {
    par {
      filtered("Found", "found") { text("found text") }
      filtered("Irrelevant", "irrelevant") { text("hidden") }
      relevanceOnly("Relevant", "relevant") { text("relevant text") }
      filtered("Unknown", "unknown") { text("unknown text") }
    }
    raw("Remember") { java("a"); kotlin("b"); shell("c"); xml("d"); add(com.google.targetsdkversionassistant.dsl.Image("/p.png", "alt", 1, 2)) }
  }

  private val results = mapOf(
    "found" to FilterResult.HasProblems(listOf()),
    "irrelevant" to FilterResult.Irrelevant,
    "relevant" to FilterResult.Init,
  )

  private fun StepData.types() = stepElements.map { it.type }

  @Test
  fun `irrelevant steps are hidden and only filtered steps get a verify action after their elements`() {
    val steps = Compiler(results.keys, results).compileOrdering(plan)

    // The Irrelevant step is dropped, and the relevanceOnly step with an Init result stays. The
    // parallel group keeps its declared order, and the raw step follows it.
    assertEquals(listOf("Found", "Relevant", "Unknown", "Remember"), steps.map { it.label })
    assertEquals(listOf(StepElementType.SECTION, StepElementType.ACTION), steps[0].types())
    assertEquals("found", steps[0].stepElements[1].action.actionArgument)
    assertEquals(listOf(StepElementType.SECTION), steps[1].types())
    // A key that is not a registered filter is shown without a button.
    assertEquals(listOf(StepElementType.SECTION), steps[2].types())
  }

  @Test
  fun `an unknown filter key throws when asked to`() {
    assertThrows<FilterService.UnknownFilterException> {
      Compiler(results.keys, results, throwOnMissingFilter = true).compileOrdering(plan)
    }
  }

  @Test
  fun `code blocks get their file type and images their source`() {
    val remember = Compiler().compileOrdering(plan).last().stepElements
    assertEquals(
      listOf(JavaFileType.INSTANCE, KotlinFileType.INSTANCE, FileTypes.PLAIN_TEXT, XmlFileType.INSTANCE),
      remember.take(4).map { it.codeType })
    assertEquals("/p.png", remember[4].image.source)
  }

  @Test
  fun `the joined Api35 plan compiles to all its steps`() {
    assertEquals(19, Compiler().compileOrdering(Api35.steps).size)
  }
}
