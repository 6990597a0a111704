package Utils

import scala.collection.immutable.ListMap

/** The parameters of one section, by name, in the order given. */
class Params[+A <: Arg[_]](entries: Seq[(String, A)]) extends Iterable[(String, A)] {
  private val byName = ListMap(entries: _*)

  def iterator = byName.iterator
  def isDefinedAt(k: String): Boolean = byName.isDefinedAt(k)
  def apply(k: String): A = byName(k)

  /**
   * Writes a parameter file for an external program: for each (name, (key, f)) of map, name and
   * f(this(key)) as one line of the format "ini" (name=value), "params" (name value) or "cfg"
   * (name: value).
   */
  def print(fn: String, map: collection.Map[String, (String, Arg[_] => Any)], format: String): Unit = {
    val sep = format match { case "ini" => "=" case "params" => " " case "cfg" => ": " }
    withPrint(fn) { p => for ((name, (key, f)) <- map) p.println(name + sep + f(this(key))) }
  }
}

object Params {
  def apply[A <: Arg[_]](entries: (String, A)*): Params[A] = new Params(entries)
}
