package example

import Utils._

/**
 * Reads the lines of the text file named as its argument, upper-cases them, sorts them with sort(1)
 * in a job on the job queue, and prints the result.
 */
object Example extends InternalPipeRunner[Unit] {
  config = config + ("Example Options" -> Params(
    "mode" -> mode, "jobs" -> jobs, "tmpdir" -> tmpdir, "checkpoint" -> checkpoint))

  val sorter = new ParallelProcess[String, String] {
    val log = Example.log
    val tmpdir = Example.tmpdir
    val Qfactory = Example.JobQMaker
    def start(q: JobQ, in: Iterable[String], inputIdx: Int): Unit = {
      withPrintStream(inputIdx, "in.txt") { out => in foreach out.println }
      q.submit(LongJob(jobName(inputIdx), command(inputIdx, "sort", "in.txt") + " > " + fn(inputIdx, "out.txt")))
    }
    def collector(q: JobQ, in: Iterable[String], inputIdx: Int): Vector[Iterable[String]] =
      Vector(FileLines[String](fn(inputIdx, "out.txt")).toList)
  }

  def run(args: Array[String]): Unit = {
    val upper = (line: String) => line.toUpperCase
    val sorted = FileLines[String](args(0)).toList ->: (upper ->: sorter)
    sorted foreach (_ foreach println)
  }
}
