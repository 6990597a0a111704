/*
 * A Job whose command strings are each wrapped in a Command.
 */
package Utils

import Utils.Implicits._

case class QuickJob(n: String, cmds: String*)
  extends Job(n, cmds.map{ new Command(_) }.toArray)
