/*
 * Creates job queues that share one checkpoint store and closes them together. The first JobQ call
 * registers a JVM shutdown hook. Each queue is recorded so that closeQFactory can clean it up
 * before closing the checkpoints.
 */
package Utils

import Utils.Implicits._

import scala.collection.mutable.ArrayBuffer

class JobQFactory(
  val mode: Arg[String],
  val jobs: Arg[Int],
  val attr: Arg[String],
  val checkpoint: Arg[Boolean],
  val instance: Arg[String],
  val program: String = ""
  ) {

  def this(
               m: String,
               j: Int,
               a: String,
               c: Boolean,
               i: String,
               p: String) =
    this(
      Arg(m, "mode", ArgRW.readString),
      Arg(j, "jobs", ArgRW.readInt),
      Arg(a, "attr", ArgRW.readString),
      Arg(c, "checkpoint", ArgRW.readBoolean),
      Arg(i, "instance", ArgRW.readString),
      p
    )

  var factoryIsOpen = false;
  val submitQs = ArrayBuffer[JobQ]()

  /**
   * Lazy, so the store opens only on first use. Its name joins instance and program with a dot,
   * e.g. ".ckpts" and "myprog" give ".ckpts.myprog".
   */
  lazy val ckpts : CheckPointSet = if (checkpoint.b) {
    new CheckPointSetH2(instance() + "." + program)
  }
  else {
    new CheckPointSetIgnored
  }

  def JobQ(
    workdir: String,
    log: Log,
    m: String = mode.s,
    a: String = attr.s,
    j: Int = jobs.i
  ): JobQ =
  {
    if (!factoryIsOpen) setupQFactory()
    val ret = new JobQ(workdir, ckpts, log, m, a, j)
    submitQs += ret
    ret
  }

  def setupQFactory() = {
    // close all queues and checkpoints when the JVM exits
    Runtime.getRuntime.addShutdownHook(new Thread {
      override def run = closeQFactory()
    })
    factoryIsOpen = true
  }

  def closeQFactory() = {
    // The flag makes a second call do nothing, so an explicit close followed by the shutdown hook
    // cleans up only once.
    if (factoryIsOpen) {
      submitQs.map{ _.cleanUp(null) }
      ckpts.close
      factoryIsOpen = false
    }
  }
}
