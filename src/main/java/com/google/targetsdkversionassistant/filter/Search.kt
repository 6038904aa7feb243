/*
 * Builds searches as functions from an environment E to a list of results, where an empty list
 * means nothing matched. Combinators chain stages with flatMap or `then` and pass the same
 * environment to every stage.
 */
package com.google.targetsdkversionassistant.filter

import com.google.targetsdkversionassistant.filter.Predicates.then

/**
 * For each result of this search, the first case that returns non-null supplies the next search.
 * If no case matches, choices() yields an empty list, so that result is dropped.
 */
fun <E,X,Y> ((E) -> List<X>).eachThenCases(
    vararg cases: (X) -> ((E)->List<Y>)?
)
    : (E) -> List<Y>
    =
    { env ->
        this(env).flatMap { x ->
            (cases.firstNotNullOfOrNull { it(x) } ?: choices())(env)
        }
    }

fun <E,X,Y> ((E)->List<X>).map(f: (X)->Y) : (E) -> List<Y> = this then { it.map(f) }
fun <E,X> ((E)->List<X>).where(pred: (X) -> Boolean) : (E) -> List<X> = this then { it.filter(pred) }
fun <E,X : Any> ((E)->List<X?>).whereNotNull() : (E) -> List<X> = this then { it.filterNotNull() }
fun <E,X> choice(x: X) : (E) -> List<X> = { listOf(x) }
fun <E,X> choices(vararg values: X) : (E) -> List<X> = { values.asList() }
fun <E,X> asChoices(values: List<X>) : (E) -> List<X> = { values }
fun <E,X> asChoices(values: Sequence<X>) : (E) -> List<X> = asChoices(values.toList())
@JvmName("listAsChoices") fun <E,X> List<X>.asChoices() : (E) -> List<X> = asChoices(this)
operator fun <E,X> ((E)->List<X>).plus(that: (E)->List<X>)
    : (E) -> List<X>
    =
    { env -> this(env) + that(env) }
/**
 * Keeps at most the first result, and an empty search stays empty.
 */
fun <E,X> ((E) -> List<X>).firstAsRepresentative() : (E) -> List<X> = { env -> this(env).firstOrNull()?.let { listOf(it) } ?: emptyList() }

/** Gets a preexisting environment matching `E`. */
fun <E> env(): (E)->List<E> = { listOf(it) }

/** Updates a local, temporary  environment matching `E`. */
fun <E,X> withLocalEnv(localUpdate: (E)->E, run: (E)->List<X>) : (E)->List<X> = localUpdate then run

/** Searches using the latest bound environment. */
infix fun <E,X,Y,Z> ((X)->(E)->List<Y>).andThen(
    that: (Y)->(E)->List<Z>
) : (X) -> (E) -> List<Z> =
    { this(it).eachThen(that) }

/** Searches using the latest bound environment. */
infix fun <E,X,Y> ((E)->List<X>).eachThen(
    next: (X)->(E)->List<Y>
) : (E)->List<Y> =
    { env -> this(env).flatMap { x -> next(x)(env) } }

/**
 * Returns null when the value is not an X1, so eachThenCases falls through to its next case.
 */
inline fun<E,X,reified X1: X,Y> case(noinline run: (X1)->(E)->List<Y>) : (X)->((E)->List<Y>)? =
    { if (it is X1) run(it) else null }

/**
 * Returns null when the value is not an X1 or fails pred, so the next case is tried.
 */
inline fun<E,X,reified X1: X,Y> case(noinline pred: (X1) -> Boolean, noinline run: (X1)->(E)->List<Y>) : (X)->((E)->List<Y>)? =
    { if (it is X1 && pred(it)) run(it) else null }

/**
 * With requiredSize, the list is checked by listWhere against that many wildcard predicates.
 * Without it, listWhereInit gets index + 1 wildcards, so index 2 checks three. The require runs
 * once, when the selector is built.
 */
fun<E,X> trySelectIndex(
    index: Int,
    requiredSize: Int? = null
) : (List<X>) -> (E)->List<X> =
{ list: List<X> ->
    val pred = requiredSize
        ?.let { Predicates.listWhere(*Array(it) { Predicates.any }) }
        ?: Predicates.listWhereInit(*Array(index + 1) { Predicates.any })
    if (pred(list)) choice<E, X>(list[index]) else choices<E, X>()
}.also { require(requiredSize == null || index < requiredSize) }
