package Utils

import scala.annotation.unchecked.uncheckedVariance

/** Two stages run one after the other: right runs on left's metas and bags. */
class PipeLine[-I, -Mi, X, Mx, +O, +Mo](left: Pipe[I, Mi, X, Mx], right: Pipe[X, Mx, O, Mo]) extends Pipe[I, Mi, O, Mo] {
  def defaultMi: Mi @uncheckedVariance = left.defaultMi
  def defaultMi_=(m: Mi): Unit = left.defaultMi = m

  def apply(metas: Vector[Mi], ins: Vector[Iterable[I]]): Vector[(Mo, Iterable[O])] = {
    val mid = left(metas, ins)
    right(mid map (_._1), mid map (_._2))
  }

  override def toString: String = toListString.mkString(" ->: ")
  def toListString: List[String] = left.toListString ++ right.toListString
}
