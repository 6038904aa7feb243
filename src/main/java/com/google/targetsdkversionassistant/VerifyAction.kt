package com.google.targetsdkversionassistant

import com.android.tools.idea.assistant.AssistActionHandler
import com.android.tools.idea.assistant.AssistActionState
import com.android.tools.idea.assistant.AssistActionStateManager
import com.android.tools.idea.assistant.datamodel.ActionData
import com.android.tools.idea.assistant.view.StatefulButtonMessage
import com.google.targetsdkversionassistant.filter.FilterService
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult.HasProblems
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult.Irrelevant
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult.Threw
import com.google.targetsdkversionassistant.metrics.Origin
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** Re-runs the filter named by a verify button's action argument. */
class VerifyActionHandler : AssistActionHandler {
  override fun getId(): String = ID

  override fun handleAction(actionData: ActionData, project: Project) {
    project.service<FilterService>().filter(actionData.actionArgument, Origin.ReverifyButton)
  }

  companion object {
    /** The action id that the handler and the state manager share. */
    const val ID = "TargetSDKVersionAssistant.Verify"
  }
}

/**
 * Shows a verify button's state from its filter's result. The buttons are refreshed through
 * StatefulButtonNotifier.BUTTON_STATE_TOPIC, which FilterService publishes.
 */
class VerifyActionStateManager : AssistActionStateManager {
  override fun getId(): String = VerifyActionHandler.ID

  override fun getState(project: Project, actionData: ActionData): AssistActionState =
    stateAndResult(project, actionData).first

  /** The button's state with the result it comes from, read once so the two agree. */
  private fun stateAndResult(project: Project, actionData: ActionData): Pair<AssistActionState, FilterResult?> {
    val filterService = project.service<FilterService>()
    val key = actionData.actionArgument
    val inProgress = key in filterService.filtersInProgress
    val result = filterService.filterResults[key]
    val state = when {
      inProgress -> AssistActionState.IN_PROGRESS
      result == Irrelevant -> AssistActionState.COMPLETE
      result is HasProblems -> if (result.problems.isEmpty()) AssistActionState.COMPLETE else AssistActionState.INCOMPLETE
      result == Threw -> AssistActionState.ERROR
      // Init or no result: not run yet.
      else -> AssistActionState.INCOMPLETE
    }
    return state to result
  }

  override fun getStateDisplay(project: Project, actionData: ActionData, successMessage: String?): StatefulButtonMessage {
    val (state, result) = stateAndResult(project, actionData)
    val problems = (result as? HasProblems)?.problems.orEmpty()
    val title = when (state) {
      AssistActionState.IN_PROGRESS -> "Verifying..."
      AssistActionState.COMPLETE -> successMessage ?: "Nothing found to change."
      AssistActionState.INCOMPLETE -> if (result is HasProblems) "Places to check:" else "Not verified yet."
      AssistActionState.ERROR -> "The check failed."
    }
    return VerifyActionMessage(title, state, problems)
  }
}
