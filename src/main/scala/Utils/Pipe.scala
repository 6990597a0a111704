/*
 * Defines a stage that maps a batch of input bags, each with its own metadata, to a batch of
 * (metadata out, output bag) pairs. Only apply(metas, ins) is abstract; every other method and
 * operator wraps its arguments into that form. ->: chains stages into a PipeLine.
 */
package Utils

import scala.annotation.unchecked.uncheckedVariance

trait Pipe[-I, -Mi, +O, +Mo] {

  var defaultMi: Mi @uncheckedVariance

  /**
   * Because the name ends in a colon the operator is right-associative: a ->: b calls b.->:(a),
   * giving a pipeline that runs a and then b.
   */
  def ->:[X, Mx, Y <: I, My <: Mi](left: Pipe[X, Mx, Y, My]): PipeLine[X, Mx, Y, My, O, Mo] =
    new PipeLine[X, Mx, Y, My, O, Mo](left, this)

  // Alternative operations scala-style
  def =>:(left: Vector[Iterable[I]]): Vector[Iterable[O]] = this.apply(left)

  def =+>:(left: (Vector[Mi], Vector[Iterable[I]])): Vector[(Mo, Iterable[O])] = this.apply(left._1, left._2)
  /**
   * Pairs are split into two parallel vectors, so the i-th meta stays aligned with the i-th bag.
   */
  def =+>:(left: Vector[(Mi, Iterable[I])]): Vector[(Mo, Iterable[O])] = this.apply(left map (_._1), left map (_._2))

  def ->:(left: Iterable[I]): Vector[Iterable[O]] = this.apply1(left)

  // Alternative operations scala-style
  def -+>:(left: Iterable[I]): Vector[(Mo, Iterable[O])] = this.apply1(defaultMi, left)
  def -+>:(left: (Mi, Iterable[I])): Vector[(Mo, Iterable[O])] = this.apply1(left._1, left._2)

  def apply1(meta: Mi, in: Iterable[I]): Vector[(Mo, Iterable[O])] = this.apply(Vector(meta), Vector(in))
  def on1(meta: Mi, in: Iterable[I]): Vector[(Mo, Iterable[O])] = this.apply1(meta, in)

  def apply(metas: Vector[Mi], ins: Vector[Iterable[I]]): Vector[(Mo, Iterable[O])]
  def on(metas: Vector[Mi], ins: Vector[Iterable[I]]): Vector[(Mo, Iterable[O])] = this.apply(metas, ins)

  def apply1(in: Iterable[I]): Vector[Iterable[O]] = this.apply(Vector(in))
  def on1(in: Iterable[I]): Vector[Iterable[O]] = this.apply(Vector(in))

  /**
   * Each bag gets defaultMi as its metadata, and the Mo half of each result is dropped. For
   * example, two bags give Vector(defaultMi, defaultMi).
   */
  def apply(ins: Vector[Iterable[I]]): Vector[Iterable[O]] = this.apply(ins map (_ => defaultMi), ins) map (_._2)
  def on(ins: Vector[Iterable[I]]): Vector[Iterable[O]] = this.apply(ins)

  def toString(): String
  def toListString: List[String]
}
