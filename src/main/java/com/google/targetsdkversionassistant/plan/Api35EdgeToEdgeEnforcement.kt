/*
 * Builder lambda with an empty body; applying it adds no elements.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

val Api35EdgeToEdgeEnforcement: ElementListBuilder.() -> Unit = {
}
