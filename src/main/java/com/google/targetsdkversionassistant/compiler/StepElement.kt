/*
 * Wraps compiled tutorial content in the assistant's data interfaces: StepElement is one element,
 * CompiledStep is a labelled list of them, and verifyAction builds an ACTION element that carries
 * VerifyActionData. That data's key is VerifyActionHandler.ID, so the button is handled by
 * VerifyActionHandler and drawn by VerifyActionStateManager. Both use the action argument as the
 * filter key in FilterService. A key that is not in progress and has no stored result shows as
 * INCOMPLETE with "Not verified yet."
 */
package com.google.targetsdkversionassistant.compiler

import com.android.tools.idea.assistant.DefaultTutorialBundle
import com.android.tools.idea.assistant.datamodel.ActionData
import com.android.tools.idea.assistant.datamodel.StepData
import com.android.tools.idea.assistant.datamodel.StepElementData
import com.android.tools.idea.assistant.datamodel.StepElementType
import com.google.targetsdkversionassistant.VerifyActionHandler
import com.intellij.openapi.fileTypes.FileType

/** One element of a compiled step; only the field that matches [type] is set. */
class StepElement(
  private val type: StepElementType,
  private val code: String? = null,
  private val codeType: FileType? = null,
  private val section: String? = null,
  private val action: ActionData? = null,
  private val image: DefaultTutorialBundle.Image? = null,
) : StepElementData {
  override fun getType(): StepElementType = type

  override fun getCode(): String? = code

  override fun getCodeType(): FileType? = codeType

  override fun getSection(): String? = section

  override fun getAction(): ActionData? = action

  override fun getImage(): DefaultTutorialBundle.Image? = image
}

class CompiledStep(private val label: String, private val elements: List<StepElementData>) : StepData {
  override fun getLabel(): String = label

  override fun getStepElements(): List<StepElementData> = elements
}

/** The action data of a verify button, which re-runs the filter [filterKey]. */
private class VerifyActionData(private val filterKey: String) : ActionData {
  override fun getKey(): String = VerifyActionHandler.ID

  /**
   * Every verify button has this label, so only the filter key tells them apart.
   */
  override fun getLabel(): String = "Verify"

  override fun getActionArgument(): String = filterKey
}

/** A stateful verify button for the filter [filterKey]. */
fun verifyAction(filterKey: String): StepElementData =
  StepElement(StepElementType.ACTION, action = VerifyActionData(filterKey))
