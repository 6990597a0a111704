package Utils

import java.io.File
import java.util.concurrent.ForkJoinPool

import scala.collection.mutable.ArrayBuffer
import scala.collection.parallel.ForkJoinTaskSupport

/**
 * The jobs that processes submit, dispatched by run in mode local (up to jobs at once), pmake (a
 * Makefile run by make -j jobs), sge or lsf (a shell script a job, submitted with qsub or bsub; in
 * "sge-all.q" the queue all.q follows the dash). A QuickJob always runs on this machine. Only steps
 * that no checkpoint covers run, each appending "STEP `date`" to workdir/ckpt.NAME when it ends
 * well, and run folds those files into ckpts.
 */
class JobQ(workdir: String, ckpts: CheckPointSet, log: Log, mode: String, attr: String, jobs: Int) {
  private val submitted = ArrayBuffer[Job]()
  private val running = ArrayBuffer[Command]()

  def submit(job: Job): Unit = synchronized { submitted += job }

  def run: Unit = {
    val all = synchronized { val js = submitted.toList; submitted.clear(); js }
    new File(workdir).mkdirs()
    // Each job cut to its steps still to run, each step followed by its checkpoint line
    val todo = for (job <- all; steps = job.filter(ckpts.needsRun) if steps.nonEmpty) yield {
      val ckpt = workdir / ("ckpt." + job.name)
      new File(ckpt).delete()
      val cmds = steps.flatMap { case (cmd, i) => Array(cmd, new Command(s"echo $i `date` >> $ckpt")) }
      (new Job(job.name, cmds), job.isInstanceOf[QuickJob], steps.last._2)
    }
    val (kind, queue) = mode.span(_ != '-') match { case (k, q) => (k, q.drop(1)) }
    val (quick, long) = todo.partition(_._2)
    val ends = dispatch(quick.map(_._1), jobs, "local", queue) ++ (kind match {
      case "pmake" => pmake(long)
      case "local" => dispatch(long.map(_._1), jobs, kind, queue)
      case "sge" | "lsf" => dispatch(long.map(_._1), long.size, kind, queue)
      case _ => throw Fatal(s"Unknown job dispatch mode ($mode)")
    })
    ckpts.retrieve(workdir)
    val failed = ends.filter(_._2 != 0)
    for ((name, rc) <- failed) log("FAILED", s"Job $name ended with exit code $rc")
    if (failed.nonEmpty) throw Fatal("Failed jobs: " + failed.map(_._1).mkString(", "))
  }

  /** Runs each job's shell script, n at once, directly or through qsub or bsub. */
  private def dispatch(todo: List[Job], n: Int, kind: String, queue: String): List[(String, Int)] =
    if (todo.isEmpty) Nil else {
      val pool = new ForkJoinPool(n)
      val par = todo.par
      par.tasksupport = new ForkJoinTaskSupport(pool)
      val q = if (queue == "") "" else s"-q $queue"
      try par.map { job =>
        val fn = workdir / (job.name + ".sh")
        job.toShellScript(fn)
        new File(fn).setExecutable(true)
        (job.name, exec(kind match {
          case "local" => s"sh $fn"
          case "sge" => s"qsub -sync y -cwd -j y -N ${job.name} -o $fn.out $q $attr $fn"
          case "lsf" => s"bsub -K -J ${job.name} -o $fn.out $q $attr $fn"
        }))
      }.toList finally pool.shutdown()
    }

  /** Writes the jobs into workdir/Makefile and runs it; a job ended well if its last step is recorded. */
  private def pmake(todo: List[(Job, Boolean, Int)]): List[(String, Int)] = if (todo.isEmpty) Nil else {
    val fn = workdir / "Makefile"
    val names = todo.map(_._1.name).mkString(" ")
    withPrint(fn) { f =>
      f.print(s".PHONY: all $names\nall: $names\n")
      for ((job, _, _) <- todo) { f.print(job.name + ":\n"); job.toMake.foreach(f.print) }
    }
    val rc = exec(s"make -k -j $jobs -f $fn")
    def recorded(name: String, step: Int) = {
      val ckpt = new File(workdir / ("ckpt." + name))
      // Read whole, so that FileLines reaches the end and closes the file
      ckpt.exists && FileLines[String](ckpt.getPath).toList.exists {
        case CheckPointSet.CheckPointStep(done, _) => done.toInt == step case _ => false
      }
    }
    for ((job, _, last) <- todo) yield (job.name, if (rc == 0 || recorded(job.name, last)) 0 else rc)
  }

  private def exec(line: String): Int = {
    val cmd = new Command(line)
    running.synchronized { running += cmd }
    try cmd.run(log) finally running.synchronized { running -= cmd }
  }

  /** Stops whatever is still running. */
  def cleanUp(reason: String): Unit = running.synchronized {
    if (reason != null) log("CLEANUP", reason)
    for (cmd <- running; p <- Option(cmd.process)) { p.descendants.forEach(_.destroy()); p.destroy() }
  }
}
