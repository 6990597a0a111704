/*
 * Provides a program entry point that registers the job-control options, parses the arguments,
 * sets up a run lock and then hands the parsed arguments to the subclass's run.
 */
package Utils

import Utils.Implicits._

trait JobQEntryPoint[T] extends JobQContainer with RunLockGenerator {
  var log = new Log

  config = (config +
    ("Job Control Options" -> Params(
      "log" -> new Arg(() => log.name, {(fn:String) => {log = new Log(fn)}}, "Optional log file name (\"\" == STDERR)", ArgRW.readString),
      "tmpdir" -> tmpdir,
      "mode" -> mode,
      "jobs" -> jobs,
      "attr" -> attr,
      "checkpoint" -> checkpoint,
      "instance" -> instance
    )
      ))

  def run(args: Array[String]): T

  def ep(args: Array[String]): T = {
    val parsedArgs = parseArgs(args, log _)
    setupRunLock()
    run(parsedArgs)
  }
}
