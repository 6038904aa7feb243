package com.google.targetsdkversionassistant.filter

/**
 * Predicates and their combinators. and, matches and then come both as plain calls and as
 * extensions; the extensions carry another JVM name because both forms have the same signature.
 */
object Predicates {
  val any: (Any?) -> Boolean = { true }

  fun <X> just(vararg xs: X): (X) -> Boolean = { it in xs }

  fun <X> not(p: (X) -> Boolean): (X) -> Boolean = { !p(it) }

  fun <X> or(p: (X) -> Boolean, q: (X) -> Boolean): (X) -> Boolean = { p(it) || q(it) }

  fun <X> and(p: (X) -> Boolean, q: (X) -> Boolean): (X) -> Boolean = { p(it) && q(it) }

  @JvmName("andInfix")
  infix fun <X> ((X) -> Boolean).and(q: (X) -> Boolean): (X) -> Boolean = and(this, q)

  /** Tests pred on what f gives; a null from f gives false. */
  fun <X, Y> matches(f: (X) -> Y?, pred: (Y) -> Boolean): (X) -> Boolean = { f(it)?.let(pred) ?: false }

  @JvmName("matchesExtension")
  fun <X, Y> ((X) -> Y?).matches(pred: (Y) -> Boolean): (X) -> Boolean = matches(this, pred)

  /** Composition: g after f. */
  fun <X, Y, Z> then(f: (X) -> Y, g: (Y) -> Z): (X) -> Z = { g(f(it)) }

  @JvmName("thenInfix")
  infix fun <X, Y, Z> ((X) -> Y).then(g: (Y) -> Z): (X) -> Z = then(this, g)

  /** Parses the string as an Int; a string that is not a number gives false. */
  fun intStringWhere(pred: (Int) -> Boolean): (String) -> Boolean = { it.toIntOrNull()?.let(pred) ?: false }

  /** The list has exactly one element per predicate, and each element passes its predicate. */
  fun <X> listWhere(vararg preds: (X) -> Boolean): (List<X>) -> Boolean =
    { list -> list.size == preds.size && listWhereInit(*preds)(list) }

  /** The list has at least one element per predicate, and its first elements pass them in order. */
  fun <X> listWhereInit(vararg preds: (X) -> Boolean): (List<X>) -> Boolean =
    { list -> list.size >= preds.size && list.zip(preds).all { (x, pred) -> pred(x) } }
}
