package Utils

import java.io.{File, FileOutputStream, PrintStream}
import java.util.concurrent.atomic.AtomicInteger

import Utils.Implicits._

/** What every process has: a log, a directory under tmpdir of its own, and file helpers. */
trait Processor {
  def log: Log
  def tmpdir: Arg[String]

  def name: String = getClass.getSimpleName.replaceAll("\\W", "") match { case "" => "process" case n => n }
  /** Each process takes its own number as it is created. */
  val idx: Int = Processor.count.getAndIncrement()
  def dir(): String = tmpdir.s / (name + "-" + idx)

  def exe(bin: String): String = bin
  def script(name: String): String = name
  def params: Params[Arg[_]] = Params()

  /** Opens f(name), creating its directory. */
  def getStream(name: String, f: String => String): FileOutputStream = {
    val file = new File(f(name))
    Option(file.getParentFile).foreach(_.mkdirs())
    new FileOutputStream(file)
  }
  def withStream[T](name: String, f: String => String)(block: FileOutputStream => T): T = {
    val s = getStream(name, f)
    try block(s) finally s.close()
  }
  def getPrintStream(name: String, enc: String, f: String => String): PrintStream =
    new PrintStream(getStream(name, f), true, enc)
  def withPrintStream[T](name: String, enc: String, f: String => String)(block: PrintStream => T): T = {
    val s = getPrintStream(name, enc, f)
    try block(s) finally s.close()
  }
}

object Processor {
  val count = new AtomicInteger()
}
