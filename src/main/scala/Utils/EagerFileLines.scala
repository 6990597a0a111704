package Utils

import scala.io.Source

/** The lines of the file fn, each turned by maker; each iteration reads the file again. */
class EagerFileLines[T](fn: String, enc: String, maker: String => T) extends Iterable[T] {
  def iterator: Iterator[T] = new Iterator[T] {
    private val source = Source.fromFile(fn, enc)
    private val lines = source.getLines
    def hasNext: Boolean = lines.hasNext || { source.close(); false }
    def next(): T = maker(lines.next())
  }
}
