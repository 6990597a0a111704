/*
 * Tests pipelines end to end. A program built on InternalPipeRunner joins plain functions,
 * meta-aware functions, a Composable, a shell-backed ParallelProcess and two processes side by
 * side, and the test checks each result. Other tests run the Example program, join two
 * ComposableMio steps, run shell commands through runProcess, and check that a second run on a
 * tmpdir still locked is refused.
 */
package Utils

import java.io.{ByteArrayOutputStream, File}
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

class PipelineTest {
  val root = Files.createTempDirectory("pipeline").toFile.getPath

  /** A program joining each kind of stage, as a user's program object does */
  class Program extends InternalPipeRunner[Unit] {
    var results = Map[String, Any]()
    // Listing tmpdir, mode, jobs and checkpoint as options lets main's command line set them.
    config = config + ("Options" -> Params("tmpdir" -> tmpdir, "mode" -> mode, "jobs" -> jobs, "checkpoint" -> checkpoint))

    def run(args: Array[String]): Unit = {
      val increment = (x: Int) => x + 1
      val double = (x: Int) => x * 2
      // words turns each n into that many n letters and marks the meta with !; lengths sums the
      // lengths into one item and adds ? to the meta.
      val words = (meta: String, xs: Iterable[Int]) => (meta + "!", xs.map("n" * _))
      val lengths = (meta: String, xs: Iterable[String]) => (meta + "?", Iterable(xs.map(_.length).sum))
      val shout: Composable = liftC((x: Any) => x.toString.toUpperCase)
      val shell = new ParallelProcess[String, String] {
        val log = Program.this.log
        val tmpdir = Program.this.tmpdir
        val Qfactory = Program.this.JobQMaker
        def start(q: JobQ, in: Iterable[String], inputIdx: Int): Unit = {
          withPrintStream(inputIdx, "in.txt") { out => in foreach out.println }
          q.submit(LongJob(jobName(inputIdx), command(inputIdx, "tr a-z A-Z <", "in.txt") + " > " + fn(inputIdx, "out.txt")))
        }
        def collector(q: JobQ, in: Iterable[String], inputIdx: Int) = Vector(FileLines[String](fn(inputIdx, "out.txt")).toList)
      }
      // Each entry enters a pipeline in its own way: ->: on one bag, =+>: on a pair of metas and
      // bags, =>: on a vector of bags.
      results = Map(
        "functions" -> (args.map(_.toInt).toList ->: (increment ->: double)),
        "aggregate" -> ((Vector("a", "b"), Vector(List(1), List(2, 3))) =+>: (words ->: lengths)),
        "composable" -> (List("x", 1) ->: (shout: ParallelProcessMio[Any, Null, Any, Null])),
        "process" -> (Vector(List("ab", "c"), List("d")) =>: shell),
        "both" -> (Vector(List("e")) =>: (shell + shell)))
    }
  }

  @Test def programRunsEveryKindOfStage(): Unit = {
    val p = new Program
    // After the options, 1 and 2 are left over and reach run as args.
    p.main(Array("--tmpdir", root, "--mode", "local", "--jobs", "2", "--checkpoint", "false", "1", "2"))
    // The arguments 1 and 2 become (1+1)*2 = 4 and (2+1)*2 = 6, in one bag.
    assertEquals(Vector(List(4, 6)), p.results("functions"))
    // Bag List(2, 3) becomes nn and nnn, whose lengths sum to 2+3 = 5, and meta b becomes b!?.
    assertEquals(Vector(("a!?", List(1)), ("b!?", List(5))), p.results("aggregate"))
    assertEquals(Vector(List("X", "1")), p.results("composable"))
    assertEquals(Vector(List("AB", "C"), List("D")), p.results("process"))
    // shell + shell runs both processes on the one bag, so its result appears twice.
    assertEquals(Vector(List("E"), List("E")), p.results("both"))
  }

  @Test def exampleSortsTheLinesOfItsFile(): Unit = {
    val input = new File(root, "fruit.txt")
    withPrint(input.getPath)(_.print("pear\napple\nfig\n"))
    val out = new ByteArrayOutputStream
    Console.withOut(out) {
      // Example prints through Console, so withOut captures the sorted, upper-cased lines.
      example.Example.main(Array("--mode", "local", "--checkpoint", "false", "--tmpdir", root + "/example", input.getPath))
    }
    assertEquals("APPLE\nFIG\nPEAR\n", out.toString)
  }

  @Test def composablesJoinAndRunProcessGivesTheExitCode(): Unit = {
    class Step(f: (Int, String) => String, m: String => String) extends ComposableMio[Int, String, String, String] {
      val log = new Log
      val tmpdir = Arg(root, "tmpdir")
      var defaultMi = "d"
      def doitM(input: Int, meta: String) = f(input, meta)
      def doM(meta: String) = m(meta)
    }
    val first = new Step((i, m) => m + i, _ + "1")
    val second = new ComposableMio[String, String, Int, String] {
      val log = new Log
      val tmpdir = Arg(root, "tmpdir")
      var defaultMi = ""
      def doitM(input: String, meta: String) = (input + meta).length
      def doM(meta: String) = meta + "2"
    }
    val both = first * second
    // Each step sees its own meta: 3 becomes m3, then m3 followed by first's meta m1 has length 4,
    // and 10 gives 5; the meta runs m, m1, m12.
    assertEquals(("m12", List(4, 5)), both.on(List(3, 10), "m"))
    both.defaultMi = "mm"
    // With defaultMi set to mm, 7 becomes mm7, and mm7 followed by mm1 has length 6.
    assertEquals(List(6), both(List(7)))
    val listed = new File(root, "listed")
    for (name <- List("a", "b")) new File(listed, name).mkdirs()
    val out = new ByteArrayOutputStream
    // runProcess sends the command's output to Console and returns its exit code.
    assertEquals(0, Console.withOut(out)(first.runProcess("ls " + listed)))
    assertEquals("a\nb\n", out.toString)
    // ls on a missing path exits with 2, and that code comes back unchanged.
    assertEquals(2, first.runProcess("ls " + listed + "/none"))
  }

  @Test def secondRunOnAHeldTmpdirIsRefused(): Unit = {
    val locked = root + "/locked"
    // Both runs share one JVM, so the second tryLock overlaps the lock the first still holds, and
    // setupRunLock turns that into a Fatal naming the tmpdir.
    new Program().main(Array("--tmpdir", locked, "--mode", "local", "--checkpoint", "false", "1"))
    try { new Program().main(Array("--tmpdir", locked, "--mode", "local", "--checkpoint", "false", "1")); fail() }
    catch { case e: Fatal => assertTrue(e.getMessage.contains(locked)) }
  }
}
