package com.google.targetsdkversionassistant.dsl

/**
 * A plan's steps as a tree: [Seq] and [Par] hold their kids in order, [Lift] holds one step. Seq
 * and Par are also the builders the plans write in; both are eager.
 */
sealed class Ordering {
  companion object {
    fun seq(block: Seq.() -> Unit): Seq = Seq().apply(block)
    fun par(block: Par.() -> Unit): Par = Par().apply(block)
  }
}

/** The builder shared by [Seq] and [Par]. Sealed, so the compiler's `when` stays exhaustive. */
sealed class Group : Ordering() {
  val kids: MutableList<Ordering> = mutableListOf()

  fun raw(label: String, block: ElementListBuilder.() -> Unit) {
    kids += Lift(Raw(label, ElementListBuilder().apply(block).elements))
  }

  fun filtered(label: String, filterKey: String, block: ElementListBuilder.() -> Unit) {
    kids += Lift(Filtered(label, ElementListBuilder().apply(block).elements, filterKey))
  }

  fun relevanceOnly(label: String, filterKey: String, block: ElementListBuilder.() -> Unit) {
    kids += Lift(RelevanceOnly(label, ElementListBuilder().apply(block).elements, filterKey))
  }

  fun par(block: Par.() -> Unit) {
    kids += Ordering.par(block)
  }

  fun seq(block: Seq.() -> Unit) {
    kids += Ordering.seq(block)
  }

  /** Appends an ordering built elsewhere as the next kid. */
  operator fun Ordering.unaryMinus() {
    kids += this
  }
}

/** Kids that are done one after another. */
class Seq : Group()

/** Kids that can be done in any order. */
class Par : Group()

class Lift(val step: Step) : Ordering()

sealed class Step(val label: String, val elements: List<Element>)

/** Always shown, never verified. */
class Raw(label: String, elements: List<Element>) : Step(label, elements)

/** A step tied to the filter registered under [filter]; hidden when that filter finds it irrelevant. */
sealed class FilteredStep(label: String, elements: List<Element>, val filter: String) : Step(label, elements)

/** Gets a verify action after its elements. */
class Filtered(label: String, elements: List<Element>, filter: String) : FilteredStep(label, elements, filter)

/** Gets no verify action. */
class RelevanceOnly(label: String, elements: List<Element>, filter: String) : FilteredStep(label, elements, filter)

sealed class Element

/** An HTML section. */
class Text(val body: String) : Element()

class Image(val source: String, val description: String, val height: Int, val width: Int) : Element()

sealed class Code(val body: String) : Element()
class Java(body: String) : Code(body)
class Kotlin(body: String) : Code(body)
class Shell(body: String) : Code(body)
class Xml(body: String) : Code(body)

/** Collects a step's elements in call order. */
class ElementListBuilder {
  val elements: MutableList<Element> = mutableListOf()

  fun add(element: Element) {
    elements += element
  }

  fun text(body: String) = add(Text(body))
  fun java(body: String) = add(Java(body))
  fun kotlin(body: String) = add(Kotlin(body))
  fun shell(body: String) = add(Shell(body))
  fun xml(body: String) = add(Xml(body))
}
