/*
 * Tests JobQ through JobQFactory: checkpoints that skip finished steps on a rerun, the same
 * outputs in pmake, sge and lsf modes, a failing command reported by its job's name, entry-point
 * options reaching the factory, and a process writing parameter files. The first step of each job
 * appends a line to runs, so ranSteps counts how many jobs actually ran, summed over every run in
 * a test.
 */
package Utils

import java.io.File
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

import Utils.Implicits._

class JobQTest {
  val root = Files.createTempDirectory("jobq").toFile.getPath
  val log = new Log(root + "/log")
  val runs = root + "/runs"
  def ranSteps = FileLines[String](runs).size
  // The checkpoint stores of this run go under target/, named from instance and program
  def factory(mode: String, checkpoint: Boolean, instance: String) =
    // Each test gives its own instance, so the checkpoint stores of different tests stay apart,
    // while repeated runs within one test share a store.
    new JobQFactory(mode, 2, "", checkpoint, "target/" + new File(root).getName + "/" + instance, "JobQTest")

  /** Upper-cases each bag in a job of two steps; idx is fixed so that every run has the same job names */
  def upper(fac: JobQFactory) = new ParallelProcess[String, String] {
    // Pinning idx to 0 names the jobs process-0-set-N on every run, so checkpoints left by an
    // earlier run match them.
    override val idx = 0
    val log = JobQTest.this.log
    val tmpdir = Arg(root + "/tmp", "tmpdir")
    val Qfactory = fac
    def start(q: JobQ, in: Iterable[String], inputIdx: Int): Unit = {
      withPrintStream(inputIdx, "in.txt") { out => in foreach out.println }
      // Step 0 records the run in runs; step 1 upper-cases in.txt into out.txt.
      q.submit(LongJob(jobName(inputIdx), "echo ran >> " + runs, command(inputIdx, "tr a-z A-Z <", "in.txt") + " > " + fn(inputIdx, "out.txt")))
    }
    def collector(q: JobQ, in: Iterable[String], inputIdx: Int) = Vector(FileLines[String](fn(inputIdx, "out.txt")).toList)
  }
  def runThrough(fac: JobQFactory) = {
    // Two bags give two jobs; the factory is closed before the check, so the next run opens its
    // store afresh.
    val out = Vector(List("ab", "c"), List("d")) =>: new IPPPipeline.IPPPipeline.EndPipe(upper(fac))
    fac.closeQFactory()
    assertEquals(Vector(List("AB", "C"), List("D")), out)
  }

  @Test def checkpointedStepsAreSkippedOnARerun(): Unit = {
    runThrough(factory("local", true, "rerun"))
    // Two jobs give two lines; the checkpointed rerun runs nothing, while with checkpoints off
    // both jobs run again, for four.
    assertEquals(2, ranSteps)
    runThrough(factory("local", true, "rerun"))
    assertEquals(2, ranSteps)
    runThrough(factory("local", false, "rerun"))
    assertEquals(4, ranSteps)
  }

  @Test def everyModeGivesTheSameOutputsAndRecordsItsSteps(): Unit = {
    // runs keeps growing from mode to mode, 2 lines each time, so the expected counts are 2, 4 and
    // 6.
    for ((mode, n) <- List("pmake" -> 2, "sge-all.q" -> 4, "lsf" -> 6)) {
      val fac = factory(mode, true, mode)
      runThrough(fac)
      assertEquals(n, ranSteps)
      // Opens each mode's store by its file name, instance then .JobQTest, to check that step 1 of
      // bag 1's job was recorded.
      val ckpts = new CheckPointSetH2(fac.instance() + ".JobQTest")
      assertNotNull(ckpts("process-0-set-1", 1))
      ckpts.close
    }
  }

  @Test def failingCommandStopsTheRunNamingItsJob(): Unit = {
    for (mode <- List("local", "pmake")) {
      val fac = factory(mode, true, "fail-" + mode)
      val q = fac.JobQ(root + "/fail", log)
      q.submit(LongJob("good", "true"))
      // bad fails at its step 1, false; run folds the ckpt files into the store before throwing,
      // so step 0 is recorded, step 1 is not, and only bad is named in the error.
      q.submit(LongJob("bad", "true", "false", "true"))
      try { q.run; fail() } catch { case e: Fatal => assertEquals("Failed jobs: bad", e.getMessage) }
      assertNotNull(fac.ckpts("bad", 0))
      assertNull(fac.ckpts("bad", 1))
      fac.closeQFactory()
    }
  }

  @Test def entryPointOptionsReachItsJobQueue(): Unit = {
    // run just returns JobQMaker, so ep gives back the factory built from the parsed options.
    object Program extends JobQEntryPoint[JobQFactory] { def run(args: Array[String]) = JobQMaker }
    val fac = Program.ep(Array("--mode", "local", "--jobs", "3", "--checkpoint", "false", "--tmpdir", root + "/ep", "--log", root + "/ep.log"))
    assertEquals(("local", 3), (fac.mode.s, fac.jobs.i))
    // --checkpoint false gives a store that ignores checkpoints.
    assertTrue(fac.ckpts.isInstanceOf[CheckPointSetIgnored])
    assertTrue(new File(root + "/ep").isDirectory)
    // The configuration printout goes to the --log file, one name: value line for each parameter.
    assertTrue(FileLines[String](root + "/ep.log").exists(_ == "mode: local"))
  }

  @Test def processWritesParameterFiles(): Unit = {
    val proc = new ParallelProcess[String, String] {
      val log = JobQTest.this.log
      val tmpdir = Arg(root + "/params", "tmpdir")
      val Qfactory = factory("local", false, "params")
      override val params: Params[Arg[_]] = Params("depth" -> Arg(3, "depth"), "name" -> Arg("x", "name"))
      def start(q: JobQ, in: Iterable[String], inputIdx: Int): Unit = {}
      def collector(q: JobQ, in: Iterable[String], inputIdx: Int) = Vector()
    }
    // A LinkedHashMap keeps d before n, so each file lists its lines in that order.
    val map = collection.mutable.LinkedHashMap[String, (String, Arg[_] => Any)]("d" -> ("depth", _.toString), "n" -> ("name", _.toString + "!"))
    proc.makeINI(0, "p.ini", map)
    proc.makeParams(0, "p.params", map)
    proc.makeCFG(0, "p.cfg", map)
    // One map, three separators: =, a space, and a colon followed by a space.
    assertEquals(List("d=3", "n=x!"), FileLines[String](proc.fn(0, "p.ini")).toList)
    assertEquals(List("d 3", "n x!"), FileLines[String](proc.fn(0, "p.params")).toList)
    assertEquals(List("d: 3", "n: x!"), FileLines[String](proc.fn(0, "p.cfg")).toList)
  }
}
