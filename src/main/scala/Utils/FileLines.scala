/*
 * Exposes a file's lines as a view whose iteration delegates to an EagerFileLines built from the
 * path, encoding and maker.
 */
package Utils

import scala.collection.IterableView

/**
 * The default maker only casts the line, so omitting maker fits T = String.
 */
case class FileLines[T](fn: String, enc: String = "UTF8", maker: String => T = { x: String => x.asInstanceOf[T] }) extends IterableView[T, EagerFileLines[T]] {
  val a = new EagerFileLines[T](fn, enc, maker)
  override lazy val underlying = a
  def iterator = a.iterator
}
