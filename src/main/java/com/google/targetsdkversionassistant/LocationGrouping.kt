/*
 * Adapts an iterable of location providers into a Kotlin Grouping keyed by each provider's
 * location, so grouping operations can bucket providers by location.
 */
package com.google.targetsdkversionassistant

import com.google.targetsdkversionassistant.filter.Location
import com.google.targetsdkversionassistant.filter.LocationProvider
import kotlin.collections.Grouping

private class LocationGrouping(private val source: Iterable<LocationProvider>) :
    Grouping<LocationProvider, Location> {
  override fun keyOf(element: LocationProvider): Location = element.location
  override fun sourceIterator(): Iterator<LocationProvider> = source.iterator()
}
