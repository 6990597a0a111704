/*
 * A Job built from plain command strings, each wrapped in a Command.
 */
package Utils

import Utils.Implicits._

case class LongJob(n: String, cmds: String*)
  extends Job(n, cmds.map{ new Command(_) }.toArray)
