/*
 * Tests the Predicates helpers and the search combinators by building small predicates and
 * searches from literals and checking their results. A search is called with a context (Unit here)
 * and returns its results as a list in order. A selector from trySelectIndex takes a list first
 * and then returns such a search.
 */
package com.google.targetsdkversionassistant.filter

import com.google.targetsdkversionassistant.filter.Predicates.just
import com.google.targetsdkversionassistant.filter.Predicates.then
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PredicatesTest {
  @Test
  fun `list predicates check size and elements in order`() {
    // Two element predicates match only lists of exactly two whose elements match pairwise: [1, 9]
    // passes, [1] and [1, 9, 9] fail on size, and [2, 9] fails on the first element.
    val exact = Predicates.listWhere(just(1), Predicates.any)
    assertTrue(exact(listOf(1, 9)))
    assertFalse(exact(listOf(1)))
    assertFalse(exact(listOf(1, 9, 9)))
    assertFalse(exact(listOf(2, 9)))

    // Only a prefix is checked, so longer lists pass, but the list must be at least as long as the
    // predicates, so [1] fails.
    val prefix = Predicates.listWhereInit(just(1), just(2))
    assertTrue(prefix(listOf(1, 2, 3)))
    assertFalse(prefix(listOf(1)))
    assertFalse(prefix(listOf(2, 1, 3)))
  }

  @Test
  fun `matches treats null as false and intStringWhere a non-number as false`() {
    // The extractor returns null for "abcd" (length 4), and a null extraction counts as false
    // before the second predicate is tried.
    val short: (String) -> Boolean = Predicates.matches({ s: String -> s.takeIf { it.length < 3 } }, Predicates.any)
    assertTrue(short("ab"))
    assertFalse(short("abcd"))

    val atLeast33 = Predicates.intStringWhere { it >= 33 }
    assertTrue(atLeast33("34"))
    assertFalse(atLeast33("31"))
    // The literal placeholder does not parse as an integer, so the predicate yields false instead
    // of throwing.
    assertFalse(atLeast33("\${targetSdk}"))
  }

  @Test
  fun `logic combinators`() {
    val even = { x: Int -> x % 2 == 0 }
    val small = { x: Int -> x < 10 }
    assertEquals(listOf(true, false), listOf(4, 12).map(Predicates.and(even, small)))
    // 3 passes as small, 12 as even, and 13 is neither.
    assertEquals(listOf(true, true, false), listOf(3, 12, 13).map(Predicates.or(even, small)))
    assertEquals(listOf(false, true), listOf(2, 3).map(Predicates.not(even)))
    // Composition runs left to right: (2 + 1) * 2 = 6, not 2 * 2 + 1 = 5.
    assertEquals(6, ({ x: Int -> x + 1 } then { y: Int -> y * 2 })(2))
  }

  @Test
  fun `search combinators run in order and cases take the first match`() {
    val numbers = choices<Unit, Int>(1, 2, 3)
    // Each input's outputs stay together and keep the input order.
    val doubled = numbers.eachThen { x -> choices<Unit, Int>(x, x * 10) }
    assertEquals(listOf(1, 10, 2, 20, 3, 30), doubled(Unit))
    // At most the first result is kept, and an empty search stays empty.
    assertEquals(listOf(1), numbers.firstAsRepresentative()(Unit))
    assertEquals(listOf<Int>(), choices<Unit, Int>().firstAsRepresentative()(Unit))
    assertEquals(listOf(2), numbers.where(just(2))(Unit))

    // 2 fails the first case and falls through to "small".
    val cases = numbers.eachThenCases(
      { x: Int -> if (x == 1) choice<Unit, String>("one") else null },
      { x: Int -> if (x <= 2) choice<Unit, String>("small") else null },
    )
    // 1 takes only the first case, and 3 matches none.
    assertEquals(listOf("one", "small"), cases(Unit))
  }

  @Test
  fun `trySelectIndex selects only from lists of the required size`() {
    // Index 1 is taken only from lists of exactly two, and any other size gives no result.
    val second = trySelectIndex<Unit, String>(1, 2)
    assertEquals(listOf("b"), second(listOf("a", "b"))(Unit))
    assertEquals(listOf<String>(), second(listOf("a", "b", "c"))(Unit))
    // With no size given, any list long enough works, and a list too short gives an empty result
    // instead of an exception.
    val anySize = trySelectIndex<Unit, String>(1)
    assertEquals(listOf("b"), anySize(listOf("a", "b", "c"))(Unit))
    assertEquals(listOf<String>(), anySize(listOf("a"))(Unit))
  }
}
