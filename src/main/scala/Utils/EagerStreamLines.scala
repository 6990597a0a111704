package Utils

import java.io.InputStream

import scala.io.Source

/** The lines of the stream fs, each turned by maker, read once. */
class EagerStreamLines[T](fs: InputStream, enc: String, maker: String => T) extends Iterable[T] {
  private lazy val items = Source.fromInputStream(fs, enc).getLines.map(maker).toVector
  def iterator: Iterator[T] = items.iterator
}
