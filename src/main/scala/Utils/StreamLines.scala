/*
 * Exposes an InputStream's lines as a view, decoded with enc (UTF8 by default), iterating through
 * an EagerStreamLines given the stream and maker.
 */
package Utils

import java.io.InputStream
import scala.collection.IterableView

case class StreamLines[T](fs: InputStream, enc: String = "UTF8", maker: String => T = { x: String => x.asInstanceOf[T] }) extends IterableView[T, EagerStreamLines[T]] {
  val a = new EagerStreamLines[T](fs, enc, maker)
  override lazy val underlying = a
  def iterator = a.iterator
}
