/*
 * Holds the parallel-dispatch options as mutable Args and builds JobQFactory instances from them.
 */
package Utils

import Utils.Implicits._

trait JobQContainer extends ArgHandler {
  var mode = Arg("sge-all.q", "Parallel job dispatch mode [sge, lsf, pmake, or local]", ArgRW.readString)
  var jobs = Arg(1, "Number of jobs to dispatch simultaneously", ArgRW.readInt)
  var attr = Arg("", "Job submission attributes", ArgRW.readString)
  var checkpoint = Arg(true, "Checkpoint jobs", ArgRW.readBoolean)
  var instance = Arg(".ckpts", "Parallel job dispatch mode [sge, lsf, pmake, or local]", ArgRW.readString)

  def log : Log

  /**
   * Passes the Arg objects themselves rather than their current values.
   */
  def JobQMaker = new JobQFactory(mode, jobs, attr, checkpoint, instance, program)

  /**
   * Each parameter defaults to the current value of the matching option, so callers override only
   * what differs, e.g. localJobQMaker(jobs = 4).
   */
  def localJobQMaker(
    mode: String = JobQContainer.this.mode.s,
    jobs: Int = JobQContainer.this.jobs.i,
    attr: String = JobQContainer.this.attr.s,
    checkpoint: Boolean = JobQContainer.this.checkpoint.b,
    instance: String = JobQContainer.this.instance.s,
    program: String = program) =
    new JobQFactory(mode, jobs, attr, checkpoint, instance, program)
}
