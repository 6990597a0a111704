/*
 * Wraps a named, ordered array of commands, which it can render as shell or make lines, write out
 * as a script file or run in sequence.
 */
package Utils

import Utils.Implicits._

class Job(val name: String, commands: Array[Command]) {
  def length = commands.length
  def apply(idx: Int) : Command = commands(idx)
  def toSH: Array[String] = commands.map{ _.toSH }
  def toMake: Array[String] = commands.map{ _.toMake }

  def toShellScript(fn: String) : Unit = withPrint(fn) {
    f => {
      f.print(scpHeader)
      commands.foreach( cmd => { f.print(cmd.toSH) } )
    }
  }

  /**
   * Every command runs even after a failure, and their results are ORed together, so the total is
   * zero only if all return zero.
   */
  def run(log: Log) : Int = commands.foldLeft(0)( _ | _.run(log) )

  def filter(f: (String, Int) => Boolean): Array[(Command, Int)] =
    commands.zipWithIndex.filter({case(cmd, idx) => f(name, idx)})
}
