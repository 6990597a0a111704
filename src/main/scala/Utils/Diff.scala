package Utils

import scala.collection.mutable.ListBuffer

/** The difference of two sequences of lines, along a longest common subsequence. */
object Diff {
  sealed trait Entry
  case class Equal(line: String) extends Entry
  /** A line only in the first sequence */
  case class Removed(line: String) extends Entry
  /** A line only in the second sequence */
  case class Added(line: String) extends Entry

  def diff(a: Seq[String], b: Seq[String]): List[Entry] = {
    // common(i)(j): the length of a longest common subsequence of a.drop(i) and b.drop(j)
    val common = Array.ofDim[Int](a.size + 1, b.size + 1)
    for (i <- a.indices.reverse; j <- b.indices.reverse)
      common(i)(j) = if (a(i) == b(j)) common(i + 1)(j + 1) + 1 else common(i + 1)(j) max common(i)(j + 1)
    val out = ListBuffer[Entry]()
    var (i, j) = (0, 0)
    while (i < a.size || j < b.size) {
      if (i < a.size && j < b.size && a(i) == b(j)) { out += Equal(a(i)); i += 1; j += 1 }
      else if (j < b.size && (i == a.size || common(i)(j + 1) >= common(i + 1)(j))) { out += Added(b(j)); j += 1 }
      else { out += Removed(a(i)); i += 1 }
    }
    out.toList
  }
}
