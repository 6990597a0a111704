package Utils

import java.io.FileOutputStream

/**
 * A log that appends to the file fn, or writes to stderr (stdout when toStdout is set) when fn is
 * null or "".
 */
class Log(fn: String, toStdout: Boolean) extends java.io.PrintStream(
    if (fn == null || fn == "") (if (toStdout) System.out else System.err) else new FileOutputStream(fn, true), true) {
  def this(fn: String) = this(fn, false)
  def this() = this(null)

  def name: String = if (fn == null) "" else fn

  /** Writes one tagged line; fmt is formatted only when args are given. */
  def apply(tag: String, fmt: String, args: Any*): Unit =
    println(s"[$tag] " + (if (args.isEmpty) fmt else fmt.format(args: _*)))
}
